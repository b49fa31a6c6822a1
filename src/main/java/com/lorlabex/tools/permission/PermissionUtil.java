/*
 * Checks and requests runtime permissions grouped as PermissionType values. requestPermissions
 * gathers the Android permissions not yet granted and answers at once if none are left. Otherwise
 * it adds a RequestFragment, which asks in onStart. When the result arrives, the fragment removes
 * itself and reports the current state of every asked type.
 */
package com.lorlabex.tools.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lorlabex.tools.KGTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions through a headless Fragment, which receives the result itself, so
 * the host Activity need not forward onRequestPermissionsResult.
 */
public final class PermissionUtil {

    private static final String TAG = "kg_permission_fragment";

    /**
     * Checks against the application context; with no types it returns true.
     */
    public static boolean hasPermissions(PermissionType... types) {
        Context context = KGTools.getAppContext();
        for (PermissionType type : types) {
            if (!granted(context, type)) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, PermissionParam param, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        // Only types that are not fully granted add their strings; e.g. storage before Android 13
        // adds both read and write when either is missing.
        for (PermissionType type : param.types) {
            if (!granted(activity, type)) {
                for (String permission : type.permissions) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            // When nothing is missing, the callback runs synchronously on the caller's thread,
            // before this method returns.
            callback.onPermission(result(activity, param));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.param = param;
        fragment.callback = callback;
        fragment.permissions = missing.toArray(new String[0]);
        // commitAllowingStateLoss lets the add go through even after the Activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    private static boolean granted(Context context, PermissionType type) {
        for (String permission : type.permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The state is read again from the system rather than taken from grantResults, so a type maps
     * to 1 only if all its strings are granted now.
     */
    private static Map<PermissionType, Integer> result(Context context, PermissionParam param) {
        Map<PermissionType, Integer> result = new LinkedHashMap<>();
        for (PermissionType type : param.types) {
            result.put(type, granted(context, type) ? 1 : 0);
        }
        return result;
    }

    public static class RequestFragment extends Fragment {

        PermissionParam param;
        PermissionCallback callback;
        String[] permissions;

        @Override
        public void onStart() {
            super.onStart();
            // Clearing permissions after the first ask keeps a later onStart, e.g. on returning
            // from another screen, from asking again.
            if (permissions != null) {
                requestPermissions(permissions, 1);
                permissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
            // The activity is read before the fragment removes itself.
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                callback.onPermission(result(activity, param));
                // Clearing the callback means a second result cannot report twice.
                callback = null;
            }
        }
    }
}
