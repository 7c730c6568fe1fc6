/*
 * Event carrying a single updated count, which count() reads back.
 */
package com.zenveria.android.event;

public class CountUpdatedEvent extends AbstractEvent {

    private final int count;

    public CountUpdatedEvent(int count) {
        this.count = count;
    }

    public int count() {
        return count;
    }
}
