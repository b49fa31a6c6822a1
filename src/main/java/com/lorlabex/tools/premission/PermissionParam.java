package com.lorlabex.tools.premission;

public class PermissionParam {

    final PermissionType[] types;

    public PermissionParam(PermissionType... types) {
        this.types = types;
    }
}
