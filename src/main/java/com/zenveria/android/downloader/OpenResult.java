/*
 * Bundles the outcome of opening a media item: an authenticated flag, the item and its entry,
 * together with the MediaManager passed in. Only mediaManager is final; the other three fields can
 * be reassigned after construction by code in this package.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;

class OpenResult {

    boolean authenticated;
    MediaItem item;
    MediaEntry entry;
    final MediaManager mediaManager;

    OpenResult(MediaManager mediaManager, boolean authenticated, MediaItem item, MediaEntry entry) {
        this.mediaManager = mediaManager;
        this.authenticated = authenticated;
        this.item = item;
        this.entry = entry;
    }
}
