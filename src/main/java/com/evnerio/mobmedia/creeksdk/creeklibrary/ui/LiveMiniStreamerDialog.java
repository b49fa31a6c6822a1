/*
 * Shows a web page in a 280dp-wide panel pinned to the end edge of a FrameLayout that holds the
 * dialog's content. show(url) loads the page. 800 ms later, a main-looper Handler message makes
 * taps on that FrameLayout dismiss the dialog, after the FrameLayoutClickListener is told. dismiss
 * blanks the page, cancels any pending message and removes the click listener, so every new show
 * starts with the same delay.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

public class LiveMiniStreamerDialog extends GSSDialog {
    private FrameLayout frameLayout;
    private CompatWebView compatWebView;

    public LiveMiniStreamerDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);
        initView(context);
    }

    private final static int MESSAGE_LAYOUT_LISTENER = 0x100;

    /**
     * Taps on the FrameLayout during the first 800 ms after show do nothing, because the click
     * listener is attached only when this message arrives.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MESSAGE_LAYOUT_LISTENER:
                    if (frameLayout != null) {
                        frameLayout.setOnClickListener(onClickListener);
                    }
            }
        }
    };

    @Override
    protected void initTextView() {
    }

    /**
     * Called from the constructor. The layout is inflated without a parent, so the explicit 280dp
     * by match-parent params decide its size and place.
     */
    @Override
    protected void initView(Context context) {
        frameLayout = new FrameLayout(getContext());
        View view = LayoutInflater.from(context).inflate(R.layout.gss_res_live_ministreamer_dialog, null);
        compatWebView = view.findViewById(R.id.gss_id_ministreamer_web);
        compatWebView.setBackgroundColor(Color.BLACK);
        compatWebView.getWebView().setFadingEdgeLength(0);
        compatWebView.getWebView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        StrokeTextView settings_title = view.findViewById(R.id.settings_title);
        settings_title.setText(LanguageUtils.getInstance().getString("gss_res_Mini_streamer"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utils.dp2px(getContext(), 280), FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END;
        frameLayout.addView(view, layoutParams);
        setContentView(frameLayout);
        setDialogStyle();
        // Outside-touch cancel is off, so closing by tapping around the panel relies on the
        // FrameLayout click listener.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setWindowAnimations(R.style.gss_res_settings_dialog_comein_anime);
    }

    public void setWebViewId(int id) {
        if (compatWebView != null)
            compatWebView.setId(id);
    }

    /**
     * Assumes compatWebView was found in the layout during initView.
     */
    public void setWebViewInfoInterface(WebViewInfoInterface webViewInfoInterface) {
        compatWebView.setWebViewInfoInterface(webViewInfoInterface);
    }

    public interface FrameLayoutClickListener {
        void onLayoutDismiss(CompatWebView compatWebView);
    }

    private FrameLayoutClickListener mFrameLayoutClickListener;

    public void setFrameLayoutClickListener(FrameLayoutClickListener l) {
        this.mFrameLayoutClickListener = l;
    }

    /**
     * The listener receives the web view before dismiss blanks its page.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mFrameLayoutClickListener != null) {
                mFrameLayoutClickListener.onLayoutDismiss(compatWebView);
            }
            dismiss();
        }
    };

    /**
     * Blanks the page, cancels the delayed message so it can't re-attach the listener after
     * closing, and clears the listener, before the parent dismiss.
     */
    @Override
    public void dismiss() {
        if (compatWebView != null)
            compatWebView.loadPage("");
        handler.removeMessages(MESSAGE_LAYOUT_LISTENER);
        if (frameLayout != null) {
            frameLayout.setOnClickListener(null);
        }
        super.dismiss();
    }

    /**
     * Calling this on a visible dialog just loads the new URL. Each call queues another delayed
     * message, and each one attaches the same listener.
     */
    public void show(String url) {
        compatWebView.loadPage(url);
        handler.sendEmptyMessageDelayed(MESSAGE_LAYOUT_LISTENER, 800);
        if (!isShowing())
            super.show();
    }

}
