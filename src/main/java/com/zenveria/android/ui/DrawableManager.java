package com.zenveria.android.ui;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.MetricsProvider;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.ImageSource;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.store.ImageStore;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.store.ReliableImageStore;
import com.zenveria.android.store.ReliableImageStore_MembersInjector;
import com.zenveria.android.utils.AsyncFetcher;
import com.zenveria.android.utils.AsyncUtils;
import com.zenveria.android.utils.ImageKey;
import com.zenveria.android.utils.PrioritizedRunnable;
import com.zenveria.android.utils.Priority;
import com.zenveria.android.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

/**
 * Loads the images the screens show: thumbnails of items, channels and accounts, the content source
 * banner and background. Images are kept decoded in a memory cache and as (encrypted) files in the
 * image store; missing ones are downloaded unless the device is offline.
 * <p>
 * Loads run on a small pool in order of {@link Priority}. Requests made while a screen is marked
 * {@link #setCurrentlyVisible visible} wait while another screen is marked visible.
 */
public class DrawableManager {

    private static final Logger L = Logger.getLogger(DrawableManager.class);

    /** name of the content source banner under the images base URL, by orientation */
    private static final String BANNER_PORTRAIT = "banner_portrait.png";
    private static final String BANNER_LANDSCAPE = "banner_landscape.png";
    /** name of the content source background under the images base URL, by orientation */
    private static final String BACKGROUND_PORTRAIT = "background_portrait.png";
    private static final String BACKGROUND_LANDSCAPE = "background_landscape.png";

    private static final int LOADER_THREADS = 2;
    /** most space the stored images take; the oldest are removed beyond it */
    private static final int IMAGE_STORE_MAX_BYTES = 50 * 1024 * 1024;
    /** longest side of a bitmap decoded without a requested size */
    private static final int MAX_DECODED_SIDE = 2048;

    @Inject transient IZenveria app;
    @Inject transient SecretManager secretManager;
    @Inject transient BaseContentSourceManager contentSourceManager;
    @Inject transient IDatabaseManager databaseManager;
    @Inject transient MetricsProvider metricsProvider;
    @Inject transient INetworkManager networkManager;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final LruCache<ImageKey, Bitmap> memoryCache =
            new LruCache<ImageKey, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(ImageKey key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final ThreadPoolExecutor loader = new ThreadPoolExecutor(LOADER_THREADS, LOADER_THREADS,
            30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
            Utils.newThreadFactory("[Zenveria.imageLoader-{0}]"));
    private final AtomicLong requestSequence = new AtomicLong();

    private final Object visibilityLock = new Object();
    /** the screen marked visible; null when no screen is marked */
    private String currentlyVisible;
    /** loads put aside because they were requested for a screen that is no longer visible */
    private final List<LoadRequest> parkedRequests = new ArrayList<>();

    private final BackgroundFetcher backgroundFetcher = new BackgroundFetcher();

    private File imageStoreDirectory;
    private ImageStore imageStore;
    private volatile boolean injected;

    public DrawableManager() {
        loader.allowCoreThreadTimeOut(true);
    }

    /**
     * Dependencies are injected on first use: this manager is built while the component is being set up.
     */
    private void ensureInjected() {
        if (!injected) {
            synchronized (this) {
                if (!injected) {
                    Zenveria.getComponent().inject(this);
                    injected = true;
                }
            }
        }
    }

    /**
     * @return the store of downloaded images
     */
    public synchronized ImageStore getImageStore() {
        if (imageStore == null) {
            ensureInjected();
            imageStoreDirectory = new File(app.getCacheDir(), "images");
            ReliableImageStore store = new ReliableImageStore(imageStoreDirectory, IMAGE_STORE_MAX_BYTES);
            ReliableImageStore_MembersInjector.injectSecretManager(store, secretManager);
            imageStore = store;
        }
        return imageStore;
    }

    /**
     * @return the thumbnail shown while an image loads or when there is none
     */
    public static Drawable getDefautThumb() {
        Resources res = Zenveria.getInstance().getResources();
        return ResourcesCompat.getDrawable(res, R.drawable.defaultthumb, null);
    }

    /**
     * @param url  the image URL of an element
     * @param size the size the image is shown at
     * @return the URL to fetch the image of that size from. Elements have one image, which is
     * scaled when decoded, so every size shares one download; null if there is no image.
     */
    public static String getImageUrl(String url, int size) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        return trimmed.length() == 0 ? null : trimmed;
    }

