/*
 * Lays out a fixed-size privacy dialog on top of KGHintView: a background frame with a title bar,
 * a scrollable message with an optional checkbox list, a time line, and a row of up to two
 * buttons. initView builds the widget tree and derives the scroll area's size from the other
 * parts. setMessage and setFirstBtnBackground fill the dialog in, setPrivacyList turns a JSONArray
 * of strings into selectable rows, and layoutViews places the buttons. The selection state in
 * selectPrivacyData drives checkFirstBtn, which greys out and disables the first button until
 * every row is checked; it runs after layout and again on each toggle.
 */
package com.lorlabex.privacy.view;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public abstract class BasePrivacyPopView extends KGHintView {
    protected int windowType;
    // 多条隐私政策
    protected RecyclerView privacyRv;

    /**
     * Null until setPrivacyList runs. A null or empty list makes checkAllAgree return true and
     * lets layoutViews stretch the message to the full scroll height.
     */
    protected List<SelectPrivacyAdapter.SelectPrivacyData> selectPrivacyData;
    /**
     * Kept so checkFirstBtn can tint and later restore the same drawable that serves as the first
     * button's background. It is null when no usable asset path was given.
     */
    protected Drawable firstBtDrawable;
    /**
     * Saved from initView so layoutViews can give the message the scroll area's height when there
     * is no checkbox list.
     */
    protected RelativeLayout.LayoutParams scrollLp;

    public BasePrivacyPopView() {
        super(KGTools.getActivity());
        this.setCancelable(false);

    }

    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{1136, 640});
    }

    @Override
    protected void initView() {
        ImageView iv_bg = new ImageView(getContext());
        iv_bg.setId(VTools.getId());
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        // The 608 x 370 background is centred in the parent and is the frame every other part
        // aligns to. Its width is reused for the title, the button row, the message and the list.
        RelativeLayout.LayoutParams rl_main = new RelativeLayout.LayoutParams(realSize(608), realSize(370));
        rl_main.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(iv_bg, rl_main);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png")
                .skipMemoryCache()
                .size(rl_main.width, rl_main.height)
                .into(iv_bg);

        int padding_main_top = realSize(5); // 这里单独设置
        int padding_bottom = realSize(10);
        int padding_main = realSize(10);
        int tvTitleHeight = getTitleHeight();

        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine(); // 单行
        tv_title.setTextColor(Color.rgb(230, 216, 188));
        tv_title.setGravity(Gravity.CENTER);
        // Side padding equal to the title height keeps the centred title text clear of the close
        // button, which is a square with that same side.
        tv_title.setPadding(tvTitleHeight, 0, tvTitleHeight, 0);
        RelativeLayout.LayoutParams rl_title = new RelativeLayout.LayoutParams(rl_main.width, tvTitleHeight);
        rl_title.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        rl_title.addRule(RelativeLayout.ALIGN_TOP, iv_bg.getId());
        addView(tv_title, rl_title);

        // 底部按钮
        rl_btns = new RelativeLayout(getContext());
        rl_btns.setId(VTools.getId());
        RelativeLayout.LayoutParams rl_btn = new RelativeLayout.LayoutParams(rl_main.width, realSize(54));
        rl_btn.addRule(RelativeLayout.ALIGN_BOTTOM, iv_bg.getId());
        rl_btn.addRule(RelativeLayout.ALIGN_LEFT, iv_bg.getId());
        // The button row sits 20 units above the background's bottom edge: padding_bottom plus
        // another realSize(10).
        rl_btn.bottomMargin = padding_bottom + realSize(10);
        addView(rl_btns, rl_btn);

        // 时间文本
        tv_time = new TextView(getContext());
        tv_time.setId(VTools.getId());
        tv_time.setSingleLine(); // 单行
        tv_time.setGravity(Gravity.CENTER); // 居中
        tv_time.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rl_time = new RelativeLayout.LayoutParams(rl_main.width - padding_main * 4,
                realSize(40));
        rl_time.addRule(RelativeLayout.ABOVE, rl_btns.getId()); // 在按钮上方
        rl_time.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_time.bottomMargin = realSize(10); // 间隔
        addView(tv_time, rl_time);

        // 滑动
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setScrollBarFadeDuration(0);
        // setVerticalScrollbarThumbDrawable exists only from API 29, so older devices keep the
        // default thumb.
        if (Build.VERSION.SDK_INT >= 29) {
            Drawable colorDrawable = new ColorDrawable(Color.parseColor("#f0f0eb"));
            scrollView.setVerticalScrollbarThumbDrawable(colorDrawable);
        }
        // Subtracts the top and bottom padding, the title, the button row and their margins from
        // the background height. Taking each realSize(n) as n, 370 − 5 − 10 − 58 − 54 − 20 = 223.
        // The scroll view also has BELOW title and ABOVE time rules, so RelativeLayout sizes it
        // from those anchors. This value therefore matters mainly as the message height that
        // layoutViews applies.
        int scrollHeight = rl_main.height - padding_main_top - padding_bottom - rl_title.height - rl_title.topMargin - rl_title.bottomMargin - rl_btn.height - rl_btn.topMargin - rl_btn.bottomMargin;
        scrollLp = new RelativeLayout.LayoutParams(rl_main.width - padding_main * 2, scrollHeight);
        scrollLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollLp.addRule(RelativeLayout.BELOW, tv_title.getId());
        scrollLp.addRule(RelativeLayout.ABOVE, tv_time.getId());
        addView(scrollView, scrollLp);

        RelativeLayout rootLayout = new RelativeLayout(getContext());
        // A ScrollView holds a single child, so the message and the list go inside one
        // RelativeLayout and scroll together.
        scrollView.addView(rootLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // 中间说明
        tv_message = new TextView(getContext());
        tv_message.setId(VTools.getId());
        tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        tv_message.setMovementMethod(LinkMovementMethod.getInstance()); // 超链接
        tv_message.setTextColor(Color.rgb(173, 164, 147));
        int textPadding = realSize(20);
        tv_message.setPadding(textPadding, textPadding, textPadding, textPadding);
        RelativeLayout.LayoutParams rl_text = new RelativeLayout.LayoutParams(rl_main.width - padding_main * 2,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_text.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_text.addRule(RelativeLayout.BELOW, tv_title.getId());

        rootLayout.addView(tv_message, rl_text);

        // 隐私政策列表
        privacyRv = new RecyclerView(getContext());
        privacyRv.setId(VTools.getId());
        // Nested scrolling is turned off so that only the outer ScrollView scrolls, with the
        // WRAP_CONTENT list laid out at full height under the message.
        privacyRv.setNestedScrollingEnabled(false);  // 禁止recyclerView嵌套滚动
        privacyRv.setPadding(textPadding, 0, textPadding, 0);
        privacyRv.setItemAnimator(null);
        privacyRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        privacyRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        RelativeLayout.LayoutParams privacyRvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        privacyRvParam.addRule(RelativeLayout.BELOW, tv_message.getId());
        privacyRvParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        privacyRvParam.topMargin = realSize(10);
        rootLayout.addView(privacyRv, privacyRvParam);

    }

    /**
     * Subclasses can override this; both the close button's size and the title's side padding
     * follow it.
     */
    protected int getTitleHeight() {
        return realSize(58);
    }

    @Override
    protected void createCloseButton() {
        iv_close = new ImageView(getContext());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams tvTitleLp = tv_title.getLayoutParams();
        // The close button is a square as tall as the title, placed at the title's top-right
        // corner. This requires tv_title to have layout params already when this method runs.
        RelativeLayout.LayoutParams close_lp = new RelativeLayout.LayoutParams(tvTitleLp.height, tvTitleLp.height);
        close_lp.addRule(RelativeLayout.ALIGN_TOP, tv_title.getId());
        close_lp.addRule(RelativeLayout.ALIGN_RIGHT, tv_title.getId());
        close_lp.rightMargin = realSize(2);
        addView(iv_close, close_lp);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
                .skipMemoryCache()
                .size(close_lp.width, close_lp.height).into(iv_close);
    }

    @Override
    protected TextView createBtnView() {
        TextView button = new TextView(getContext());
        button.setId(VTools.getId());
        button.setSingleLine(); // 单行
        button.setTextColor(Color.rgb(235, 229, 217));
        button.setGravity(Gravity.CENTER);
        int btnPadding = realSize(10);
        button.setPadding(btnPadding, 0, btnPadding, realSize(5));
        // Each button is 259 x 64 units; layoutViews reads this width to centre one or two buttons
        // in the row.
        RelativeLayout.LayoutParams rl_left = new RelativeLayout.LayoutParams(realSize(259), realSize(64));
        button.setLayoutParams(rl_left);
        return button;
    }

    @Override
    public KGHintView setMessage(CharSequence msg) {
        // The text size is fixed at 22 units before fitting. The fit uses whatever height the
        // layout params hold at call time: WRAP_CONTENT from initView, or the scroll height once
        // layoutViews has set it.
        tv_message.getPaint().setTextSize(realSizeF(22));
        ViewGroup.LayoutParams rl_text = tv_message.getLayoutParams();
        // Spannable text takes the HTML-aware path so its spans are kept, including links that
        // LinkMovementMethod makes clickable. Any other text is fitted as a plain String.
        if (msg instanceof Spannable) {
            TvUtil.autoFitMoreLineHtml(tv_message, (Spannable) msg, rl_text.width, rl_text.height);
        } else {
            TvUtil.autoFitMoreLineWithNoPadding(tv_message, msg.toString(), rl_text.width, rl_text.height);
        }
        return this;
    }

    @Override
    public KGHintView setFirstBtnBackground(String src) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        // Creating the button here, when needed, gives it layout params so the asset can be
        // decoded straight to the button's size.
        ViewGroup.LayoutParams lp = tv_first.getLayoutParams();
        // 去掉 "android_asset://" 前缀后从 assets 解码
        if (src != null && src.length() > 16) {
            firstBtDrawable = new BitmapDrawable(getResources(), ImgLoader.getDecoder().decodeFromAssets(src.substring(16), null, lp.width, lp.height));
            tv_first.setBackground(firstBtDrawable);
        }
        return this;
    }

    /**
     * Each array entry is read as a string and becomes one row's message, in order. If reading
     * fails, the error is logged and the rows parsed so far are returned. A null array ends up as
     * an empty list the same way, because its length() call throws inside the try.
     */
    private List<SelectPrivacyAdapter.SelectPrivacyData> initSelectPrivacyData(JSONArray privacyJsonArray) {
        List<SelectPrivacyAdapter.SelectPrivacyData> selectPrivacyData = new ArrayList<>();
        try {

            for (int i = 0; i < privacyJsonArray.length(); i++) {
                String s = privacyJsonArray.getString(i);
                SelectPrivacyAdapter.SelectPrivacyData _selectPrivacyData = new SelectPrivacyAdapter.SelectPrivacyData();
                _selectPrivacyData.setMessage(s);
                selectPrivacyData.add(_selectPrivacyData);
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "[getPrivacyList|Exception]==>", e);
        }
        return selectPrivacyData;
    }

    /**
     * An empty result stores the empty list and returns before any adapter is set. The list then
     * stays empty and checkAllAgree reports true.
     */
    public KGHintView setPrivacyList(JSONArray privacyJsonArray) {
        selectPrivacyData = initSelectPrivacyData(privacyJsonArray);
        if (selectPrivacyData.isEmpty()) {
            return this;
        }

        SelectPrivacyAdapter selectPrivacyAdapter = new SelectPrivacyAdapter();
        privacyRv.setAdapter(selectPrivacyAdapter);
        selectPrivacyAdapter.updateAllData(selectPrivacyData);
        selectPrivacyAdapter.notifyDataSetChanged();
        selectPrivacyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(KGHolder holder, View v, int position) {
                // Only taps on a row's selectIvBg toggle that row. The row is redrawn and the
                // first button re-checked, so checking the last unchecked row enables the button
                // and unchecking any row disables it again.
                if (v == ((SelectPrivacyAdapter.SelectPrivacyHolder) holder).selectIvBg) {
                    SelectPrivacyAdapter.SelectPrivacyData data = selectPrivacyData.get(position);
                    data.setSelectStatus(!data.getSelectStatus());
                    privacyRv.getAdapter().notifyItemChanged(position);

                    checkFirstBtn();
                }
            }
        });
        return this;
    }

    /**
     * Returns true when there is no list, when the list is empty, or when every row is selected.
     * For example, rows [true, false] return false at the second entry.
     */
    public boolean checkAllAgree() {
        if (selectPrivacyData != null) {
            for (int i = 0; i < selectPrivacyData.size(); i++) {
                if (!selectPrivacyData.get(i).getSelectStatus()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void layoutViews() {
        // Without rows, the message takes the whole scroll height so the fitted text fills the
        // middle area. With rows, it keeps its height and the list follows below it.
        if (selectPrivacyData == null || selectPrivacyData.isEmpty()) { //没有勾选框
            ViewGroup.LayoutParams tv_message_lp = tv_message.getLayoutParams();
            tv_message_lp.height = scrollLp.height;
            tv_message.setLayoutParams(tv_message_lp);
        }

        if (tv_first != null && tv_second != null) { // 一组左右
            RelativeLayout.LayoutParams firstLp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            RelativeLayout.LayoutParams secondLp = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            int btnWidth = rl_btns.getLayoutParams().width;
            int margin = realSize(20);
            // Centres the pair by splitting the spare width evenly on the outer sides and putting
            // half of the 20-unit gap on each inner side. Taking realSize(n) as n, (608 − 20 − 259
            // − 259) / 2 = 35, which gives 35 + 259 + 10 | 10 + 259 + 35 = 608.
            int leftRight = (btnWidth - margin - firstLp.width - secondLp.width) / 2;
            int centerInterval = margin / 2;
            firstLp.leftMargin = leftRight;
            firstLp.rightMargin = centerInterval;
            rl_btns.addView(tv_first, firstLp);

            secondLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            secondLp.leftMargin = centerInterval;
            secondLp.rightMargin = leftRight;
            rl_btns.addView(tv_second, secondLp);
        } else if (tv_first != null) {
            RelativeLayout.LayoutParams firstLp = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            firstLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_first, firstLp);
        } else if (tv_second != null) {
            RelativeLayout.LayoutParams secondLp = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            secondLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_second, secondLp);
        }
        // Runs after the buttons are added, so the first button starts greyed out whenever a row
        // is still unchecked.
        checkFirstBtn();
    }

    private void checkFirstBtn() {
        // With no first button or no decoded background there is nothing to tint, so the button's
        // enabled state is left as it is.
        if (tv_first == null || firstBtDrawable == null) {
            return;
        }

        if (checkAllAgree()) { //第一个按钮
            firstBtDrawable.clearColorFilter();
            tv_first.setClickable(true);
            tv_first.setEnabled(true);
        } else { //灰色
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);//饱和度 0 为灰色
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            firstBtDrawable.setColorFilter(filter);
            // Both clickable and enabled are cleared, so the greyed button ignores taps.
            tv_first.setClickable(false);
            tv_first.setEnabled(false);
        }
    }

    public BasePrivacyPopView setWindowType(int windowType) {
        this.windowType = windowType;
        return this;
    }
}
