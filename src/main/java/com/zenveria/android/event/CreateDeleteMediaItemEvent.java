/*
 * Event reporting that a media item was created or deleted; the boolean is true for creation and
 * false for deletion.
 */
package com.zenveria.android.event;

import com.zenveria.android.pieces.MediaItem;

public class CreateDeleteMediaItemEvent extends AbstractEvent {

    private final MediaItem mediaItem;
    private final boolean isCreated;


    public CreateDeleteMediaItemEvent(MediaItem mediaItem, boolean isCreated) {
        this.mediaItem = mediaItem;
        this.isCreated = isCreated;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public boolean isCreated() {
        return isCreated;
    }
}
