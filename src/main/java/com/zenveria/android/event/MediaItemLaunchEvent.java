/*
 * Immutable event reporting that a media item was launched, flagged as a first launch or not and
 * as coming from the downloader or not.
 */
package com.zenveria.android.event;

import com.zenveria.android.pieces.MediaItem;

public class MediaItemLaunchEvent extends AbstractEvent {

    private final MediaItem mediaItem;
    private final boolean firstLaunch;
    private final boolean fromDownloader;

    public MediaItemLaunchEvent(MediaItem mediaItem, boolean firstLaunch, boolean fromDownloader) {
        this.mediaItem = mediaItem;
        this.firstLaunch = firstLaunch;
        this.fromDownloader = fromDownloader;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public boolean isFromDownloader() {
        return fromDownloader;
    }

    /**
     * fromDownloader is not included, so two events that differ only in that flag print the same
     * text.
     */
    @Override
    public String toString() {
        return "MediaItemLaunchEvent[" +
                "mediaItem=" + mediaItem +
                ",firstLaunch=" + firstLaunch +
                "]";
    }
}
