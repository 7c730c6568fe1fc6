/*
 * An Executor that runs tasks on the main thread through one shared Handler bound to the main
 * looper. Tasks submitted from the main thread run at once; tasks from other threads are queued.
 */
package com.zenveria.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executes the tasks on the main (UI) thread.
 */
public final class MainThreadExecutor implements Executor {

    /**
     * The field is volatile so the double-checked creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile MainThreadExecutor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    public static MainThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (MainThreadExecutor.class) {
                if (instance == null) {
                    instance = new MainThreadExecutor();
                }
            }
        }
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        // When called on the main thread, the task runs inline, so it can run ahead of tasks
        // posted earlier that are still waiting in the queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            handler.post(command);
        }
    }
}
