/*
 * Keeps one lazily created helper that starts screenshot listening while storage permission is
 * held. Registration runs on the UI thread through ThreadUtil.runOnUI, because ScreenShotManager
 * requires the main thread. Each registration replaces the listener on the shared
 * ScreenShotManager and restarts listening. Only the first registration also adds an activity
 * lifecycle callback, which restarts listening on resume and stops it on stop.
 */
package com.lorlabex.tools.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.permission.PermissionType;
import com.lorlabex.tools.permission.PermissionUtil;

public class ScreenShotHelper {

    private static ScreenShotHelper screenShot;

    public static ScreenShotHelper getInstance(){
        if(screenShot == null){
            screenShot = new ScreenShotHelper();
        }

        return screenShot;
    }

    public static int READ_STORAGE_CODE = 10009;

    public void registerScreenShotListener(ScreenShotManager.OnScreenShotListener onScreenShotListener) {
        // Without a current activity nothing is registered and nothing is reported.
        if (KGTools.getActivity() == null) return;
        try {
            // Without storage permission the method returns without listening, and it does not
            // request the permission.
            if (PermissionUtil.hasPermissions(PermissionType.PERMISSION_STORAGE)) {
                ThreadUtil.runOnUI(()->{
                    // Read before the assignment. ScreenShotManager.newInstance returns the same
                    // instance on every call, so a non-null manager means an earlier registration
                    // already added the lifecycle callback.
                    boolean registered = manager != null;
                    manager = ScreenShotManager.newInstance(KGTools.getActivity());
                    manager.setListener(onScreenShotListener);
                    manager.startListen();
                    if (registered) {
                        return;
                    }
                    // Listening restarts on every resume and stops on every stop. The lifecycle
                    // callback is added by the first registration alone.
                    KGActivityLifecycle.instance().registerLifecycle(new KGActivityLifecycle.LifecycleCallback() {
                        @Override
                        public void onResumed(Activity activity) {
                            if (manager != null) {
                                manager.startListen();
                            }
                        }

                        @Override
                        public void onStopped(Activity activity) {
                            if (manager != null) {
                                manager.stopListen();
                            }
                        }
                    });
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean checkSelfPermission(Context context, String permission) {
        // Checks against the application context and reports true only for PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context.getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Null until the first registration, which sets it on the UI thread. The lifecycle callbacks
     * check it before use.
     */
    ScreenShotManager manager = null;
}
