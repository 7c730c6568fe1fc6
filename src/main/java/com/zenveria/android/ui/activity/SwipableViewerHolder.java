/*
 * Shared constants: an int result code and two intent extra keys.
 */
package com.zenveria.android.ui.activity;

public interface SwipableViewerHolder {

    int VIEWER_RESULT = 1;

    String EXTRA_INVOCATION_CONTEXT = "invocationContext";
    String ITEM_EXTRA = "itemExtra";
}
