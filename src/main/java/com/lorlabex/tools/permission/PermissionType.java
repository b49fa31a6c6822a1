/*
 * Maps each permission group to its Android permission strings, picked once from the device's API
 * level when the enum loads.
 */
package com.lorlabex.tools.permission;

import android.Manifest;
import android.os.Build;

public enum PermissionType {
    /**
     * Reading and saving pictures: READ_MEDIA_IMAGES from Android 13, external storage before.
     */
    PERMISSION_STORAGE(Build.VERSION.SDK_INT >= 33
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});

    /**
     * The type counts as granted only when all of these strings are granted.
     */
    final String[] permissions;

    PermissionType(String[] permissions) {
        this.permissions = permissions;
    }
}
