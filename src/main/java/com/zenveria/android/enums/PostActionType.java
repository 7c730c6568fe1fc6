/*
 * Plain enum of post action kinds, carrying only names and ordinals.
 */
package com.zenveria.android.enums;

public enum PostActionType {

    COLLECTION, DOCUMENT, NAVIGATION, SEARCH
}
