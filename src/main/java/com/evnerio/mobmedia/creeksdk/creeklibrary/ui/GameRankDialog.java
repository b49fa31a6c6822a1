/*
 * Shows a full-height side panel dialog whose web view, 280 dp wide and pinned to the end edge,
 * loads the rank page URL passed to show. The surrounding frame becomes a close target only
 * through a delayed handler message that show queues. A click on the frame notifies the
 * FrameLayoutClickListener with the web view and then dismisses. dismiss undoes this by clearing
 * the web view, dropping any pending message and removing the frame's click listener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

/**
 * 游戏排行榜单弹窗
 */
public class GameRankDialog extends GSSDialog {
    private CompatWebView compatWebView;
    private FrameLayout frameLayout;
    /**
     * Message code whose arrival attaches the frame click listener; only show queues it and only
     * dismiss removes it.
     */
    private final static int MESSAGE_LAYOUT_LISTENER = 256;

    private FrameLayoutClickListener mFrameLayoutClickListener;

    public GameRankDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);
        initView(context);
    }

    @Override
    protected void initTextView() {

    }

    @Override
    protected void initView(Context context) {
        // The frame fills the dialog content while the web view covers only its end-side 280 dp,
        // so the rest of the frame is where taps reach the frame itself.
        frameLayout = new FrameLayout(getContext());
        compatWebView = new CompatWebView(context);
        compatWebView.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utils.dp2px(getContext(), 280), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END;
        frameLayout.addView(compatWebView, layoutParams);
        setContentView(frameLayout);
        setDialogStyle();
        // Touches outside the window do not cancel the dialog; closing by tap goes through the
        // frame click listener instead.
        this.setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.gss_res_settings_dialog_comein_anime);
    }

    public void setWebViewId(int id) {
        if (compatWebView != null) {
            compatWebView.setId(id);
        }
    }

    public void setWebViewInfoInterface(WebViewInfoInterface webViewInfoInterface) {
        compatWebView.setWebViewInfoInterface(webViewInfoInterface);
    }

    public void setFrameLayoutClickListener(FrameLayoutClickListener frameLayoutClickListener) {
        this.mFrameLayoutClickListener = frameLayoutClickListener;
    }

    @Override
    public void dismiss() {
        if (compatWebView != null) {
            compatWebView.loadPage("");
        }
        // Removing the queued message here keeps a late delivery from re-attaching the click
        // listener to a dismissed dialog.
        handler.removeMessages(MESSAGE_LAYOUT_LISTENER);
        if (frameLayout != null) {
            frameLayout.setOnClickListener(null);
        }
        super.dismiss();
    }

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            // The check runs after super, so any callback carried by the message is delivered
            // first; only this path attaches onClickListener.
            if (msg.what == MESSAGE_LAYOUT_LISTENER) {
                if (frameLayout != null) {
                    frameLayout.setOnClickListener(onClickListener);
                }
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mFrameLayoutClickListener != null) {
                mFrameLayoutClickListener.onLayoutDismiss(compatWebView);
            }
            dismiss();
        }
    };

    public void show(String rankPageUrl) {
        compatWebView.loadPage(rankPageUrl);
        //800ms后再设置点击监听
        handler.sendEmptyMessageDelayed(MESSAGE_LAYOUT_LISTENER, 800);
        // Calling show on a visible dialog only loads the new URL and queues another listener
        // message.
        if (!isShowing()) {
            super.show();
        }
    }

    public interface FrameLayoutClickListener {
        void onLayoutDismiss(CompatWebView compatWebView);
    }
}
