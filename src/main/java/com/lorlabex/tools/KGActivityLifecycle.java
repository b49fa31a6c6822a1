/*
 * A single instance, registered once per Application through instance(), records the most recently
 * created, started or resumed Activity for KGTools.getActivity. It also forwards lifecycle events
 * to registered callbacks. A weak set of stopped Activities lets onActivityStarted tell a restart
 * from a first start. Weak references throughout keep Activities and the Application collectable.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the current Activity and hands resume, pause, stop and restart (a stop followed by a new
 * start) on to the registered callbacks. It registers itself with the Application on first use.
 */
public final class KGActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Every hook does nothing by default, so subclasses override only the events they need.
     */
    public abstract static class LifecycleCallback {
        public void onResumed(Activity activity) {
        }

        public void onPaused(Activity activity) {
        }

        public void onStopped(Activity activity) {
        }

        public void onRestarted(Activity activity) {
        }
    }

    private static final KGActivityLifecycle INSTANCE = new KGActivityLifecycle();

    /**
     * A copy-on-write list lets a callback register another during dispatch without a
     * ConcurrentModificationException.
     */
    private final List<LifecycleCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Set<Activity> stopped = Collections.newSetFromMap(new WeakHashMap<>());
    private WeakReference<Application> application = new WeakReference<>(null);
    private WeakReference<Activity> current = new WeakReference<>(null);

    public static KGActivityLifecycle instance() {
        // This runs on every call; attach returns early when the context is null or the
        // application is already registered.
        INSTANCE.attach(KGTools.getAppContext());
        return INSTANCE;
    }

    synchronized void attach(Context context) {
        // The comparison uses the application context, so repeated calls register only once per
        // Application.
        if (context == null || application.get() == context.getApplicationContext()) {
            return;
        }
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(this);
        application = new WeakReference<>(app);
        // An Activity tracked for an earlier Application is dropped.
        current = new WeakReference<>(null);
    }

    Activity currentActivity() {
        return current.get();
    }

    public void registerLifecycle(LifecycleCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        current = new WeakReference<>(activity);
        // remove is true only after an earlier stop. A new Activity's first start is not a
        // restart, but returning from the home screen is: stop, start, then onRestarted.
        if (stopped.remove(activity)) {
            for (LifecycleCallback callback : callbacks) {
                callback.onRestarted(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume also sets it, so an Activity that comes back to the front becomes current again.
        current = new WeakReference<>(activity);
        for (LifecycleCallback callback : callbacks) {
            callback.onResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause leaves current unchanged; the paused Activity stays current until another one
        // starts.
        for (LifecycleCallback callback : callbacks) {
            callback.onPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopped.add(activity);
        for (LifecycleCallback callback : callbacks) {
            callback.onStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Current is cleared only if it is this Activity. The next Activity is usually created and
        // started before the old one is destroyed and must stay current.
        stopped.remove(activity);
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
