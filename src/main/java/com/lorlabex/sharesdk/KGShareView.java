package com.lorlabex.sharesdk;

import android.app.Activity;

import com.lorlabex.sharesdk.view.KGShareViewImpl;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.Map;

import org.json.JSONArray;

/**
 * The share panel window (group KGShareSDK, id KGShareView), shown by show(). Sizes go through
 * realSize with the scale from calculateScale. initView runs once the window is attached, after
 * the subclass has taken its share info.
 */
public abstract class KGShareView extends KGViewGroup implements ICalRealScale {

    private final float SCALE;

    public KGShareView(Activity activity) {
        super(activity);
        setWindowGroup(KGShareSDK.WINDOW_GROUP_ID);
        setWindowIdentifier(KGShareView.class.getName());
        SCALE = calculateScale();
    }

    public static void show(JSONArray itemOrder, Map<String, Object> params) {
        KGTools.showKGView(new KGShareViewImpl(KGTools.getActivity(), itemOrder, params));
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        initView();
    }

    protected abstract void initView();

    @Override
    public float currentScale() {
        return SCALE;
    }
}
