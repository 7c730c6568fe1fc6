/*
 * Logs items removed from the downloader as database rows. writeEvent walks the event's media
 * entries, skips null ones, resolves each entry to its media item through the media manager, and
 * passes both to log. log builds a record marked with type "action" and event
 * "remove_item_from_downloader" and inserts it. Title and URL come from the item, while user,
 * slug, container and bookmark position come from the entry.
 */
package com.zenveria.android.logger;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.event.MediaItemRemoveEvent;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;

import javax.inject.Inject;

public class RemoveItemEventLogHandler extends AbstractEventLogHandler<MediaItemRemoveEvent> {
    private static final Logger L = Logger.getLogger(RemoveItemEventLogHandler.class);

    private static final String ACTION = "action";
    private static final String REMOVE_ITEM = "remove_item_from_downloader";

    public RemoveItemEventLogHandler() {
        Zenveria.getComponent().inject(this);
    }

    @Inject transient IDatabaseManager databaseManager;
    @Inject transient BaseMediaManager mediaManager;

    @Override
    protected void writeEvent(MediaItemRemoveEvent event) {
        MediaItem mediaItem;
        for (MediaEntry mediaEntry : event.getMediaEntry()) {
            if (mediaEntry != null) {
                mediaItem = null;
                // mediaItem is reset to null on each pass, so a failed lookup is not masked by the
                // previous entry's item.
                try {
                    mediaItem = mediaManager.getMediaItem(mediaEntry.getItemId());
                } catch (final ItemNotFoundException ex) {
                    L.e(ex);
                }
                // A thrown ItemNotFoundException and a null result both end the whole method, so
                // no entry after the first unresolved one is logged. For three entries where the
                // second fails, only the first is written.
                if (mediaItem == null) {
                    return;
                }
                log(mediaItem, mediaEntry);
            }
        }
    }

    private void log(final MediaItem mediaItem, final MediaEntry mediaEntry) {
        final String log = new InfoLogBuilder()
                .addRecord("type", ACTION)
                .addRecord("title", mediaItem.getTitle())
                .addRecord("user", mediaEntry.user)
                .addTime()
                .addRecord("event", REMOVE_ITEM)
                .addRecord("slug", mediaEntry.slug)
                .addRecord("url", mediaItem.getUrl())
                .addRecord("container", mediaEntry.getStoreType().name())
                .addRecord("position", String.valueOf(mediaEntry.getBookmark()))
                .build();
        L.d(log);
        databaseManager.insertLoggerMessage(log);
    }
}
