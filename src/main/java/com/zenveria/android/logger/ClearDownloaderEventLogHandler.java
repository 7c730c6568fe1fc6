/*
 * Logs a clear-downloader event for the last active user. writeEvent runs on the shared logging
 * thread and builds a line with user, time, type and the event tag. It prints the line at debug
 * level and then stores it through the database manager.
 */
package com.zenveria.android.logger;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ContextId;

import javax.inject.Inject;

public class ClearDownloaderEventLogHandler extends AbstractEventLogHandler<ClearDownloaderEvent> {
    private static final Logger L = Logger.getLogger(ClearDownloaderEventLogHandler.class);
    private static final String ACTION = "action";

    @Inject
    transient ISettingsManager settingsManager;
    @Inject
    transient IDatabaseManager databaseManager;

    public ClearDownloaderEventLogHandler() {
        // The component fills both managers here, before this handler can receive any event.
        Zenveria.getComponent().inject(this);
    }

    @Override
    protected void writeEvent(ClearDownloaderEvent event) {

        ContextId contextId = settingsManager.getLastActiveContextId();
        // With no last active context there is no user to attribute the event to, so nothing is
        // printed or stored.
        if(contextId == null) {
            return;
        }

        // The resulting line has the form " user=<id> time=<time> type=action event=<tag>",
        // starting with a space.
        InfoLogBuilder logBuilder = new InfoLogBuilder()
                .addRecord("user", contextId.getUserId())
                .addTime()
                .addRecord("type", ACTION)
                .addRecord("event", event.getTag());

        L.d(logBuilder.build());
        databaseManager.insertLoggerMessage(logBuilder.build());
    }
}
