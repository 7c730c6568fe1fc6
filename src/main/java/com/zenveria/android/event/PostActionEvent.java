/*
 * Event pairing a download-related action (downloading, downloaded or erased) with a pair of
 * strings; neither value is checked for null.
 */
package com.zenveria.android.event;

import android.util.Pair;

public class PostActionEvent extends AbstractEvent {

    private final Action action;
    private final Pair<String, String> value;

    public PostActionEvent(Action action, Pair<String, String> value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() {
        return action;
    }

    public Pair<String, String> getValue() {
        return value;
    }

    public enum Action {
        DOWNLOADING, DOWNLOADED, ERASED
    }
}
