/*
 * Pairs an Android manifest permission string with its PermissionCode; both are fixed at
 * construction.
 */
package com.zenveria.android.permission;

class Permission {
    private final String manifestPermission;

    private final PermissionCode code;

    Permission(String manifestPermission, PermissionCode code) {
        this.manifestPermission = manifestPermission;
        this.code = code;
    }

    String getManifestPermission() {
        return manifestPermission;
    }

    PermissionCode getCode() {
        return code;
    }
}
