/*
 * Each constant carries a distinct int, which code() exposes only within this package.
 */
package com.zenveria.android.permission;

public enum PermissionCode {
    REQUEST_FINE_LOCATION(1),
    REQUEST_READ_PHONE_STATE(2),
    REQUEST_WRITE_EXTERNAL_STORAGE(4);

    PermissionCode(int code) {
        this.code = code;
    }

    private final int code;

    int code() {
        return code;
    }
}
