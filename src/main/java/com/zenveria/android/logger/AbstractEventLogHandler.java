/*
 * Moves event logging off the caller's thread: handleEvent queues a call to the subclass's
 * writeEvent on a background executor.
 */
package com.zenveria.android.logger;

import com.zenveria.android.event.AbstractEvent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AbstractEventLogHandler<T extends AbstractEvent> {

    /**
     * Static, so one thread serves every handler subclass, and events are written one at a time in
     * the order they were submitted.
     */
    private static final Executor logExecutor = Executors.newSingleThreadExecutor();

    public void handleEvent(final T event) {

        logExecutor.execute(new Runnable() {
            @Override
            public void run() {
                writeEvent(event);
            }
        });

    }

    protected abstract void writeEvent(T event);
}
