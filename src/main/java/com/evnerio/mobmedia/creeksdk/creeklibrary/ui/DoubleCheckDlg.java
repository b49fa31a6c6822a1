/*
 * Shows a confirmation panel, hidden at first, whose text is a localised template filled with the
 * amount spent and the amount received. Cancel hides it; confirm hides it and then calls the
 * listener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

/**
 * The exchange's confirmation over the exchange panel: what is spent and what comes back; confirm
 * tells the listener, cancel closes it.
 */
public class DoubleCheckDlg extends FrameLayout {

    public interface DoubleCheckDialogListener {
        void onConfirm();
    }

    private final TextView text;
    private DoubleCheckDialogListener listener;

    public DoubleCheckDlg(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gss_res_double_check_layout, this);
        text = findViewById(R.id.double_check_text);
        findViewById(R.id.double_check_cancel).setOnClickListener(v -> setVisibility(GONE));
        findViewById(R.id.double_check_confirm).setOnClickListener(v -> {
            // Hiding before notifying means a listener that calls show again leaves the panel
            // visible.
            setVisibility(GONE);
            if (listener != null) {
                listener.onConfirm();
            }
        });
        setVisibility(GONE);
    }

    public void setDoubleCheckDialogListener(DoubleCheckDialogListener listener) {
        this.listener = listener;
    }

    public void show(long amount, long yield) {
        // The template's first two format slots take amount then yield, for example 100 and 5; a
        // slot that does not accept a long makes String.format throw.
        text.setText(String.format(LanguageUtils.getInstance().getString("gss_res_exchange_confirm_string"), amount, yield));
        setVisibility(VISIBLE);
    }
}
