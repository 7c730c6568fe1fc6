/*
 * Records each media launch as one log row in the database. writeEvent, the hook of the base event
 * handler, first looks up the stored media entry for the launched item. It then builds a record
 * with the time, title, a fixed "view" event, user, slug, URL, storage container, saved bookmark
 * position, and whether the launch came from the downloader. The record is inserted through the
 * database manager, which is injected in the constructor along with the media manager.
 */
package com.zenveria.android.logger;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.event.MediaItemLaunchEvent;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;

import javax.inject.Inject;

public class MediaLaunchEventLogHandler extends AbstractEventLogHandler<MediaItemLaunchEvent> {
    private static final Logger L = Logger.getLogger(MediaLaunchEventLogHandler.class);

    private static final String VIEW_EVENT = "view";

    public MediaLaunchEventLogHandler() {
        Zenveria.getComponent().inject(this);
    }

    @Inject transient IDatabaseManager databaseManager;
    @Inject transient BaseMediaManager mediaManager;

    @Override
    protected void writeEvent(MediaItemLaunchEvent event) {
        MediaItem mediaItem = event.getMediaItem();
        // Storage type and bookmark come from this entry, keyed by the item's ItemId, rather than
        // from the launched item itself.
        final MediaEntry mediaState = mediaManager.getMediaEntry(ItemId.of(mediaItem));
        final String log = new InfoLogBuilder()
                .addTime()
                .addRecord("title", mediaItem.getTitle())
                .addRecord("event", VIEW_EVENT)
                .addRecord("user", mediaItem.getUser())
                .addRecord("slug", mediaItem.slug)
                .addRecord("url", mediaItem.getUrl())
                .addRecord("container", mediaState.getStoreType().name())
                .addRecord("position", String.valueOf(mediaState.getBookmark()))
                .addRecord("fromDownloader", String.valueOf(event.isFromDownloader()))
                .build();
        L.d(log);
        databaseManager.insertLoggerMessage(log);
    }
}
