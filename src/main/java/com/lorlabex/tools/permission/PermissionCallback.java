package com.lorlabex.tools.permission;

import java.util.Map;

public interface PermissionCallback {

    /**
     * Each asked type with its state: 1 granted, 0 refused.
     */
    void onPermission(Map<PermissionType, Integer> result);
}