    /**
     * Marks a screen as the one showing images, or none (null). Loads requested for another
     * screen wait until that screen or none is marked again.
     */
    public void setCurrentlyVisible(String tag) {
        List<LoadRequest> resumed = new ArrayList<>();
        synchronized (visibilityLock) {
            currentlyVisible = tag;
            for (int i = parkedRequests.size() - 1; i >= 0; i--) {
                LoadRequest request = parkedRequests.get(i);
                if (!request.isWaitingFor(tag)) {
                    parkedRequests.remove(i);
                    resumed.add(request);
                }
            }
        }
        for (LoadRequest request : resumed) {
            enqueue(request);
        }
    }

    /**
     * Shows the image of the URL in the view once it is loaded; the view shows the default
     * thumbnail meanwhile.
     *
     * @return false if there is no image to load
     */
    public boolean fetchDrawableOnThread(String url, int size, ImageView imageView, boolean animate) {
        String imageUrl = getImageUrl(url, size);
        if (imageUrl == null) {
            return false;
        }
        setImageAsync(imageView, getDefautThumb(), imageUrl, size, animate, Priority.HIGH);
        return true;
    }

    public void setImageAsync(ImageView imageView, int defaultImageId, String url, int size) {
        Drawable defaultDrawable = defaultImageId != 0
                ? ResourcesCompat.getDrawable(imageView.getResources(), defaultImageId, null) : null;
        setImageAsync(imageView, defaultDrawable, url, size);
    }

    /**
     * Shows the default drawable in the view, then the image of the URL once it is loaded.
     */
    public void setImageAsync(ImageView imageView, Drawable defaultDrawable, String url, int size) {
        setImageAsync(imageView, defaultDrawable, url, size, true, Priority.NORMAL);
    }

