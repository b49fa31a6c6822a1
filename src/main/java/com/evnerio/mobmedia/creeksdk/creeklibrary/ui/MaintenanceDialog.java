/*
 * A dismissible notice dialog with a title, an HTML body and a confirm button. It appears only
 * when it has body text. show(title, content) needs both values non-empty, and show() needs the
 * body to be set already.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

public class MaintenanceDialog extends GSSDialog {

    public MaintenanceDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);
        // The content view is set before initView, because initView looks up the button and label
        // by id.
        View v = LayoutInflater.from(context).inflate(R.layout.gss_res_maintenance_dialog_layout, null);
        setContentView(v);
        setDialogStyle();
        setCanceledOnTouchOutside(true);
        initView(context);
    }

    @Override
    protected void initView(Context context) {
        findViewById(R.id.operate_btn).setOnClickListener(v -> MaintenanceDialog.this.dismiss());
        TextView exchange_tv = findViewById(R.id.exchange_tv);
        exchange_tv.setText(getString("gss_maintenance_dlg_confirm"));
    }

    @Override
    public void show() {
        TextView intro = findViewById(R.id.intro_content);
        // Shows only if the body already has text, for example from an earlier show(title,
        // content). Otherwise nothing happens.
        if (!TextUtils.isEmpty(intro.getText())) super.show();
    }

    /**
     * If either value is null or empty, the call does nothing, and the dialog keeps any earlier
     * text.
     */
    public void show(String title, String content) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            TextView text = findViewById(R.id.dlg_title);
            text.setText(title);
            TextView intro = findViewById(R.id.intro_content);
            // The body is parsed as HTML, so markup in content is rendered rather than shown as
            // text.
            intro.setText(Html.fromHtml(content));
            super.show();
        }
    }


    @Override
    public void initTextView() {
    }
}
