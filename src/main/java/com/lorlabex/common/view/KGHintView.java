/*
 * Builds a scaled hint panel with a title, a message, a time line, an optional close icon and up
 * to two buttons, all set through setters that return this so calls can be chained. The
 * constructor computes the scale with calculateScale() before it calls initView(), so every
 * realSize call made while the subclass builds its views already uses that scale. The subclass
 * creates the fixed views in initView, while tv_first and tv_second are made on demand by
 * createBtnView. Buttons are only added to the row when show() runs layoutViews(), so all button
 * setters must be called before show().
 */
package com.lorlabex.common.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.impl.KGHintViewImpl;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

public abstract class KGHintView extends KGViewGroup implements ICalRealScale {

    /**
     * Static factory that returns the only concrete subtype shown here, which gets its Activity
     * from KGTools itself.
     */
    public static KGHintView create() {
        return new KGHintViewImpl();
    }

    /**
     * Converts design units to device pixels; the constructor sets it before any view is built.
     */
    private float SCALE = 0f;

    protected OnKGViewClosedListener mOnViewClosedListener;

    protected ImageView iv_close;

    protected TextView tv_title;
    protected TextView tv_time;
    protected TextView tv_message;
    protected TextView tv_first;
    protected TextView tv_second;

    protected RelativeLayout rl_btns;

    public KGHintView(Activity mActivity) {
        super(mActivity);
        // Must come before initView(), because the subclass layout code calls realSize, and every
        // size would be 0 while SCALE is unset. Fields that a subclass assigns in initView must
        // have no initializers, since those run after this super constructor returns and would
        // overwrite the assigned values.
        SCALE = calculateScale();
        initView();
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    @Override
    public int realSize(float value) {
        // Truncates toward zero, so SCALE 1.5 and value 25 give 37, not 38.
        return (int) (SCALE * value);
    }

    @Override
    public float realSizeF(float value) {
        return SCALE * value;
    }

    protected abstract void initView();

    protected abstract void createCloseButton();

    protected abstract TextView createBtnView();

    protected abstract void layoutViews();

    public KGHintView setTitleText(String title) {
        // Starts from a 30-unit text size and then fits the text into the width and height that
        // initView gave tv_title, so those layout params must already exist.
        tv_title.getPaint().setTextSize(realSizeF(30));

        ViewGroup.LayoutParams p = tv_title.getLayoutParams();
        TvUtil.autoFitText(tv_title, title, p.width, p.height);

        return this;
    }

    public KGHintView setMessage(CharSequence message) {
        tv_message.getPaint().setTextSize(realSizeF(22));

        ViewGroup.LayoutParams p = tv_message.getLayoutParams();
        // toString() throws on a null message, and it drops any spans before the text is fitted.
        TvUtil.autoFitMoreLineWithNoPadding(tv_message, message.toString(), p.width, p.height);

        return this;
    }

    public KGHintView setRemandTime(CharSequence time) {
        tv_time.getPaint().setTextSize(realSizeF(18));
        // Unlike the title and the message, the time text is not auto-fitted; it only gets an
        // 18-unit size.
        tv_time.setText(time);
        return this;
    }

    public KGHintView setMessageGravity(int g) {
        tv_message.setGravity(g);
        return this;
    }

    public KGHintView setFirstBtnText(String str) {
        // The button is created the first time any of its setters runs, so these setters can be
        // called in any order; the button only joins the row later, in layoutViews().
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        {
            tv_first.getPaint().setTextSize(realSizeF(26));

            ViewGroup.LayoutParams p = tv_first.getLayoutParams();
            TvUtil.autoFitText(tv_first, str, p.width, p.height);
        }
        return this;
    }

    public KGHintView setFirstBtnTextColor(int color) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        {
            tv_first.setTextColor(color);
        }
        return this;
    }

    public KGHintView setFirstBtnBackground(String url) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        {
            final ViewGroup.LayoutParams p = tv_first.getLayoutParams();

            // Loads the background at the exact size createBtnView gave the button.
            ImgLoader.load(url).skipMemoryCache().asDrawable()
                     .size(p.width, p.height).into(tv_first);
        }
        return this;
    }

    public KGHintView setFirstBtnClickListener(final OnKGClickListener<KGHintView> listener) {
        if (tv_first == null) {
            tv_first = createBtnView();
        }
        {
            // The listener is not null-checked; when the button is clicked it receives this hint
            // view and the clicked view.
            tv_first.setOnClickListener((v) -> listener.onClick(KGHintView.this, v));
        }
        return this;
    }

    public KGHintView setSecondBtnText(String str) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }
        {
            tv_second.getPaint().setTextSize(realSizeF(26));

            ViewGroup.LayoutParams p = tv_second.getLayoutParams();
            TvUtil.autoFitText(tv_second, str, p.width, p.height);
        }
        return this;
    }

    public KGHintView setSecondBtnTextColor(int color) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }
        {
            tv_second.setTextColor(color);
        }
        return this;
    }

    public KGHintView setSecondBtnBackground(String url) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }
        {
            ViewGroup.LayoutParams p = tv_second.getLayoutParams();
            ImgLoader.load(url).skipMemoryCache().asDrawable()
                     .size(p.width, p.height).into(tv_second);
        }
        return this;
    }

    public KGHintView setSecondBtnClickListener(final OnKGClickListener listener) {
        if (tv_second == null) {
            tv_second = createBtnView();
        }
        {
            tv_second.setOnClickListener((v) -> listener.onClick(KGHintView.this, v));
        }
        return this;
    }

    public KGHintView setCloseBtnClickListener(final OnKGClickListener listener) {
        // The close icon is only built here, not in initView, so the panel has no close button
        // unless a close listener is set.
        createCloseButton();
        {
            iv_close.setOnClickListener((v) -> listener.onClick(KGHintView.this, v));
        }
        return this;
    }

    public KGHintView setOnKGViewClosedListener(OnKGViewClosedListener l) {
        this.mOnViewClosedListener = l;
        return this;
    }

    public KGHintView setWindowId(String windowId) {
        setWindowIdentifier(windowId);
        return this;
    }

    public KGHintView setWindowGroupId(String groupId) {
        setWindowGroup(groupId);
        return this;
    }

    public void show() {
        // Where the buttons go depends on which of them exist, so placement waits until every
        // setter has had its chance to run.
        layoutViews();
        KGTools.showKGView(this);
    }

    @Override
    protected void onDetached() {
        // Calls the listener given through setOnKGViewClosedListener, if one was set, when the
        // base group reports that the view was detached.
        if (mOnViewClosedListener != null) {
            mOnViewClosedListener.onClosed(this);
        }
    }
}
