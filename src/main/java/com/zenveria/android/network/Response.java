/*
 * Wraps the outcome of a network call as one of five immutable variants: a value with its content
 * length, an error carrying an exception, and shared singletons for not-modified, null-value and
 * empty-list results. Callers build them only through the static factories and read them through
 * getContent, getContentOrThrow, getException and isNotModified. getContentOrThrow is the one
 * accessor that rethrows a stored exception. The singletons are typed as Object or List<?> and
 * cast to the caller's T, which the class-level unchecked suppression covers.
 */
package com.zenveria.android.network;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class Response<T> implements IResponse<T> {

    public static <T> Response<T> of(T value, long contentLength) {
        return new ValueResponse<>(value, contentLength);
    }

    /**
     * Chosen over the single-value overload whenever the argument is a List. A non-null list is
     * wrapped in Collections.unmodifiableList, a read-only view: callers cannot modify it through
     * the response, but changes to the source list still show through. A null list yields the
     * EmptyList singleton, whose content length is the default -1 rather than contentLength.
     */
    public static <T> Response<List<T>> of(List<? extends T> value, long contentLength) {
        if (value != null) {
            return new ValueResponse<>(Collections.unmodifiableList(value), contentLength);
        } else {
            return Response.emptyList();
        }
    }

    public static <T> Response<T> error(Exception exception) {
        return new ErrorResponse<>(exception);
    }

    /**
     * Returns one shared instance for every T; the cast causes no ClassCastException at run time
     * because that instance returns only null content, which fits any T.
     */
    public static <T> Response<T> notModified() {
        return (Response<T>) NotModifiedResponse.INSTANCE;
    }

    public static <T> Response<T> nullValue() {
        return (Response<T>) NullValueResponse.INSTANCE;
    }

    public static <T extends List<?>> Response<T> emptyList() {
        // The intermediate raw Response cast is needed because Response<List<?>> cannot be cast
        // straight to Response<T>; the instance returns Collections.emptyList(), an immutable
        // list.
        return (Response<T>) (Response) EmptyListResponse.INSTANCE;
    }

    private static class ValueResponse<T> extends Response<T> {
        private final T value;
        private final long contentLenght;

        public ValueResponse(T value, long contentLength) {
            this.value = value;
            this.contentLenght = contentLength;
        }

        @Override
        public T getContent() {
            return value;
        }

        @Override
        public long getContentLength() {
            return contentLenght;
        }

        @Override
        public T getContentOrThrow() throws Exception {
            return value;
        }

        @Override
        public String toString() {
            return "Response[value=" + value + "]";
        }

        @Override
        public Exception getException() {
            return null;
        }

        @Override
        public boolean isNotModified() {
            return false;
        }
    }

    private static class ErrorResponse<T> extends Response<T> {
        private final Exception exception;

        public ErrorResponse(Exception exception) {
            this.exception = exception;
        }

        @Override
        public T getContent() {
            return null;
        }

        @Override
        public T getContentOrThrow() throws Exception {
            // Throws the same exception object that was given to error(), so its original stack
            // trace is kept rather than one pointing here.
            throw exception;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public String toString() {
            return "Response[error=" + exception + "]";
        }

        @Override
        public boolean isNotModified() {
            return false;
        }
    }

    public abstract T getContent();

    public abstract T getContentOrThrow() throws Exception;

    public abstract Exception getException();

    public abstract boolean isNotModified();

    /**
     * Default for every variant except ValueResponse, which returns the length passed to its
     * factory; -1 therefore marks a response with no known length.
     */
    public long getContentLength() {
        return -1;
    }

    private static class NotModifiedResponse extends Response<Object> {
        private static final NotModifiedResponse INSTANCE = new NotModifiedResponse();

        @Override
        public Object getContent() {
            return null;
        }

        @Override
        public Object getContentOrThrow() throws Exception {
            return null;
        }

        @Override
        public Exception getException() {
            return null;
        }

        @Override
        public boolean isNotModified() {
            return true;
        }

        @Override
        public String toString() {
            return "NotModified";
        }
    }

    private static class NullValueResponse extends Response<Object> {
        private static final NullValueResponse INSTANCE = new NullValueResponse();

        @Override
        public Object getContent() {
            return null;
        }

        @Override
        public Object getContentOrThrow() throws Exception {
            return null;
        }

        @Override
        public Exception getException() {
            return null;
        }

        @Override
        public boolean isNotModified() {
            return false;
        }

        @Override
        public String toString() {
            return "NullValue";
        }
    }

    private static class EmptyListResponse extends Response<List<?>> {
        private static final EmptyListResponse INSTANCE = new EmptyListResponse();

        @Override
        public List<?> getContent() {
            return Collections.emptyList();
        }

        @Override
        public List<?> getContentOrThrow() throws Exception {
            return Collections.emptyList();
        }

        @Override
        public Exception getException() {
            return null;
        }

        @Override
        public boolean isNotModified() {
            return false;
        }

        @Override
        public String toString() {
            return "EmptyList";
        }
    }
}
