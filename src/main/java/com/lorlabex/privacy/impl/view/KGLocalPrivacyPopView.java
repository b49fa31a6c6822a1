/*
 * Builds a fixed-size privacy pop-up on a bundled background image, and positions each piece
 * relative to that image. initView creates the title, button row, countdown text and a scroll area
 * holding the message and a RecyclerView. These fill the tv_title, rl_btns, tv_time, tv_message,
 * privacyRv and scrollLp fields shared with the base class. createCloseButton then pins the close
 * icon to the title, so initView must have run first. The two background setters pick bundled
 * assets instead of their url argument.
 */
package com.lorlabex.privacy.impl.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.privacy.view.BasePrivacyPopView;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class KGLocalPrivacyPopView extends BasePrivacyPopView {

    @Override
    protected void initView() {
        // The background image is the anchor for the layout. It gets a generated id so the title,
        // button row and close button can align to it, and its 608×370 design-unit size sets the
        // widths of most other pieces.
        ImageView imageView = new ImageView(getContext());
        imageView.setId(VTools.getId());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realSize(608), realSize(370));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(imageView, layoutParams);
        // Requests the image at the view's own pixel size and asks ImgLoader to skip its memory
        // cache.
        ImgLoader.load("android_asset://sdk-privacy-policy/sdk__privacy_bg.png")
                .skipMemoryCache()
                .size(layoutParams.width, layoutParams.height)
                .into(imageView);

        int topPadding = realSize(5);
        int textPadding = realSize(20);
        int bottomPadding = realSize(10);
        int titleHeight = getTitleHeight();

        tv_title = new TextView(getContext());
        tv_title.setId(VTools.getId());
        tv_title.setSingleLine();
        tv_title.setTextColor(Color.rgb(230, 216, 188));
        tv_title.setGravity(Gravity.CENTER);
        // Horizontal padding equal to the title height keeps the centred text out of a square at
        // each end; the close button is later placed inside the right one.
        tv_title.setPadding(titleHeight, 0, titleHeight, 0);
        // The title has the same width as the background and is aligned to its left and top edges,
        // so its right edge matches the background's and can anchor the close button.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width, titleHeight);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());
        titleLayoutParams.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
        titleLayoutParams.topMargin = realSize(5);
        addView(tv_title, titleLayoutParams);

        rl_btns = new RelativeLayout(getContext());
        rl_btns.setId(VTools.getId());
        // The button row is 54 design units tall. Its id is needed because the countdown text is
        // laid out ABOVE it.
        RelativeLayout.LayoutParams btnsLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width, realSize(54));
        btnsLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageView.getId());
        btnsLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());
        // The button row sits 20 design units (10 + bottomPadding) above the background's bottom edge.
        btnsLayoutParams.bottomMargin = realSize(10) + bottomPadding;
        addView(rl_btns, btnsLayoutParams);

        tv_time = new TextView(getContext());
        tv_time.setId(VTools.getId());
        tv_time.setSingleLine();
        tv_time.setGravity(Gravity.CENTER);
        tv_time.setTextColor(Color.WHITE);
        // The countdown text is 80 design units narrower than the background (four times
        // textPadding).
        RelativeLayout.LayoutParams timeLayoutParams = new RelativeLayout.LayoutParams(layoutParams.width - textPadding * 4, realSize(40));
        // The views stack upward: the countdown sits 10 units above the button row, and the scroll
        // area is placed above the countdown. So rl_btns and tv_time must exist before scrollLp is
        // built.
        timeLayoutParams.addRule(RelativeLayout.ABOVE, rl_btns.getId());
        timeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        timeLayoutParams.bottomMargin = realSize(10);
        addView(tv_time, timeLayoutParams);

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setScrollBarFadeDuration(0);
        // setVerticalScrollbarThumbDrawable exists only from API 29, hence the version check;
        // older devices keep the default thumb.
        if (Build.VERSION.SDK_INT >= 29) {
            scrollView.setVerticalScrollbarThumbDrawable(new ColorDrawable(Color.parseColor("#f0f0eb")));
        }
        // Space left in the background after the title and button areas
        int height = layoutParams.height - topPadding - bottomPadding - titleLayoutParams.height -
                titleLayoutParams.topMargin - titleLayoutParams.bottomMargin -
                btnsLayoutParams.height - btnsLayoutParams.topMargin - btnsLayoutParams.bottomMargin;
        // The title's bottom margin and the button row's top margin are left at 0, so in design
        // units the height is 370 − 5 − 10 − 5 − 54 − 20 = 276 minus the title height. The width
        // is 608 − 40 = 568.
        scrollLp = new RelativeLayout.LayoutParams(layoutParams.width - textPadding * 2, height);
        scrollLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollLp.addRule(RelativeLayout.BELOW, tv_title.getId());
        scrollLp.addRule(RelativeLayout.ABOVE, tv_time.getId());
        addView(scrollView, scrollLp);

        // ScrollView takes a single direct child, so the message and the list share this inner
        // RelativeLayout.
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        scrollView.addView(relativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        tv_message = new TextView(getContext());
        tv_message.setId(VTools.getId());
        tv_message.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // LinkMovementMethod lets clickable spans in the message text respond to taps.
        tv_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_message.setTextColor(Color.rgb(173, 164, 147));
        // The message and the list are both 568 units wide with 20 units of padding on each side,
        // leaving 528 for content, the same width as the countdown text.
        tv_message.setPadding(textPadding, textPadding, textPadding, textPadding);
        // layoutParams is reassigned here and no longer refers to the background. Anything that
        // needs the background's size must read it before this line, as the height calculation
        // above does.
        layoutParams = new RelativeLayout.LayoutParams(scrollLp.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, tv_title.getId());
        relativeLayout.addView(tv_message, layoutParams);

        privacyRv = new RecyclerView(getContext());
        privacyRv.setId(VTools.getId());
        // Nested scrolling is off and the list wraps its content, so the outer ScrollView scrolls
        // the message and the list together.
        privacyRv.setNestedScrollingEnabled(false);
        privacyRv.setPadding(textPadding, 0, textPadding, 0);
        // With no item animator, data updates redraw rows without change animations.
        privacyRv.setItemAnimator(null);
        privacyRv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        privacyRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        layoutParams = new RelativeLayout.LayoutParams(scrollLp.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, tv_message.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = realSize(10);
        relativeLayout.addView(privacyRv, layoutParams);
    }

    @Override
    protected void createCloseButton() {
        iv_close = new ImageView(getContext());
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realSize(40), realSize(40));
        // The icon is aligned to the title's top and right edges, so tv_title must already exist
        // with its id set or these rules have no anchor. The icon then sits 10 units down and 15
        // units in from that corner.
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, tv_title.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, tv_title.getId());
        layoutParams.topMargin = realSize(10);
        layoutParams.rightMargin = realSize(15);
        addView(iv_close, layoutParams);
        ImgLoader.load("android_asset://kg-common-view/sdk__pop_close.png")
                .skipMemoryCache()
                .size(layoutParams.width, layoutParams.height)
                .into(iv_close);
    }

    @Override
    public KGHintView setFirstBtnBackground(String url) {
        // A windowType of 0 gets the light orange asset, and any other value gets the common pop
        // button asset. The url argument is not consulted in either branch.
        if (windowType == 0) {
            return super.setFirstBtnBackground("android_asset://sdk-privacy-policy/sdk__light_orange_btn.png");
        }

        return super.setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png");
    }

    @Override
    public KGHintView setSecondBtnBackground(String url) {
        // Uses the bundled green asset whatever url is passed.
        return super.setSecondBtnBackground("android_asset://sdk-privacy-policy/sdk__green_btn.png");
    }
}
