/*
 * Event listing media entries to remove; the varargs array is stored and returned as given, with
 * no copy.
 */
package com.zenveria.android.event;

import com.zenveria.android.pieces.MediaEntry;

public class MediaItemRemoveEvent extends AbstractEvent {

    private final MediaEntry[] mediaEntry;

    public MediaItemRemoveEvent(MediaEntry... mediaEntry) {
        this.mediaEntry = mediaEntry;
    }

    public MediaEntry[] getMediaEntry() {
        return mediaEntry;
    }
}
