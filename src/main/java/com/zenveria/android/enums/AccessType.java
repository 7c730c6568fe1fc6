/*
 * Lists three access kinds: public, password and permissions. It defines only the constants, with
 * no codes or parsing.
 */
package com.zenveria.android.enums;

public enum AccessType {
    PUBLIC,
    PASSWORD,
    PERMISSIONS,
}
