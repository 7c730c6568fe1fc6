/*
 * Immutable event pairing a context id with an authentication action; the private constructor
 * forces creation through the three factory methods, one for each Action value.
 */
package com.zenveria.android.event;

import com.zenveria.android.model.ContextId;

public class ContextAuthEvent extends AbstractEvent {

    /**
     * Each factory fixes the action, so callers pass only the context id.
     */
    public static ContextAuthEvent authenticated(ContextId contextId) {
        return new ContextAuthEvent(contextId, Action.AUTHENTICATED);
    }

    public static ContextAuthEvent enter(ContextId contextId) {
        return new ContextAuthEvent(contextId, Action.ENTER);
    }

    public static ContextAuthEvent exit(ContextId contextId) {
        return new ContextAuthEvent(contextId, Action.EXIT);
    }

    public enum Action {
        AUTHENTICATED, ENTER, EXIT
    }

    private final ContextId contextId;
    private final Action action;

    /**
     * Neither argument is checked, so a null contextId is stored and appears as "null" in
     * toString.
     */
    private ContextAuthEvent(ContextId contextId, Action action) {
        this.contextId = contextId;
        this.action = action;
    }

    public ContextId getContextId() {
        return contextId;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "ContextAuthEvent[" +
                "action=" + action +
                ",contextId=" + contextId +
                ']';
    }
}
