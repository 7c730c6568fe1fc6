/*
 * Logs each post action as one database row. writeEvent builds a record with the time, the
 * action's text and one extra key/value pair taken from the event, then inserts it through the
 * injected database manager.
 */
package com.zenveria.android.logger;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.event.PostActionEvent;

import javax.inject.Inject;

public class PostActionHandler extends AbstractEventLogHandler<PostActionEvent> {
    private static final Logger L = Logger.getLogger(PostActionHandler.class);

    public PostActionHandler() {
        Zenveria.getComponent().inject(this);
    }

    @Inject transient IDatabaseManager databaseManager;

    @Override
    protected void writeEvent(PostActionEvent event) {
        final String log = new InfoLogBuilder()
                .addTime()
                .addRecord("action", event.getAction().toString())
                .addRecord(event.getValue().first, event.getValue().second)
                .build();
        L.d(log);
        databaseManager.insertLoggerMessage(log);
    }
}
