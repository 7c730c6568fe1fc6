/*
 * Loads images into ImageViews asynchronously. setImageAsync puts a placeholder-wrapping
 * FetchingWorkerDrawable into the view and attaches a Worker. The worker's result is posted
 * through a Handler and shown only if that same drawable is still in the view. Shown bitmaps
 * become MarkedBitmapDrawables tagged with their ImageKey, and both drawable types answer key
 * comparisons through ImageKeysComparable. AsyncTaskWorker adapts AsyncTask to the Worker
 * interface.
 */
package com.zenveria.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.zenveria.android.ui.AsyncDrawable;

import java.lang.ref.WeakReference;

public class AsyncUtils {

    private AsyncUtils() {
    }

    /**
     * Осуществляет установку изображения, получаемого асинхронно
     */
    public static void setImageAsync(ImageView imageView,
                              ImageKey imageKey,
                              Drawable initialDrawable,
                              boolean animate,
                              Worker<Bitmap> imageWorker,
                              Handler handler) {
        Drawable oldDrawable = imageView.getDrawable();
        // Cancelling the earlier request keeps its result from landing on a view that now shows a
        // different image.
        if (oldDrawable instanceof FetchingWorkerDrawable) {
            ((AsyncDrawable)oldDrawable).cancel();
        }
        FetchingWorkerDrawable newDrawable = new FetchingWorkerDrawable(
                imageKey,
                initialDrawable,
                animate,
                handler);
        imageView.setImageDrawable(newDrawable);
        newDrawable.attachWorker(imageView, imageWorker);
    }

    private static class FetchingWorkerDrawable extends AsyncDrawable implements WorkerListener<Bitmap>, ImageKeysComparable {

        protected final boolean animate;

        protected static final int TRANSITION_SPEED = 150;

        /**
         * Held weakly so a pending load does not keep the view alive.
         */
        protected WeakReference<ImageView> imageViewReference;
        /**
         * Null means cancelled; volatile so that a cancel is seen by the posted runnable's check.
         */
        protected volatile Worker<Bitmap> worker;
        private final Handler handler;

        private final ImageKey imageKey;

        public FetchingWorkerDrawable(ImageKey imageKey, Drawable drawable, boolean animate,
                                      Handler handler) {
            super(drawable);
            this.animate = animate;
            this.handler = handler;
            this.imageKey = imageKey;
        }

        /**
         * worker is assigned before setListener because a worker that already has its result calls
         * onResult immediately, and onResult ignores results while worker is null.
         */
        public void attachWorker(ImageView imageView, Worker<Bitmap> imageWorker) {
            imageViewReference = new WeakReference<>(imageView);
            worker = imageWorker;
            worker.setListener(this);
        }

        /**
         * Отменяет загрузку
         */
        public void cancel() {
            // Отключаем worker и не даем ему получить результат
            if (worker != null) {
                worker.cancel();
                worker = null;
            }
        }

        /**
         * Принимает результат асинхронной загрузки
         */
        @Override
        public void onResult(final Bitmap result) {
            // Null bitmaps and results arriving after cancel are dropped.
            if (result == null || worker == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because cancel may happen between posting and running.
                    if (!isNotCancelled())
                        return;
                    ImageView imageView = imageViewReference.get();
                    if (imageView != null) {
                        // Only the drawable currently in the view may be replaced; if a newer
                        // setImageAsync call has put its own drawable there, this result is
                        // discarded.
                        Drawable imageViewDrawable = imageView.getDrawable();
                        // Обновляем только если в imageView находится этот же drawable
                        if (imageViewDrawable == FetchingWorkerDrawable.this) {
                            final MarkedBitmapDrawable bitmapDrawable = new MarkedBitmapDrawable(
                                    imageKey,
                                    imageView.getResources(),
                                    result);
                            if (animate) {
                                // Cross-fades from the placeholder to the bitmap over
                                // TRANSITION_SPEED, 150 milliseconds.
                                Drawable oldDrawable = ((FetchingWorkerDrawable)imageViewDrawable).getWrappedDrawable();
                                final TransitionDrawable transitionDrawable =
                                        new TransitionDrawable(
                                                new Drawable[] {
                                                        oldDrawable,
                                                        bitmapDrawable
                                                });
                                imageView.setImageDrawable(transitionDrawable);
                                transitionDrawable.setCrossFadeEnabled(true);
                                transitionDrawable.startTransition(TRANSITION_SPEED);

                                // After the fade, the TransitionDrawable is swapped for the plain
                                // bitmap drawable, unless something else was set in the meantime.
                                // The view then holds the key-tagged MarkedBitmapDrawable itself.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageView imageViewLocal = imageViewReference.get();
                                        if (imageViewLocal != null && imageViewLocal.getDrawable() == transitionDrawable) {
                                            imageViewLocal.setImageDrawable(bitmapDrawable);
                                        }
                                    }
                                }, TRANSITION_SPEED);
                            } else {
                                imageView.setImageDrawable(bitmapDrawable);
                            }
                        }
                    }
                }
            });
        }

        public boolean isNotCancelled() {
            return worker != null;
        }

        @Override
        public boolean isKeysEquals(ImageKey otherImageKey) {
            // A drawable without a key never matches any key.
            return imageKey != null && imageKey.equals(otherImageKey);
        }
    }

    /**
     * Bitmap drawable that remembers the ImageKey it was loaded for, so the image a view already
     * shows can be compared by key.
     */
    public static class MarkedBitmapDrawable extends BitmapDrawable implements ImageKeysComparable {

        private final ImageKey imageKey;

        public MarkedBitmapDrawable(
                ImageKey imageKey,
                Resources res, Bitmap bitmap) {
            super(res, bitmap);
            this.imageKey = imageKey;
        }

        @Override
        public boolean isKeysEquals(ImageKey otherImageKey) {
            return imageKey != null && imageKey.equals(otherImageKey);
        }
    }

    /**
     * Runs doInBackground() on AsyncTask's background thread and delivers the result in
     * onPostExecute on the main thread.
     */
    public abstract static class AsyncTaskWorker<R> extends AsyncTask<Void, Void, R> implements Worker<R> {

        private WorkerListener<R> listener;
        private R result;

        @Override
        protected final R doInBackground(Void... params) {
            return doInBackground();
        }

        protected abstract R doInBackground();

        @Override
        protected void onPostExecute(R r) {
            // The result is kept so a listener attached later still receives it.
            result = r;
            if (listener != null) {
                listener.onResult(r);
            }
        }

        @Override
        public void setListener(WorkerListener<R> listener) {
            // If a result is already present, the new listener is called at once and not stored. A
            // null result counts as absent, so in that case the listener is stored instead.
            if (result != null) {
                listener.onResult(result);
            } else {
                this.listener = listener;
            }
        }

        @Override
        public void cancel() {
            // cancel(true) interrupts the background work; AsyncTask then skips onPostExecute, so
            // the listener is never called.
            cancel(true);
        }
    }

    public interface ImageKeysComparable {
        boolean isKeysEquals(ImageKey otherImageKey);
    }

    public interface Worker<T> {
        void setListener(WorkerListener<T> listener);
        void cancel();
    }

    public interface WorkerListener<T> {
        void onResult(T result);
    }
}
