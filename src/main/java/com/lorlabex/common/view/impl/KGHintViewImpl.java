/*
 * Concrete hint panel, built in code with sizes scaled against a 1280 by 720 reference. It has a
 * centered background image, a title strip along its top edge, a button row along its bottom edge,
 * a divider image above the row, a time line on the divider and a message area between the title
 * and the divider. All views are linked with RelativeLayout rules on generated ids, so each view
 * that a rule refers to gets its id before that rule is added. The close icon and the buttons are
 * built only on demand, and layoutViews() places the buttons in the row.
 */
package com.lorlabex.common.view.impl;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGHintViewImpl extends KGHintView {

    public KGHintViewImpl() {
        super(KGTools.getActivity());
        setCancelable(false);
    }

    @Override
    public float calculateScale() {
        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    @Override
    protected void initView() {
        ImageView background;
        final int bgWidth;
        final int bgHeight;
        {
            background = new ImageView(getContext());
            background.setId(VTools.getId());
            background.setScaleType(ImageView.ScaleType.FIT_XY);

            // At scale 1 the background is 684 by 416, and the worked numbers below use that
            // scale.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(realSize(684), realSize(416));
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(background, p);
            // Keeps the scaled background size so that the other views can match it without
            // rounding again.
            bgWidth = p.width;
            bgHeight = p.height;

            ImgLoader.load("android_asset://kg-common-view/sdk__pop_window_bg.png")
                     .skipMemoryCache().size(p.width, p.height).into(background);
        }

        // 自定义标题相关参数
        final int customTitleMarginTop = realSize(6);
        final int customTitleHeight = realSize(52);
        final int customBottomHeight = realSize(10);

        // 按钮容器相关参数
        final int btnsHeight = realSize(72);
        final int bottomGap = realSize(25);
        // Lifts the button row above the background's bottom edge by the gap plus the bottom
        // border, 25 + 10 = 35 at scale 1.
        final int btnsMarginBottom = bottomGap + customBottomHeight;

        // 窗口中部内容区域相关参数
        final int conMarginH = realSize(10);
        // 窗口中部内容区域左右预留的padding
        final int conPaddingH = realSize(50);

        // Insets the divider by four margins, so it is 684 - 40 = 644 wide at scale 1.
        final int lineWidth = bgWidth - conMarginH * 4;
        final int lineHeight = realSize(54);

        {
            tv_title = new TextView(getContext());
            tv_title.setId(VTools.getId());
            tv_title.setSingleLine();
            tv_title.setTextColor(Color.rgb(230, 216, 188));
            tv_title.setGravity(Gravity.CENTER_VERTICAL);
            // The horizontal padding equals the strip height, which leaves a square slot at each
            // end; createCloseButton puts a square icon of that same height over the right-hand
            // slot.
            tv_title.setPadding(customTitleHeight, 0, customTitleHeight, 0);

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(bgWidth, customTitleHeight);
            // Aligned to the background's left and top edges, so the strip follows the background
            // wherever it is centered.
            p.addRule(RelativeLayout.ALIGN_LEFT, background.getId());
            p.addRule(RelativeLayout.ALIGN_TOP, background.getId());
            p.topMargin = customTitleMarginTop;
            addView(tv_title, p);
        }

        {
            rl_btns = new RelativeLayout(getContext());
            rl_btns.setId(VTools.getId());

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(bgWidth, btnsHeight);
            // The row matches the background width and is aligned to its bottom and left edges,
            // with only the bottom margin set.
            p.addRule(RelativeLayout.ALIGN_BOTTOM, background.getId());
            p.addRule(RelativeLayout.ALIGN_LEFT, background.getId());
            p.bottomMargin = btnsMarginBottom;
            addView(rl_btns, p);
        }

        View line;
        {
            line = new View(getContext());
            line.setId(VTools.getId());

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(lineWidth, lineHeight);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Puts the divider directly above the button row, which is why rl_btns needs its id
            // before this rule.
            p.addRule(RelativeLayout.ABOVE, rl_btns.getId());
            addView(line, p);

            ImgLoader.load("android_asset://kg-common-view/sdk__line_hor.png").skipMemoryCache()
                     .asDrawable().size(p.width, p.height).into(line);
        }

        {
            // Gets no id because no rule refers to it. It is bottom-aligned to the divider and
            // lifted 20 units, so its 40-unit height overlaps the 54-unit divider.
            tv_time = new TextView(getContext());
            tv_time.setSingleLine();
            tv_time.setGravity(Gravity.CENTER);
            tv_time.setTextColor(Color.WHITE);

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(lineWidth, realSize(40));
            p.addRule(RelativeLayout.ALIGN_BOTTOM, line.getId());
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            p.bottomMargin = realSize(20);
            addView(tv_time, p);
        }

        {
            tv_message = new TextView(getContext());
            tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tv_message.setTextColor(Color.rgb(173, 164, 147));
            tv_message.setPadding(conPaddingH, 0, conPaddingH, 0);

            // 背景高度减去标题、按钮容器与分隔线所占的高度
            final int conHeight = bgHeight - customTitleMarginTop - customBottomHeight - customTitleHeight
                    - customTitleMarginTop - btnsHeight - btnsMarginBottom - lineHeight;

            // Leaves one margin on each side, 684 - 20 = 664 at scale 1, plus 50 units of padding
            // inside the view.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(bgWidth - conMarginH * 2, conHeight);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            p.addRule(RelativeLayout.BELOW, tv_title.getId());
            p.addRule(RelativeLayout.ABOVE, line.getId());
            addView(tv_message, p);
        }
    }

    @Override
    protected void createCloseButton() {
        iv_close = new ImageView(getContext());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        final int realWidth = realSize(36);
        {
            final int customTitleHeight = tv_title.getLayoutParams().height;
            // At scale 1 the square is 52 and the icon is 36, giving (52 - 36) / 2 = 8 on each
            // side; integer division drops an odd remainder.
            int padding = (customTitleHeight - realWidth) / 2;
            iv_close.setPadding(padding, padding, padding, padding);

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(customTitleHeight, customTitleHeight);
            p.addRule(RelativeLayout.ALIGN_TOP, tv_title.getId());
            p.addRule(RelativeLayout.ALIGN_RIGHT, tv_title.getId());
            // Moves the icon 10 units in from the right edge of the title strip.
            p.rightMargin = realSize(10);
            addView(iv_close, p);

            ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png").skipMemoryCache()
                     .size(p.width, p.height).into(iv_close);
        }
    }

    @Override
    protected TextView createBtnView() {
        TextView tv = new TextView(getContext());
        {
            tv.setId(VTools.getId());
            tv.setSingleLine();
            tv.setIncludeFontPadding(false);
            tv.setTextColor(Color.rgb(235, 229, 217));
            tv.setGravity(Gravity.CENTER);

            final int btnConContentPaddingH = realSize(10);
            final int btnConContentPaddingT = realSize(10);
            // The bottom padding is 5 units larger than the top padding, which raises the text
            // inside the 72-unit button.
            final int btnConContentPaddingB = realSize(5 + 10);
            tv.setPadding(btnConContentPaddingH, btnConContentPaddingT, btnConContentPaddingH, btnConContentPaddingB);

            // The button setters read these params for auto-fitting and image size, and
            // layoutViews casts them to RelativeLayout params, so they must be set here.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(realSize(312), realSize(72));
            tv.setLayoutParams(p);
        }
        return tv;
    }

    @Override
    protected void layoutViews() {
        // With both buttons at scale 1, winL is 684, each button is 312 and margin is 10, so mL =
        // (684 - 10 - 624) / 2 = 25 and mC = 5. That places the pair 25 in from each side with 5 +
        // 5 = 10 between them. If neither button exists, the row stays empty.
        if (tv_first != null && tv_second != null) {
            RelativeLayout.LayoutParams pL = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            RelativeLayout.LayoutParams pR = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            int winL = rl_btns.getLayoutParams().width;
            int margin = realSize(10);

            // tv_first gets no alignment rule, so RelativeLayout places it at the left of the row,
            // offset by mL.
            int mL = pL.leftMargin = (winL - margin - pL.width - pR.width) / 2;
            int mC = pL.rightMargin = margin / 2;
            rl_btns.addView(tv_first, pL);

            // tv_second is pinned to the right as the mirror image of tv_first, taking mL on its
            // right and mC on its left.
            pR.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            pR.leftMargin = mC;
            pR.rightMargin = mL;
            rl_btns.addView(tv_second, pR);

        } else if (tv_first != null) {
            // When only one button exists, whichever it is, it is centered in the row.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tv_first.getLayoutParams();
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_first, p);

        } else if (tv_second != null) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tv_second.getLayoutParams();
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl_btns.addView(tv_second, p);
        }
    }
}
