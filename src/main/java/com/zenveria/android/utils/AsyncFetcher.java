/*
 * Looks up a value for a key by trying an ordered list of sources until a ResultHandler accepts
 * one. Quick-cache sources at the front of the list can be tried synchronously on the caller's
 * thread; the rest of the work runs as a FetchingTask on one of two single-thread executors. Every
 * attempt is recorded in a ResultFuture, which forwards it to an optional ResultListener.
 * Completion goes to both the handler's onDone and the future's listener. Subclasses supply
 * fetchValue for one key and one source.
 */
package com.zenveria.android.utils;

import com.zenveria.android.logger.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * @param <K> Класс ключа
 * @param <V> Класс значения
 * @param <S> Класс источника (чем он является не важно, важно,
 *            чтобы он имплементировал {@link Source}
 */
public abstract  class AsyncFetcher<K, V, S extends AsyncFetcher.Source> {

    private static final Logger L = Logger.getLogger(AsyncFetcher.class);

    /**
     * Returns the shared handler that accepts the first result whose isNotNull() is true. The
     * unchecked cast works because that handler never relies on the key or value types.
     */
    @SuppressWarnings("unchecked")
    public static <K, V, S> ResultHandler<K, V, S> defaultHandler() {
        return (ResultHandler<K, V, S>)DefaultResultHandlerHolder.DEFAULT_HANDLER;
    }

    /**
     * Each executor has exactly one thread, so tasks on the same executor run one after another in
     * submission order. Priority fetches have their own thread and never queue behind ordinary
     * ones.
     */
    protected static final Executor executor = Executors.newFixedThreadPool(1, Utils.newThreadFactory("[Zenveria.asyncFetcher-{0}]"));
    protected static final Executor priorityExecutor = Executors.newFixedThreadPool(1, Utils.newThreadFactory("[Zenveria.priorityAsyncFetcher-{0}]"));

    public ResultFuture<V, S> fetch(K key, S ... sources) {
        return fetch(key, defaultHandler(), true, sources);
    }

    public ResultFuture<V, S> fetch(K key, ResultHandler<K, V, S> resultHandler, boolean asQuickCache, S... sources) {
        return fetch(key, resultHandler, asQuickCache, false, sources);
    }

    /**
     * По заданному ключу @key (см. {@link ImageKey} к примеру),
     * последовательно перебирая массив @sources (которые, к примеру,
     * являеются файлом, url ресурса или еще какими-нибудь источниками
     * изображения) получает соотвествующее этому ключу значение
     * (до первой удачной попытки)
     */
    public ResultFuture<V, S> fetch(K key, ResultHandler<K, V, S> resultHandler, boolean useQuickCache, boolean priority, S... sources) {
        if (sources == null || sources.length == 0)
            throw new IllegalArgumentException("sources");
        ResultFuture<V, S> future = new ResultFuture<>();
        if (useQuickCache) {
            // Runs the leading quick sources on this thread. Example: with [memory(quick),
            // disk(quick), network] and neither quick result accepted, this returns 2 and the
            // async path is taken. If disk's result is accepted, it returns -1 and the fetch
            // finishes here.
            int firstIndex = handleQuickSources(key, resultHandler, sources, future);
            if (firstIndex >= 0 && firstIndex < sources.length) {
                // запускаем задачу на выполнение
                handleSourcesAsync(key, resultHandler, sources, firstIndex, future, priority);
            } else {
                // удачно завершено или получен отказ или прервано
                resultHandler.onDone(key, future.getImmediateResult());
                // In this synchronous outcome (accepted, interrupted, or every source quick) no
                // task is wrapped. The future therefore reports isDone() true, and get() returns
                // this latest result without blocking.
                future.onDone(future.getImmediateResult());
            }
        } else {
            // запускаем задачу на выполнение всех источников
            handleSourcesAsync(key, resultHandler, sources, 0, future, priority);
        }
        return future;
    }

    /**
     * @return индекс с которого следует начать
     *         возвращает:
     *            -2    исключение типа {@link InterruptedException} (прервано)
     *            -1    handler.onResult вернул true
     *            >=0   индекс первого не быстрого источника, либо длина массива,
     *                  если все источники быстрые
     */
    private int handleQuickSources(K key, ResultHandler<K, V, S> handler, S[] sources, ResultFuture<V, S> future) {
        // Scans in array order and stops at the first non-quick source, so quick sources placed
        // after it are not tried here.
        for (int i = 0; i < sources.length; i++) {
            S source = sources[i];
            if (!source.isQuickCache()) {
                return i;
            } else {
                Result<V, S> result = fetchResult(key, source);
                future.setLatestResult(result);
                // The handler sees every result, accepted or not. An interrupted fetch ends the
                // scan even when the handler declined it.
                if (handler.onResult(key, result)) {
                    return -1;
                } else if (result.getException() instanceof InterruptedException) {
                    // прервано, т.к. связанный с результатом поток был прерван
                    return -2;
                }
            }
        }
        return sources.length;
    }

    /**
     * Priority fetches block the calling thread for up to 10 seconds waiting on the task. Ordinary
     * fetches return at once and finish on the background thread.
     */
    private void handleSourcesAsync(K key, ResultHandler<K, V, S> resultHandler, S[] sources, int index, ResultFuture<V, S> future, boolean priority) {
        FetchingTask task = new FetchingTask(key, sources, resultHandler, future);
        if (priority) {
            priorityExecutor.execute(task);
            try {
                task.get(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                L.e(e);
            } catch (ExecutionException e) {
                L.e(e);
            } catch (TimeoutException e) {
                // Cancelling with interruption also triggers FetchingTask.done, and with it the
                // onDone callbacks. After that, the handler gets a result for the first source
                // carrying the TimeoutException.
                task.cancel(true);
                resultHandler.onResult(key, new Result<>(sources[0], e));
            }
        } else {
            executor.execute(task);
        }
    }

    /**
     * Loads the value for one key from one source. Any exception becomes a failed Result in
     * fetchResult, and an InterruptedException stops further sources.
     */
    protected abstract V fetchValue(K key, S source) throws InterruptedException, Exception;

    /**
     * Runs only after fetchValue succeeds; if it throws, the attempt is reported as failed with
     * that exception.
     */
    protected void afterValueFetched(K key, S source, V result) {

    }

    protected final Result<V, S> fetchResult(K key, S source) {
        try {
            V value = fetchValue(key, source);
            afterValueFetched(key, source, value);
            return new Result<>(source, value);
        } catch (Exception e) {
            return new Result<>(source, e);
        }
    }

    /**
     * Future view of one fetch. While a FetchingTask is attached, cancel, isDone and get delegate
     * to it. Without a task (a synchronous finish, or after the task's done hook), the fetch
     * counts as done and get returns the latest recorded result.
     */
    public static class ResultFuture<V, S> implements Future<Result<V, S>> {

        private volatile Future<Result<V, S>> task;
        private volatile ResultListener<V, S> listener;

        /**
         * latestResult tracks the most recent kept attempt. bestResult is set only at completion
         * and tells late listeners that the fetch has finished.
         */
        private volatile Result<V, S> latestResult;
        private volatile Result<V, S> bestResult;

        private void setLatestResult(Result<V, S> latestResult) {
            ResultListener<V, S> listener;
            synchronized (this) {
                // setResultListener/onResult
                listener = this.listener;
                // A new result replaces the stored one when none is stored, when the new one's
                // isNotNull() is true, or when the stored one has an exception. So a result whose
                // isNotNull() is false never displaces a stored result without an exception. The
                // listener is still told about every attempt.
                if (this.latestResult == null ||
                        latestResult.isNotNull() || this.latestResult.getException() != null) {
                    this.latestResult = latestResult;
                }
            }
            if (listener != null) {
                listener.onResult(latestResult);
            }
        }

        private void onDone(Result<V, S> finalResult) {
            ResultListener<V, S> listener;
            synchronized (this) {
                // Because bestResult is written under the same lock that setResultListener uses, a
                // listener gets onDone exactly once: either here or by replay.
                this.bestResult = finalResult;

                // setResultListener/onDone
                listener = this.listener;
            }
            if (listener != null) {
                listener.onDone(finalResult);
            }
        }

        private void setWrappedFuture(Future<Result<V, S>> future) {
            this.task = future;
        }

        public Result<V, S> getImmediateResult() {
            return latestResult;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            Future<Result<V, S>> t = task;
            return t != null && t.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            Future<Result<V, S>> t = task;
            return t != null && t.isCancelled();
        }

        @Override
        public boolean isDone() {
            Future<Result<V, S>> t = task;
            return t == null || t.isDone();
        }

        @Override
        public Result<V, S> get() throws InterruptedException, ExecutionException {
            Future<Result<V, S>> t = task;
            return t != null ? t.get() : latestResult;
        }

        @Override
        public Result<V, S> get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            Future<Result<V, S>> t = task;
            return t != null ? t.get(timeout, unit) : latestResult;
        }

        /** @return получает значение результата или null, если таковое отсутствует */

        public V getResultValue() {
            // Blocks without a timeout until the fetch ends, and turns any failure or missing
            // result into null.
            V result = null;
            try {
                Result<V, S> r = get();
                if (r != null) {
                    result = r.getValue();
                }
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * Replaces the listener and replays state. A finished fetch gets onResult and then onDone
         * with the final result; an unfinished one gets onResult with the latest result, if there
         * is one. Passing null just detaches the listener. Returns this for chaining.
         */
        public ResultFuture<V, S> setResultListener(ResultListener<V, S> listener) {
            Result<V, S> result = null;
            boolean done = false;
            synchronized (this) {
                // синхронизируем для:
                // setResultListener/onDone
                // setResultListener/onResult
                this.listener = listener;
                if (listener != null) {
                    if (bestResult != null) {
                        result = bestResult;
                        done = true;
                    } else if (latestResult != null) {
                        result = latestResult;
                    }
                }
            }
            // вышли за пределы синхронизации
            if (result != null) {
                // The replay runs outside the lock and may overlap with a worker thread delivering
                // a newer result.
                listener.onResult(result);
                if (done) {
                    listener.onDone(result);
                }
            }
            return this;
        }
    }

    /**
     * Walks the sources on an executor thread and reports completion through the done hook,
     * whether the task ends normally, by exception or by cancellation.
     */
    private class FetchingTask extends FutureTask<Result<V, S>> {

        private final K key;
        private final ResultHandler<K, V, S> resultHandler;
        private final ResultFuture<V, S> resultFuture;

        public FetchingTask(final K key, final S[] sources,
                            final ResultHandler<K, V, S> resultHandler, final ResultFuture<V, S> resultFuture) {
            super(new Callable<Result<V, S>>() {

                @Override
                public Result<V, S> call() throws Exception {
                    Result<V, S> result = null;
                    // Stops at the first accepted result or at an interrupted attempt; otherwise
                    // it moves to the next source and finally returns the last attempt.
                    for (S source : sources) {
                        result = fetchResult(key, source);
                        resultFuture.setLatestResult(result);
                        if (resultHandler.onResult(key, result)) {
                            return result;
                        } else if (result.getException() instanceof InterruptedException) {
                            // Прервано, т.к. связанный с результатом поток был прерван.
                            // Иначе результат считается отрицательным и мы продолжаем
                            // обработку источников.
                            break;
                        }
                    }
                    return result;
                }
            });
            this.key = key;
            this.resultHandler = resultHandler;
            this.resultFuture = resultFuture;
            // Attaching itself at construction lets the ResultFuture cancel or wait on the task
            // even before an executor starts it.
            resultFuture.setWrappedFuture(this);
        }

        @Override
        protected void done() {
            Result<V, S> result = resultFuture.getImmediateResult();
            resultHandler.onDone(key, result);
            resultFuture.onDone(result);
            resultFuture.setWrappedFuture(null);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            L.getLogger().e("FetchingTask.cancel()");
            return super.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * A source answering true is fetched on the caller's thread when quick-cache handling is
     * requested and it comes before every non-quick source.
     */
    public interface Source {
        boolean isQuickCache();
    }

    /**
     * onResult is called on the caller's thread for synchronous quick sources and on an executor
     * thread for the rest.
     */
    public abstract static class ResultHandler<K, V, S> {

        /**
         * @return Если true, то это означает,
         *         что получение результата дальнейшим источникам производиться не
         *         следует. А если false, то это просто означает, что результат мы
         *         взяли, но еще можем поискать лучшего претендента.
         */
        protected abstract boolean onResult(K key, Result<V, S> result);

        /**
         * Вызывается тогда, когда обработка результата окончательно завершена -
         * либо, достигли нужного нам результата, либо получили отказ (см. {@link #onResult(Object, Result)}},
         * по каким-то причинам перестали искать другие возможные результаты.
         */
        protected void onDone(K key, Result<V, S> finalResult) {
        }
    }

    /**
     * The holder class creates the shared default handler on the first call to defaultHandler.
     */
    private static class DefaultResultHandlerHolder {
        static final ResultHandler<?, ?, ?> DEFAULT_HANDLER = new ResultHandler<Object, Object, Object>() {
            protected boolean onResult(Object key, Result<Object, Object> result) {
                return result.isNotNull();
            };

            @Override
            protected void onDone(Object key, Result<Object, Object> finalResult) {
            }
        };
    }

    /**
     * onResult fires for each attempt and onDone once with the final result. They may run on the
     * caller's thread, an executor thread, or the thread calling setResultListener.
     */
    public interface ResultListener<V, S> {
        void onResult(Result<V, S> result);
        void onDone(Result<V, S> finalResult);
    }
}
