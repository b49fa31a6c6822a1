package com.lorlabex.tools.premission;

import java.util.Map;

public interface PermissionCallback {

    /**
     * Each asked type with its state: 1 granted, 0 refused.
     */
    void onPermission(Map<PermissionType, Integer> result);
}
