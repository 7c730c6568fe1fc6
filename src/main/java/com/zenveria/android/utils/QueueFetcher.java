/*
 * Fetches values by key on a work executor, picking from a priority queue of requests. Each fetch
 * computes an order from the priority and a rising sequence number. If no request for the key is
 * pending, it adds one and schedules one runNext task. Otherwise it returns the existing request,
 * raising its order if the new one is higher and it is still queued. runNext polls the
 * highest-order request, runs fetchValue, drops the key from the pending map, and completes the
 * request. That wakes any get callers and passes the result to listeners on the callback executor.
 * Cancelling removes the request and completes it with an InterruptedException result.
 */
package com.zenveria.android.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Fetches values on a work executor, taking queued requests in order of priority
 * (for equal {@link Priority} the latest request first, background requests oldest first).
 * Requests for a key that is already queued share one future; listeners are called on the callback executor.
 *
 * @param <K> key class
 * @param <V> value class
 */
public abstract class QueueFetcher<K, V> implements Fetcher<K, V> {

    private final Executor workExecutor;
    private final Executor callbackExecutor;

    /**
     * Requests are ordered by Request.compareTo, so poll returns the highest order.
     */
    private final PriorityBlockingQueue<Request> queue = new PriorityBlockingQueue<>();
    /**
     * This maps each key to its queued or running request. Changes to it, and the related queue
     * updates in fetch and cancel, happen under this map's lock.
     */
    private final Map<K, Request> pending = new HashMap<>();
    private final AtomicLong seed = new AtomicLong();

    public QueueFetcher(Executor workExecutor, Executor callbackExecutor) {
        this.workExecutor = workExecutor;
        this.callbackExecutor = callbackExecutor;
    }

    /**
     * Fetches the value of the key; runs on the work executor.
     */
    protected abstract V fetchValue(K key) throws Exception;

    @Override
    public FetchingFuture<V> fetch(K key) {
        return fetch(key, Priority.NORMAL);
    }

    @Override
    public FetchingFuture<V> fetch(K key, Priority priority) {
        // Priority.toLong gets a new sequence number on each call, so two fetches never share a
        // seed value.
        final long order = priority.toLong(seed.incrementAndGet());
        final Request request;
        boolean added = false;
        synchronized (pending) {
            Request existing = pending.get(key);
            if (existing == null) {
                request = new Request(key, order);
                pending.put(key, request);
                queue.add(request);
                added = true;
            } else {
                request = existing;
                // The order changes only while the request is still in the queue. Removing it
                // first and adding it back lets the queue place it anew; changing the order in
                // place would leave it out of position.
                if (order > existing.order && queue.remove(existing)) {
                    existing.order = order;
                    queue.add(existing);
                }
            }
        }
        // Each new request schedules one runNext task. That task polls whatever is highest at the
        // time, not necessarily this request. Fetches merged into an existing request schedule
        // nothing, so the number of tasks matches the number of requests added.
        if (added) {
            workExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    runNext();
                }
            });
        }
        return request;
    }

    private void runNext() {
        final Request request = queue.poll();
        // The poll can come up empty when a cancel removed a request after its task was scheduled.
        if (request == null) {
            return;
        }
        // start fails if the request was cancelled or completed between being polled and being
        // run.
        if (!request.start()) {
            return;
        }
        FetchingResult<V> result;
        try {
            result = new FetchingResult<V>(fetchValue(request.key));
        } catch (Exception e) {
            result = new FetchingResult<V>(e);
        } finally {
            synchronized (pending) {
                // The identity check keeps a newer request for the same key from being removed.
                // One can exist if this request was cancelled and the key fetched again.
                if (pending.get(request.key) == request) {
                    pending.remove(request.key);
                }
            }
        }
        request.finish(result);
    }

    /**
     * A future shared by every fetch of one key. The result, listeners, cancelled flag and runner
     * are guarded by the request's own lock. The order field is volatile because the queue
     * compares it without that lock.
     */
    private class Request implements FetchingFuture<V>, Comparable<Request> {
        final K key;
        volatile long order;

        private final List<FutureListener<V>> listeners = new ArrayList<>(1);
        private FetchingResult<V> result;
        private boolean cancelled;
        private Thread runner;

        Request(K key, long order) {
            this.key = key;
            this.order = order;
        }

        @Override
        public int compareTo(Request another) {
            // higher order is taken first
            return Long.compare(another.order, order);
        }

        synchronized boolean start() {
            if (cancelled || result != null) {
                return false;
            }
            runner = Thread.currentThread();
            return true;
        }

        /**
         * Only the first result is kept, so the run finishing after a cancel is ignored. The
         * listeners are copied and cleared inside the lock and called outside it. That way
         * callbackExecutor, which may run them inline, never runs them under this lock.
         */
        void finish(FetchingResult<V> value) {
            List<FutureListener<V>> toCall;
            synchronized (this) {
                runner = null;
                if (result != null) {
                    return;
                }
                result = value;
                toCall = new ArrayList<>(listeners);
                listeners.clear();
                notifyAll();
            }
            for (FutureListener<V> listener : toCall) {
                deliver(listener, value);
            }
        }

        private void deliver(final FutureListener<V> listener, final FetchingResult<V> value) {
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onFutureResult(value);
                }
            });
        }

        @Override
        public FetchingFuture<V> setListener(FutureListener<V> listener) {
            FetchingResult<V> done;
            synchronized (this) {
                done = result;
                if (done == null) {
                    listeners.add(listener);
                }
            }
            if (done != null) {
                deliver(listener, done);
            }
            return this;
        }

        @Override
        public synchronized FetchingResult<V> get() throws InterruptedException, ExecutionException {
            while (result == null) {
                wait();
            }
            // A cancelled request does hold a result, but get reports the cancel with
            // CancellationException instead of returning that result.
            if (cancelled) {
                throw new CancellationException();
            }
            return result;
        }

        @Override
        public synchronized FetchingResult<V> get(long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
            // The loop measures time against a fixed deadline, so early wake-ups only shorten the
            // next wait. A timeout of zero or less throws TimeoutException unless the request is
            // already done.
            long deadline = System.nanoTime() + timeUnit.toNanos(timeout);
            while (result == null) {
                long left = deadline - System.nanoTime();
                if (left <= 0) {
                    throw new TimeoutException();
                }
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
            if (cancelled) {
                throw new CancellationException();
            }
            return result;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            synchronized (this) {
                if (result != null) {
                    return false;
                }
                cancelled = true;
                // The runner is set only between start and finish, so only a fetch in progress is
                // interrupted.
                if (mayInterruptIfRunning && runner != null) {
                    runner.interrupt();
                }
            }
            // The pending lock is taken after the request lock is released, never while holding
            // it.
            synchronized (pending) {
                queue.remove(this);
                if (pending.get(key) == this) {
                    pending.remove(key);
                }
            }
            finish(new FetchingResult<V>(new InterruptedException("cancelled")));
            return true;
        }

        @Override
        public synchronized boolean isCancelled() {
            return cancelled;
        }

        @Override
        public synchronized boolean isDone() {
            return result != null;
        }
    }
}
