/*
 * Immutable record pairing a key/value with a NotSynchronizedStatus and a ContextId. create gives
 * new records id 0, while createFromDBEntry keeps the id it is given.
 */
package com.zenveria.android.pieces;

import android.util.Pair;

import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.model.ContextId;

public class NotSynchronizedInteractiveData {
    private final Pair<String, String> keyValue;
    private final NotSynchronizedStatus status;
    private final ContextId contextId;
    /**
     * 0 for records built by create; otherwise the value passed to createFromDBEntry.
     */
    private final int id;
    public static NotSynchronizedInteractiveData create(Pair<String, String> keyValue
            , NotSynchronizedStatus status, ContextId contextId) {
        return new NotSynchronizedInteractiveData(keyValue, status, contextId, 0);
    }
    public static NotSynchronizedInteractiveData createFromDBEntry(Pair<String, String> keyValue
            , NotSynchronizedStatus status, ContextId contextId, int id) {
        return new NotSynchronizedInteractiveData(keyValue, status, contextId, id);
    }
    /**
     * Private, so records come only from the two factories.
     */
    private NotSynchronizedInteractiveData(Pair<String, String> keyValue
            , NotSynchronizedStatus status, ContextId contextId, int id) {
        this.keyValue = keyValue;
        this.status = status;
        this.contextId = contextId;
        this.id = id;
    }
    public NotSynchronizedStatus getStatus() {
        return this.status;
    }
    public int getId() {
        return this.id;
    }
    public Pair<String, String> getKeyValue() {
        return this.keyValue;
    }
    public ContextId getContextId() {
        return this.contextId;
    }
}
