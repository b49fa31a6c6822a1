package com.lorlabex.common.view;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

/**
 * The KGLoading spinner as a window of its own (KGTools.showKGView), centred over the game.
 */
public class KGLoadingView extends KGViewGroup {

    public static KGLoadingView create(float scale) {
        return new KGLoadingView(KGTools.getActivity(), KGLoading.create(scale));
    }

    private KGLoadingView(Activity activity, KGLoading loading) {
        super(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loading, lp);
    }
}
