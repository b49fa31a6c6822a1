package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

/**
 * The streaming module's dialogs: each subclass builds its views itself after its own fields are
 * set (initView), so this constructor builds nothing.
 */
public abstract class GSSDialog extends Dialog {
    /** What a dialog shows: native views, or a web page. */
    public enum TYPE {
        NATIVE,
        WEB
    }

    private TYPE type = TYPE.NATIVE;

    public GSSDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected abstract void initView(Context context);

    protected abstract void initTextView();

    /** Full-screen, transparent window over the overlay. */
    protected void setDialogStyle() {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    void setType(TYPE type) {
        this.type = type;
    }

    protected String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    public void release() {
        dismiss();
    }
}
