/*
 * Lets a helper hear only the host Activity events it needs. An implementer overrides just those
 * methods, as KGGooglePlusHelper does with onActivityResult, and the rest stay empty.
 */
package com.lorlabex.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The host Activity's events as KGSDK forwards them; register with KGSDK.setActivityCallback.
 * Each does nothing unless overridden.
 */
public interface IActivityCallback {
    /**
     * A listener tells its own result apart by requestCode and ignores any code it did not send,
     * since every forwarded result reaches it.
     */
    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onBackPressed() {
    }

    default void onCreate() {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onRestart() {
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }
}
