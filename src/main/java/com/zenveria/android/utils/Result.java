package com.zenveria.android.utils;

/**
 * The outcome of fetching a value from one source of an {@link AsyncFetcher}: either the value
 * (possibly null) or the exception the source failed with.
 *
 * @param <V> class of the value
 * @param <S> class of the source
 */
public class Result<V, S> {

    private final S source;
    private final V value;
    private final Exception exception;

    public Result(S source, V value) {
        this.source = source;
        this.value = value;
        this.exception = null;
    }

    public Result(S source, Exception exception) {
        this.source = source;
        this.value = null;
        this.exception = exception;
    }

    public V getValue() {
        return value;
    }

    /**
     * @return the value, or throws the exception the source failed with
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
     * @return true if the source gave a value
     */
    public boolean isNotNull() {
        return value != null;
    }

    @Override
    public String toString() {
        return "Result[source=" + source + ",value=" + value + ",exception=" + exception + "]";
    }
}
