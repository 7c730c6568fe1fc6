/*
 * Wraps a Runnable with a long priority, defaulting to 0, so sorted collections can order tasks;
 * compareTo puts larger values first, e.g. 5 before 2 since Long.compare(2, 5) is negative.
 */
package com.zenveria.android.utils;

public class PrioritizedRunnable implements Runnable, Comparable<PrioritizedRunnable> {
    private final Runnable runnable;
    private final long priority;

    public PrioritizedRunnable(Runnable r, long priority) {
        this.runnable = r;
        this.priority = priority;
    }

    public PrioritizedRunnable(Runnable r) {
        this.runnable = r;
        this.priority = 0;
    }

    @Override
    public void run() {
        runnable.run();
    }

    @Override
    public int compareTo(PrioritizedRunnable another) {
        // Higher priority sorts first
        return Long.compare(another.priority, this.priority);
    }
}
