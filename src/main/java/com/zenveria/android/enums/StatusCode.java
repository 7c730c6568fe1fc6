/*
 * Named status codes with numeric values; NO_USER_BINDING carries 310.
 */
package com.zenveria.android.enums;

public enum StatusCode {

    NO_USER_BINDING(310);

    int code;

    StatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
