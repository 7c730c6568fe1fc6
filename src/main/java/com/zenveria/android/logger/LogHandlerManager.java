/*
 * Routes Otto bus events to one log handler per event type. Otto picks each @Subscribe method by
 * its parameter's event class, and the method forwards the event to its handler's handleEvent.
 * That call queues the write on the shared background thread, so the posting thread does not wait
 * for the log to be written. All five handlers are built along with this manager, so the
 * downloader handler registers its connectivity receiver at that point.
 */
package com.zenveria.android.logger;

import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.event.MediaItemLaunchEvent;
import com.zenveria.android.event.MediaItemRemoveEvent;
import com.zenveria.android.event.PostActionEvent;
import com.squareup.otto.Subscribe;

public class LogHandlerManager {

    /**
     * The handlers shown here inject their dependencies in their constructors, so the component
     * must be ready before this manager is created.
     */
    private final DownloaderEventLogHandler downloaderEventLogHandler = new DownloaderEventLogHandler();
    private final MediaLaunchEventLogHandler mediaLaunchEventLogHandler = new MediaLaunchEventLogHandler();
    private final RemoveItemEventLogHandler removeItemLogHandler = new RemoveItemEventLogHandler();
    private final ClearDownloaderEventLogHandler clearDownloaderEventLogHandler =
            new ClearDownloaderEventLogHandler();
    private final PostActionHandler postActionHandler = new PostActionHandler();

    @Subscribe
    public void onDownloadingEvent(DownloadingEvent event) {
        downloaderEventLogHandler.handleEvent(event);
    }

    @Subscribe
    public void onMediaLaunchEvent(MediaItemLaunchEvent event) {
        mediaLaunchEventLogHandler.handleEvent(event);
    }

    @Subscribe
    public void onRemoveItemEvent(MediaItemRemoveEvent event) {
        removeItemLogHandler.handleEvent(event);
    }

    @Subscribe
    public void onClearDownloaderEvent(ClearDownloaderEvent event) {
        clearDownloaderEventLogHandler.handleEvent(event);
    }

    @Subscribe
    public void onPostActionEvent(PostActionEvent event) {
        postActionHandler.handleEvent(event);
    }

}
