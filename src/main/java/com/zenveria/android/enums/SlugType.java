/*
 * Three slug kinds as plain constants, with no codes or behaviour.
 */
package com.zenveria.android.enums;

public enum SlugType {
    SLUG_ITEM, SLUG_COLLECTION, SHARE_URL
}
