package com.lorlabex.common.view;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.impl.KGLoadingImpl;
import com.lorlabex.tools.ICalRealScale;

/**
 * The spinner the KG windows embed (KGLoadingImpl draws it). Shown on its own as a window it is
 * KGLoadingView.
 */
public abstract class KGLoading extends RelativeLayout implements ICalRealScale {

    /**
     * A scale of 0 or less means calculateScale().
     */
    public static KGLoading create(float scale) {
        return new KGLoadingImpl(scale);
    }

    private final float SCALE;

    public KGLoading(Activity activity) {
        this(activity, 0);
    }

    public KGLoading(Activity activity, float scale) {
        super(activity);
        SCALE = scale > 0 ? scale : calculateScale();
        initView();
    }

    protected abstract void initView();

    @Override
    public float currentScale() {
        return SCALE;
    }
}
