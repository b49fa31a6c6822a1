package com.obterex.fp.media.player.bridge;

import android.os.Handler;
import android.os.Looper;

import com.obterex.fp.media.player.SdkExoPlayer;
import com.obterex.fp.media.player.utils.D;
import com.unity3d.player.UnityPlayer;

/**
 * Static methods called from Unity. Open and close are posted to the main looper so that the
 * dialog and views are created on the UI thread.
 */
public final class SdkPlayerBridge {
	private static String sGameObject;

	/**
	 * set game object
	 */
	@SuppressWarnings("unused")
	public static void setGameObject(String gameObject) {
		D.i("SdkPlayerBridge.setGameObject.from-unity: " + gameObject);
		sGameObject = gameObject;
		// Each call replaces the player listener. Results arrive as a JSON string at
		// FPSDKStreamMediaCallback on the named game object.
		SdkExoPlayer.setSdkListener(data -> {
			final String json = data.toString();
			D.i("SdkPlayerBridge.to-unity: " + json);
			UnityPlayer.UnitySendMessage(sGameObject, "FPSDKStreamMediaCallback", json);
		});
	}

	/**
	 * @param videoUrl   video url
	 * @param videoName  video name
	 * @param autoClose  auto close dialog after play finish
	 * @param closeEnable show the close button or not
	 */
	@SuppressWarnings("unused")
	public static void openVideo(final String videoUrl,
			final String videoName,
			final boolean autoClose,
			final boolean closeEnable) {
		new Handler(Looper.getMainLooper()).post(() -> {
			// currentActivity is read when the posted task runs, not when openVideo is called.
			SdkExoPlayer.openVideo(UnityPlayer.currentActivity,
					videoUrl, videoName, autoClose, closeEnable
			);
		});
	}

	@SuppressWarnings("unused")
	public static void closeVideo() {
		new Handler(Looper.getMainLooper()).post(SdkExoPlayer::closeVideo);
	}
}
