package com.obterex.fp.media.player;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;

import com.obterex.fp.media.player.interfaces.PlayerListener;
import com.obterex.fp.media.player.model.VideoInfo;
import com.obterex.fp.media.player.utils.D;
import com.obterex.fp.media.player.views.FullScreenDialog;
import com.obterex.fp.media.player.views.MainPlayerView;

import org.json.JSONObject;

/**
 * Static entry point that allows at most one player dialog at a time, tracked in sDialog. All
 * results go to the single listener set through setSdkListener.
 */
public final class SdkExoPlayer {

	private static Dialog sDialog;
	private static PlayerListener sPlayerListener;

	public static void setDebugMode(final boolean enable) {
		D.setDebug(enable);
	}

	public static void setSdkListener(PlayerListener listener) {
		sPlayerListener = listener;
	}

	/**
	 * @param act        context can't be ApplicationContext
	 * @param videoUrl   video url
	 * @param videoName  video name
	 * @param autoClose  auto close dialog after play finish
	 * @param closeEnable show the close button or not
	 */
	public static void openVideo(final Activity act,
			final String videoUrl,
			final String videoName,
			final boolean autoClose,
			final boolean closeEnable) {
		D.d("SdkExoPlayer.openVideo -> url:" + videoUrl + " n:" + videoName
				+ " auto:" + autoClose + " can:" + closeEnable);
		//sdk only show one
		if (sDialog != null) {
			// A second open while a dialog exists is dropped, and no close event is sent for it.
			return;
		}
		final MainPlayerView container = new MainPlayerView(act);
		final FullScreenDialog dialog = new FullScreenDialog(act);
		// sDialog is set before the dialog is shown, because showing waits for the ready callback.
		// A repeat call made during loading is therefore also refused.
		sDialog = dialog;
		dialog.setContentView(container, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
		));
		// Clearing on dismiss is what lets the next openVideo through. closeVideo itself only
		// dismisses.
		dialog.setOnDismissListener(di -> sDialog = null);
		dialog.setCanceledOnTouchOutside(false);
		// Back presses and outside taps never close the player. Only the player's close callback
		// or closeVideo does.
		dialog.setCancelable(false);
		// The dialog becomes visible only once the view reports it is ready.
		MainPlayerView.OnReadyCallback readyCall = dialog::show;
		MainPlayerView.OnCloseCallback closeCall = (
				videoInfo, closeReason, errType, errMsg) -> {
			handlePlayerClose(videoInfo, closeReason, errType, errMsg);
		};
		container.showAndPlay(new VideoInfo(videoUrl, videoName, closeEnable, autoClose), readyCall, closeCall);
	}

	public static void closeVideo() {
		D.d("SdkExoPlayer.closeVideo");
		if (sDialog != null) {
			// A dialog not shown yet (closed before ready) never attached the player view, and its
			// dismiss would do nothing: it is shown and dismissed once attached, so that the view
			// releases the video on detach and the dismiss listener clears sDialog.
			if (!sDialog.isShowing()) {
				final Dialog dialog = sDialog;
				dialog.show();
				dialog.getWindow().getDecorView().post(dialog::dismiss);
				return;
			}
			sDialog.dismiss();
		}
	}

	private static void handlePlayerClose(final VideoInfo info, final int reason, final int errType, final String errMsg) {
		D.d("SdkExoPlayer.handlePlayerClose");
		// Dismisses first. The listener is told afterwards, and only if one is set.
		closeVideo();
		if (sPlayerListener == null) {
			return;
		}

		// The payload has type, reason, videoName, code and message. For every reason other than
		// 2, code is 0 and message is "ok".
		JSONObject object = new JSONObject();
		try {
			object.put("type", "videoPlayOnClose");
			object.put("reason", reason);
			object.put("videoName", info.name);
			// reason 2: closed because of a play error
			if (reason == 2) {
				object.put("code", errType);
				object.put("message", errMsg);
			} else {
				object.put("code", 0);
				object.put("message", "ok");
			}
			sPlayerListener.onPostData(object);
		} catch (Exception e) {
			D.w("SdkExoPlayer.onPlayerClose error", e);
		}

	}

}
