package com.zenveria.android.network;

/**
 * Result of a network request: the content, or the exception that prevented getting it.
 *
 * @param <T> type of the content
 */
public interface IResponse<T> {

    T getContent();

    T getContentOrThrow() throws Exception;

    Exception getException();

    boolean isNotModified();

    long getContentLength();
}
