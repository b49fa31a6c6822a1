package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows FunViewGroups full-screen over the current Activity's content and closes them by group and
 * id. A view leaves the list when it is detached, however it was closed.
 */
public final class FunViewManager {

    private static final List<FunViewGroup<?>> SHOWN = new ArrayList<>();

    public static void showView(FunViewGroup<?> view) {
        Activity activity = FunSdk.getActivity();
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SHOWN.add(view);
    }

    public static void closeView(String group, String viewId) {
        for (FunViewGroup<?> view : new ArrayList<>(SHOWN)) {
            if (view.getGroup().equals(group) && view.getViewId().equals(viewId)) {
                view.closeCurrentView();
            }
        }
    }

    public static void closeAllView(String group) {
        for (FunViewGroup<?> view : new ArrayList<>(SHOWN)) {
            if (view.getGroup().equals(group)) {
                view.closeCurrentView();
            }
        }
    }

    public static void onViewDetached(FunViewGroup<?> view) {
        SHOWN.remove(view);
    }
}
