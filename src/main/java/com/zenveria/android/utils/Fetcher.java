/*
 * Contract for looking up a value by key, optionally with a Priority, and getting the outcome
 * through a future. Each outcome is a FetchingResult holding either a value or the exception
 * raised while fetching, and it is read by blocking get calls or by a listener.
 * ImmediateFetchingFuture wraps an outcome that is already known.
 */
package com.zenveria.android.utils;

import java.io.InterruptedIOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface Fetcher<K,V> {

    public interface FutureListener<V> {
        public void onFutureResult(final FetchingResult<V> result);
    }

    public static interface FetchingFuture<V> {

        public FetchingFuture<V> setListener(FutureListener<V> listener);
        public FetchingResult<V> get() throws InterruptedException, ExecutionException;
        public FetchingResult<V> get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException;
        public boolean cancel(boolean mayInterruptIfRunning);
        public boolean isCancelled();
        public boolean isDone();
    }

    public FetchingFuture<V> fetch(K id);
    public FetchingFuture<V> fetch(K id, Priority priority);

    /**
     * Always done and never cancellable, and get returns at once whether or not a timeout is
     * given.
     */
    static class ImmediateFetchingFuture<V> implements FetchingFuture<V> {
        private final  FetchingResult<V> result;

        public ImmediateFetchingFuture(final V value) {
            this.result = new FetchingResult<>(value);
        }

        public ImmediateFetchingFuture(final FetchingResult<V> result) {
            this.result = result;
        }

        @Override
        public FetchingResult<V> get() {
            return result;
        }

        @Override
        public FetchingResult<V> get(long l, TimeUnit timeUnit) {
            return result;
        }

        @Override
        public boolean cancel(boolean b) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        /**
         * Calls the listener at once on the calling thread, before returning, so any state it
         * needs must already be set up, and a null listener throws NullPointerException.
         */
        @Override
        public FetchingFuture<V> setListener(FutureListener<V> listener) {
            listener.onFutureResult(result);
            return this;
        }
    }

    /**
     * Each constructor sets one field, so a result holds a value or an exception, not both, though
     * the value itself may still be null.
     */
    public static class FetchingResult<V> {
        private V value;
        private Exception exception;

        protected FetchingResult(final V value) {
            this.value = value;
        }

        protected FetchingResult(final Exception exception) {
            this.exception = exception;
        }

        public V getValue() {
            return value;
        }

        /**
         * Method returns exception if it was thrown during fetching. Otherwise value is returned
         * @throws Exception
         * @return value
         */
        public V getValueOrThrow() throws Exception {
            if (exception != null) {
                throw exception;
            }
            return value;
        }

        public Exception getException() {
            return exception;
        }

        /**
         * Subclasses count too, so a SocketTimeoutException, being an InterruptedIOException,
         * reports true.
         */
        public boolean isInterrupted() {
            return exception instanceof InterruptedException || exception instanceof InterruptedIOException;
        }
    }
}
