/*
 * Callback that receives the media item picked from a collection.
 */
package com.zenveria.android.ui.listener;

import com.zenveria.android.pieces.MediaItem;

public interface SelectCollectionItemListener {
    void onSelectCollectionItem(MediaItem item);
}
