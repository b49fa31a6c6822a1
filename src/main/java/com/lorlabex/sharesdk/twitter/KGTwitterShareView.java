/*
 * Builds a full-screen white compose panel for sharing a post. It has a cancel button, a send
 * button, a message field filled with the given text, and an optional image preview loaded from a
 * file path. Send passes the typed message and the card URI to the helper. A successful reply
 * reports onSuccess and closes the panel, while a failed one only shows a toast so the user can
 * retry. Cancel and the back key report onCancel, and detaching hides the soft keyboard.
 */
package com.lorlabex.sharesdk.twitter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.widget.KGViewGroup;

import java.io.File;

public class KGTwitterShareView extends KGViewGroup {
    private TextView mCancelTv;
    private TextView mPushTv;
    private EditText mMessageEdTv;
    private ImageView mImgIv;
    private KGTwitterHelper mHelper;
    /**
     * Must be non-null: cancel, back and a successful send all call it without a check.
     */
    private TwitterSharePreCallback sharePreCallback;

    public KGTwitterShareView(KGTwitterHelper helper, String pushText, String imgPath, String cardUri,
                              TwitterSharePreCallback callback) {
        // The panel is built on the activity returned by KGTools rather than a passed-in context,
        // so every getContext() below resolves to it.
        super(KGTools.getActivity());
        mHelper = helper;
        sharePreCallback = callback;

        setBackgroundColor(Color.WHITE);

        ScrollView scv = new ScrollView(getContext());
        // The scroll view lets the content scroll when the soft keyboard
        // covers part of the screen.
        addView(scv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout root = new RelativeLayout(getContext());
        scv.addView(root, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        int m = UIUtil.dp2px(getContext(), 10);
        // m2 is used both as the 16dp side margin and as the button text size in raw pixels, so
        // the text scales with the same dp conversion.
        int m2 = UIUtil.dp2px(getContext(), 16);

        int topBtnWidth = UIUtil.dp2px(getContext(), 84);
        int topBtnHeight = UIUtil.dp2px(getContext(), 40);

        mCancelTv = new TextView(getContext());
        // Each view gets a generated id because the RelativeLayout BELOW rule for the image needs
        // the message field's id.
        mCancelTv.setId(VTools.getId());
        mCancelTv.setGravity(Gravity.CENTER);
        mCancelTv.setBackgroundColor(Color.WHITE);
        mCancelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m2);
        mCancelTv.setTextColor(Color.parseColor("#50aced"));
        mCancelTv.setText(UIUtil.getString(getContext(), "kg_share_twitter__cancel"));
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
                // Cancel closes the panel first and then reports; a successful send below reports
                // first and then closes.
                sharePreCallback.onCancel();
            }
        });
        RelativeLayout.LayoutParams mCancelTvParams = new RelativeLayout.LayoutParams(topBtnWidth, topBtnHeight);
        mCancelTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mCancelTvParams.topMargin = m;
        mCancelTvParams.leftMargin = m2;
        root.addView(mCancelTv, mCancelTvParams);

        mPushTv = new TextView(getContext());
        mPushTv.setId(VTools.getId());
        mPushTv.setGravity(Gravity.CENTER);
        mPushTv.setPadding(m, 0, m, 0);
        mPushTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m2);
        mPushTv.setTextColor(Color.parseColor("#fffdf1"));
        mPushTv.getPaint().setFakeBoldText(true);
        mPushTv.setText(UIUtil.getString(getContext(), "kg_share_twitter__push"));
        mPushTv.setBackgroundResource(R.drawable.kg_sharesdk_twitter__send_btn);
        mPushTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = mMessageEdTv.getText();
                // A null Editable is treated as an empty string, so one empty check covers both
                // cases.
                String msg = editable == null ? "" : editable.toString();
                if (TextUtils.isEmpty(msg)) {
                    String msgTips = UIUtil.getString(getContext(), "kg_share_twitter__enter_text_hint");
                    Toast.makeText(getContext(), msgTips, Toast.LENGTH_SHORT).show();
                } else {
                    // Only the message and the card URI go to the helper; imgPath is used only for
                    // the local preview.
                    mHelper.sendCardUri(msg, cardUri, new Callback() {
                        @Override
                        public void onResponse(KGResponse resp) {
                            sharePreCallback.onSuccess();
                            closeCurrentWindow();
                        }

                        @Override
                        public void onError(KGResponse resp) {
                            // On failure the panel stays open with the typed text, so tapping send
                            // again retries the same message.
                            String tips = UIUtil.getString(getContext(), "kg_share_twitter__repaet_error");
                            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // The width is WRAP_CONTENT, so the button widens with its localized label plus the 10dp side
        // padding.
        RelativeLayout.LayoutParams mPushTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, topBtnHeight);
        mPushTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mPushTvParams.topMargin = m;
        mPushTvParams.rightMargin = m2;
        root.addView(mPushTv, mPushTvParams);

        mMessageEdTv = new EditText(getContext());
        mMessageEdTv.setId(VTools.getId());
        mMessageEdTv.setGravity(Gravity.START | Gravity.LEFT);
        // IME_FLAG_NO_EXTRACT_UI keeps editing inside this panel instead of a full-screen extract
        // editor in landscape.
        mMessageEdTv.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // A null background removes the default underline so the field blends into the white
        // panel.
        mMessageEdTv.setBackground(null);
        mMessageEdTv.setText(pushText);
        RelativeLayout.LayoutParams mMessageEdTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The buttons are not referenced by a BELOW rule, so the offset is computed by hand: 10dp
        // top margin + 40dp button height + 10dp gap = 60dp from the top.
        mMessageEdTvParams.topMargin = m + m + mPushTvParams.height;
        mMessageEdTvParams.leftMargin = m2;
        mMessageEdTvParams.rightMargin = m2;
        root.addView(mMessageEdTv, mMessageEdTvParams);

        mImgIv = new ImageView(getContext());
        mImgIv.setId(VTools.getId());
        mImgIv.setScaleType(ImageView.ScaleType.FIT_START);
        // The height is fixed at 180dp. FIT_START scales the image to fit that box while keeping
        // its aspect ratio, and aligns it to the top-left.
        RelativeLayout.LayoutParams mImgIvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, UIUtil.dp2px(getContext(), 180));
        mImgIvParams.addRule(RelativeLayout.BELOW, mMessageEdTv.getId());
        mImgIvParams.topMargin = m;
        mImgIvParams.leftMargin = m2;
        mImgIvParams.bottomMargin = m;
        root.addView(mImgIv, mImgIvParams);
        // Without an image the preview stays empty.
        if (!TextUtils.isEmpty(imgPath)) {
            File imgFile = new File(imgPath);
            mImgIv.setImageURI(FileUtil.getUriForFile(getContext(), imgFile));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sharePreCallback.onCancel();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        hideKeyboard();
    }

    public void hideKeyboard() {
        // Any Throwable is caught and logged, so a keyboard failure never escapes from onDetached.
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
            }
        } catch (Throwable e) {
            KGLog.i("sdk-log", e.toString());
        }
    }

    /**
     * onCancel follows the cancel button or back key. onSuccess follows only a successful send
     * reply, and a failed send calls neither.
     */
    public interface TwitterSharePreCallback {
        void onCancel();

        void onSuccess();
    }
}
