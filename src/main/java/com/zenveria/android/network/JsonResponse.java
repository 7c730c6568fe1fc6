package com.zenveria.android.network;

/**
 * Envelope of a JSON answer of the server API ({@code formatType=json}); the payload is in {@link #response}.
 *
 * @param <T> type of the payload
 */
public class JsonResponse<T> {

    /**
     * The field has no initial value, so it is null until set.
     */
    public T response;
}