    private void setImageAsync(ImageView imageView, Drawable defaultDrawable, String url, int size,
                               boolean animate, Priority priority) {
        String imageUrl = getImageUrl(url, size);
        if (imageUrl == null) {
            Drawable old = imageView.getDrawable();
            if (old instanceof AsyncDrawable) {
                ((AsyncDrawable) old).cancel();
            }
            imageView.setImageDrawable(defaultDrawable);
            return;
        }
        ImageKey key = new ImageKey(imageUrl, size, size);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            Drawable old = imageView.getDrawable();
            if (old instanceof AsyncDrawable) {
                ((AsyncDrawable) old).cancel();
            }
            imageView.setImageDrawable(new AsyncUtils.MarkedBitmapDrawable(key, imageView.getResources(), cached));
            return;
        }
        LoadRequest request = new LoadRequest(key, priority, tagForRequest());
        AsyncUtils.setImageAsync(imageView, key, defaultDrawable, animate, request, handler);
        enqueue(request);
    }

    /**
     * Downloads the image into the image store unless it is stored already.
     *
     * @param wait     true to return once the image is stored (the download failure is thrown),
     *                 false to queue the download and return at once
     * @param priority the place of the download among the other image loads
     */
    public void preloadThumbImageIfNotExists(final String imageUrl, boolean wait, Priority priority) throws IOException {
        if (imageUrl == null) {
            return;
        }
        final ImageStore store = getImageStore();
        if (store.existsInCache(imageUrl)) {
            return;
        }
        FutureTask<Void> task = new FutureTask<>(() -> {
            if (!store.existsInCache(imageUrl)) {
                networkManager.downloadImage(imageUrl, store);
            }
            return null;
        });
        loader.execute(new PrioritizedRunnable(task, priority.toLong(requestSequence.incrementAndGet())));
        if (!wait) {
            return;
        }
        try {
            task.get();
        } catch (InterruptedException e) {
            task.cancel(true);
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw Utils.newIOException(cause);
        }
    }

    /**
     * Decodes an image file of a downloaded item, scaled down to about the target size
     * (0 for no limit) and scaled up by at most the given factor when it is smaller.
     */
    public Bitmap loadBitmapFromStore(MediaStore.MediaStoreItem item, int targetWidth, int targetHeight,
                                      int maxScaleIncrease) throws IOException {
        ensureInjected();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream boundsStream = item.openContentInputStream(0);
        try {
            BitmapFactory.decodeStream(boundsStream, null, bounds);
        } finally {
            Utils.close(boundsStream);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + item.getFile());
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, targetWidth, targetHeight);
        Bitmap bitmap;
        InputStream stream = item.openContentInputStream(0);
        try {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (OutOfMemoryError e) {
            app.clearMemory();
            throw Utils.newIOException(e);
        } finally {
            Utils.close(stream);
        }
        if (bitmap == null) {
            throw new IOException("Can't decode " + item.getFile());
        }
        return scaleUp(bitmap, targetWidth, targetHeight, maxScaleIncrease);
    }

    /**
     * Decodes an image file of a downloaded item at about the target size (0 for no limit).
     *
     * @return the bitmap, or null if it can't be read
     */
    public Bitmap loadBitmap(MediaStore.MediaStoreItem item, int targetWidth, int targetHeight) {
        try {
            return loadBitmapFromStore(item, targetWidth, targetHeight, 1);
        } catch (IOException e) {
            L.w(e);
            return null;
        }
    }

    /**
     * Loads the banner of the call's content source into the image view. If the call asks for
     * it, the banner view is made visible once there is an image.
     *
     * @return the running task
     */
    public AsyncTask<Void, Void, BannerResult> setBanner(final View bannerView, final ImageView bannerImageView,
                                                         final SetBannerCall call) {
        AsyncTask<Void, Void, BannerResult> task = new AsyncTask<Void, Void, BannerResult>() {
            @Override
            protected BannerResult doInBackground(Void... params) {
                Bitmap bitmap = null;
                try {
                    bitmap = loadContentSourceImage(call.getContentSourceSlug(),
                            call.isPortrait() ? BANNER_PORTRAIT : BANNER_LANDSCAPE, call.getWidth(), 0, true);
                } catch (IOException e) {
                    L.w(e);
                }
                return new BannerResult(call, bitmap);
            }

            @Override
            protected void onPostExecute(BannerResult result) {
                if (isCancelled() || result.getBitmap() == null) {
                    return;
                }
                bannerImageView.setImageBitmap(result.getBitmap());
                if (call.isVisibleAfter()) {
                    bannerView.setVisibility(View.VISIBLE);
                }
            }
        };
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the background image of the content source for the screen the resources describe.
     * The value of the result is null if the content source has none.
     */
    public AsyncFetcher.ResultFuture<Bitmap, ImageSource> getBackgroundImage(Resources res, String contentSourceSlug) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        boolean portrait = res.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        BackgroundKey key = new BackgroundKey(contentSourceSlug, portrait ? BACKGROUND_PORTRAIT : BACKGROUND_LANDSCAPE,
                metrics.widthPixels, metrics.heightPixels);
        return backgroundFetcher.fetch(key, ImageSource.CFN);
    }

    /**
     * Empties the memory cache and deletes the stored images.
     */
    public void clearImageCache() {
        memoryCache.evictAll();
        getImageStore();
        synchronized (this) {
            File[] files = imageStoreDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && !file.delete()) {
                        L.w("Can't delete %s", file);
                    }
                }
            }
        }
    }

    /**
     * Frees memory as much as the trim level of {@link ComponentCallbacks2} asks.
     */
    public void clearCache(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            memoryCache.evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            memoryCache.trimToSize(memoryCache.maxSize() / 2);
        } else {
            memoryCache.trimToSize(memoryCache.maxSize() * 3 / 4);
        }
    }

    private String tagForRequest() {
        synchronized (visibilityLock) {
            return currentlyVisible;
        }
    }

    private void enqueue(LoadRequest request) {
        loader.execute(new PrioritizedRunnable(request, request.priority.toLong(request.sequence)));
    }

    /**
     * @return true if the request was put aside because its screen is not the visible one
     */
    private boolean parkIfHidden(LoadRequest request) {
        synchronized (visibilityLock) {
            if (request.isWaitingFor(currentlyVisible)) {
                parkedRequests.add(request);
                return true;
            }
            return false;
        }
    }

    /**
     * Loads an image at the key's size: from memory, from the image store, else from the network.
     */
    private Bitmap loadImage(ImageKey key) throws IOException {
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        ImageStore store = getImageStore();
        String url = key.getImage();
        if (store.existsInCache(url)) {
            bitmap = store.loadBitmap(url, key.getWidth(), key.getHeight());
        }
        if (bitmap == null && !app.isOffline()) {
            bitmap = networkManager.downloadImage(url, key.getWidth(), key.getHeight(), store);
        }
        if (bitmap != null) {
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * Loads an image of the content source from its images base URL.
     *
     * @param useNetwork whether the image may be downloaded (if the build lets banners be updated)
     * @return the image, or null if the content source has no images base URL or the image is not available
     */
    private Bitmap loadContentSourceImage(String contentSourceSlug, String name, int width, int height,
                                          boolean useNetwork) throws IOException {
        String url = getContentSourceImageUrl(contentSourceSlug, name);
        if (url == null) {
            return null;
        }
        ImageKey key = new ImageKey(url, width, height);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        ImageStore store = getImageStore();
        if (store.existsInCache(url)) {
            bitmap = store.loadBitmap(url, width, height);
        }
        if (bitmap == null && useNetwork && Zenveria.updateBanners() && !app.isOffline()) {
            bitmap = networkManager.downloadImage(url, width, height, store);
        }
        if (bitmap != null) {
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    private String getContentSourceImageUrl(String contentSourceSlug, String name) {
        ensureInjected();
        if (contentSourceSlug == null) {
            return null;
        }
        DeviceSettings settings = databaseManager.getDeviceSettings(contentSourceSlug);
        String baseUrl = settings != null ? settings.getImagesBaseUrl() : null;
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }
        return baseUrl.endsWith("/") ? baseUrl + name : baseUrl + '/' + name;
    }

    private static int sampleSize(int imageWidth, int imageHeight, int targetWidth, int targetHeight) {
        int sampleSize = 1;
        if (targetWidth > 0 || targetHeight > 0) {
            sampleSize = Utils.calculateInSampleSize(imageWidth, imageHeight,
                    targetWidth > 0 ? targetWidth : imageWidth,
                    targetHeight > 0 ? targetHeight : imageHeight, false);
        }
        while (Math.max(imageWidth, imageHeight) / sampleSize > MAX_DECODED_SIDE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Bitmap scaleUp(Bitmap bitmap, int targetWidth, int targetHeight, int maxScaleIncrease) {
        if (maxScaleIncrease <= 1 || (targetWidth <= 0 && targetHeight <= 0)) {
            return bitmap;
        }
        float scale = Float.MAX_VALUE;
        if (targetWidth > 0) {
            scale = Math.min(scale, (float) targetWidth / bitmap.getWidth());
        }
        if (targetHeight > 0) {
            scale = Math.min(scale, (float) targetHeight / bitmap.getHeight());
        }
        scale = Math.min(scale, maxScaleIncrease);
        if (scale <= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * One image load for a view: runs on the loader pool and hands the bitmap to the drawable waiting for it.
     */
    private class LoadRequest implements Runnable, AsyncUtils.Worker<Bitmap> {
        final ImageKey key;
        final Priority priority;
        final long sequence = requestSequence.incrementAndGet();
        /** the screen that was visible when the load was requested */
        private final String tag;

        private AsyncUtils.WorkerListener<Bitmap> listener;
        private Bitmap result;
        private boolean done;
        private volatile boolean cancelled;

        LoadRequest(ImageKey key, Priority priority, String tag) {
            this.key = key;
            this.priority = priority;
            this.tag = tag;
        }

        /**
         * @return whether the request must wait while the given screen is the visible one
         */
        boolean isWaitingFor(String visible) {
            return tag != null && visible != null && !tag.equals(visible);
        }

        @Override
        public void run() {
            if (cancelled || parkIfHidden(this)) {
                return;
            }
            Bitmap bitmap = null;
            try {
                bitmap = loadImage(key);
            } catch (IOException e) {
                L.d("Image %s not loaded: %s", key.getImage(), e);
            } catch (OutOfMemoryError e) {
                app.clearMemory();
            }
            AsyncUtils.WorkerListener<Bitmap> toCall;
            synchronized (this) {
                result = bitmap;
                done = true;
                toCall = listener;
            }
            if (toCall != null && !cancelled) {
                toCall.onResult(bitmap);
            }
        }

        @Override
        public void setListener(AsyncUtils.WorkerListener<Bitmap> listener) {
            Bitmap bitmap;
            synchronized (this) {
                this.listener = listener;
                if (!done) {
                    return;
                }
                bitmap = result;
            }
            listener.onResult(bitmap);
        }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (visibilityLock) {
                parkedRequests.remove(this);
            }
        }
    }

    /**
     * Key of a content source background: the content source, the image name and the screen size.
     */
    private static class BackgroundKey {
        final String contentSourceSlug;
        final String name;
        final int width;
        final int height;

        BackgroundKey(String contentSourceSlug, String name, int width, int height) {
            this.contentSourceSlug = contentSourceSlug;
            this.name = name;
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof BackgroundKey)) {
                return false;
            }
            BackgroundKey other = (BackgroundKey) o;
            return width == other.width && height == other.height && name.equals(other.name)
                    && Utils.equal(contentSourceSlug, other.contentSourceSlug);
        }

        @Override
        public int hashCode() {
            int result = contentSourceSlug != null ? contentSourceSlug.hashCode() : 0;
            result = 31 * result + name.hashCode();
            result = 31 * result + width;
            return 31 * result + height;
        }
    }

    /**
     * Fetches content source backgrounds from the memory cache, the image store or the network.
     */
    private class BackgroundFetcher extends AsyncFetcher<BackgroundKey, Bitmap, ImageSource> {
        private final LruCache<BackgroundKey, Bitmap> backgrounds = new LruCache<>(2);

        @Override
        protected Bitmap fetchValue(BackgroundKey key, ImageSource source) throws Exception {
            switch (source) {
                case CACHE:
                    return backgrounds.get(key);
                case FILESYSTEM:
                    return loadContentSourceImage(key.contentSourceSlug, key.name, key.width, key.height, false);
                case NETWORK:
                default:
                    return loadContentSourceImage(key.contentSourceSlug, key.name, key.width, key.height, true);
            }
        }

        @Override
        protected void afterValueFetched(BackgroundKey key, ImageSource source, Bitmap result) {
            if (result != null) {
                backgrounds.put(key, result);
            }
        }
    }

    /**
     * What a banner is loaded for: the content source (and user) of the screen, the banner width
     * and orientation, and whether the banner view is to be shown once the image is there.
     */
    public static class SetBannerCall {
        private final String contentSourceSlug;
        private final int width;
        private final boolean portrait;
        private final String userName;
        private boolean visibleAfter;

        public SetBannerCall(String contentSourceSlug, int width, boolean portrait, String userName) {
            this.contentSourceSlug = contentSourceSlug;
            this.width = width;
            this.portrait = portrait;
            this.userName = userName;
        }

        public String getUserName() {
            return userName;
        }

        public String getContentSourceSlug() {
            return contentSourceSlug;
        }

        public int getWidth() {
            return width;
        }

        public boolean isPortrait() {
            return portrait;
        }

        public boolean isVisibleAfter() {
            return visibleAfter;
        }

        public void setVisibleAfter(boolean visibleAfter) {
            this.visibleAfter = visibleAfter;
        }
    }

    /**
     * The banner a {@link SetBannerCall} produced; the bitmap is null if there is none.
     */
    public static class BannerResult {
        private final SetBannerCall call;
        private final Bitmap bitmap;

        BannerResult(SetBannerCall call, Bitmap bitmap) {
            this.call = call;
            this.bitmap = bitmap;
        }

        public SetBannerCall getCall() {
            return call;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
