package com.lorlabex.privacy.view;

import android.content.Context;
import android.widget.TextView;

/**
 * The tip text of the message privacy view; wraps like a plain TextView.
 */
public class AutoSplitTextView extends TextView {

    public AutoSplitTextView(Context context) {
        super(context);
    }
}
