/*
 * Callback that receives the view and media item whose popup menu was clicked.
 */
package com.zenveria.android.ui.listener;

import android.view.View;

import com.zenveria.android.pieces.MediaItem;

public interface OpenCollectionItemPopupMenuListener {
    void onPopupMenuClicked(View view, MediaItem item);
}
