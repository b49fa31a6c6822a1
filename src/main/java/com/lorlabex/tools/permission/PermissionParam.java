/*
 * Holds the permission types one request asks for; PermissionUtil reads them in the given order.
 */
package com.lorlabex.tools.permission;

public class PermissionParam {

    final PermissionType[] types;

    public PermissionParam(PermissionType... types) {
        this.types = types;
    }
}
