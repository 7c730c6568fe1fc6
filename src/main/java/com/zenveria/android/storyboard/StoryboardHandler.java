/*
 * Downloads a storyboard description, fetches each sprite sheet it lists, cuts every sheet into
 * tiles and writes each tile as a PNG into the secure media store under "<slug>/frames/<number>".
 * When the tile count matches the expected total, it writes a check file whose presence later
 * marks the storyboard as complete. Loads run on the calling thread, and loadingItems lets other
 * threads find a load already running for the same item and either skip it or wait for its result.
 * Readers use getFrameBitmap and getFrameRect, with decoded tiles meant to pass through a
 * byte-sized LRU cache.
 */
package com.zenveria.android.storyboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.exception.OfflineException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.Storyboard;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.parser.StoryboardParser;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.inject.Inject;

import okhttp3.Response;

/**
 * Handles low level Storyboard+ file access, parsing and storage.
 *
 * It's responsible for storyboard download, bitmap slices creation and recover from disk to cache.
 *
 */
public class StoryboardHandler {
    private static final Logger L = Logger.getLogger(StoryboardHandler.class);
    /**
     * Sits between the item slug and the tile number, so slug "abc" and tile 7 give
     * "abc/frames/7".
     */
    private static final String PART_SUFFIX = "/frames/";
    /**
     * Used only to derive the check file name from the item hash.
     */
    private static final int HASH_MULTIPLIER = 17;

    @Inject transient INetworkManager networkManager = null;
    @Inject transient IZenveria app = null;

    private final MediaStore mediaStore;
    /**
     * Sizes are counted in bytes through sizeOf, so trimming works against total bitmap memory
     * rather than entry count.
     */
    private final LruCache<String, Bitmap> framesCache = new LruCache<String, Bitmap>(1) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Holds loads that are in progress; it is a concurrent queue because several threads scan it,
     * add to it and remove from it.
     */
    private final ConcurrentLinkedQueue<StoryboardFuture> loadingItems = new ConcurrentLinkedQueue<>();

    /**
     * Injection has to run before the media store lookup, since app is still null until then.
     */
    public StoryboardHandler() {
        Zenveria.getComponent().inject(this);
        this.mediaStore = app.getMediaStore(MediaStoreType.SECURE_STORE);
    }

    /**
     * Evicts least recently used tiles until the total is at most one eighth of free heap, for
     * example 8 MB when 64 MB is free.
     */
    public void resizeCache() {
        framesCache.trimToSize((int) (Runtime.getRuntime().freeMemory() / 8));
    }

    /**
     * Fire-and-forget variant: it returns at once if the storyboard is stored or another thread is
     * already loading it, and otherwise loads on this thread and only logs a failure.
     */
    public void loadStoryboardOrSkip(final ItemId itemId, final String url) {
        if (isStoryboardExisted(itemId)) {
            return;
        }

        for (StoryboardFuture stbFuture: loadingItems) {
            if (stbFuture.hasItemId(itemId)) {
                return;
            }
        }

        final FutureTask<Boolean> futureTask = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return handleStoryboardUrl(url, itemId);
            }
        });
        final StoryboardFuture stbFuture = new StoryboardFuture(itemId, futureTask);
        loadingItems.add(stbFuture);
        // run executes the callable right here, so the following get returns without blocking; the
        // future exists so other threads that found this entry can wait on it.
        futureTask.run();
        try {
            stbFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            L.e(e);
        } finally {
            // Removing the entry lets a later call check the disk again and retry after a failed
            // load.
            loadingItems.remove(stbFuture);
        }
    }

    /**
     * Unlike loadStoryboardOrSkip, it joins a load already in progress and returns that result; if
     * waiting fails, it falls through and starts its own load.
     */
    private boolean loadStoryboard(final ItemId itemId, final String url) {
        if (isStoryboardExisted(itemId)) {
            return true;
        }

        for (StoryboardFuture stbFuture: loadingItems) {
            if (stbFuture.hasItemId(itemId)) {
                try {
                    return stbFuture.get();
                } catch (InterruptedException | ExecutionException e) {
                    L.e(e);
                }
            }
        }

        final FutureTask<Boolean> futureTask = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return handleStoryboardUrl(url, itemId);
            }
        });

        final StoryboardFuture stbFuture = new StoryboardFuture(itemId, futureTask);
        loadingItems.add(stbFuture);
        futureTask.run();
        try {
            return stbFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            L.e(e);
        } finally {
            loadingItems.remove(stbFuture);
        }

        return false;
    }

    public boolean loadStoryboard(final Episode episode) {
        final String url = episode.getStoryboardUrl();

        // A null or empty URL returns false without touching the store.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return loadStoryboard(episode.getItemId(), url);
    }

    private boolean handleStoryboardUrl(final String url, final ItemId itemId) {
        final Storyboard storyboard = retrieveStoryboard(url);

        // A failed fetch or parse yields null, and a storyboard with zero frames has nothing to
        // cut, so both return false.
        if (storyboard != null && storyboard.getFramesTotal() != 0) {
            return saveFrames(itemId, storyboard, mediaStore);
        }

        return false;
    }


    /**
     * Each Frame is one sprite sheet whose tiles are numbered consecutively from frame.getStart().
     * The outer count comes from getFramesX and the inner count from getFramesY.
     */
    private boolean saveFrames(final ItemId itemId, final Storyboard storyboard, final MediaStore mediaStore) {
        final String slug = itemId.getItemSlug();
        final String prefix = slug + PART_SUFFIX;
        final Rect rect = new Rect();

        for (Storyboard.Frame frame : storyboard.getFrames()) {

            Response response = null;
            try {
                response = networkManager.getImageResponseFromUrl(frame.getUrl());

                // The whole body is read into memory because the region decoder is built from a
                // byte array.
                final byte[] bytes = response.body().bytes();
                final BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(bytes, 0, bytes.length, false);

                int f = frame.getStart();

                final int w = storyboard.getFrameWidth();
                final int h = storyboard.getFrameHeight();

                rowFor:
                for (int y = 1; y <= storyboard.getFramesX(); y++) {
                    // Stops once the running number passes the total, so cells on the last sheet
                    // beyond the total are never decoded.
                    if (f > storyboard.getFramesTotal()) {
                        break;
                    }

                    colFor:
                    for (int x = 1; x <= storyboard.getFramesY(); x++) {
                        if (f > storyboard.getFramesTotal()) {
                            break rowFor;
                        }
                        // Cells are fixed size, for example w=160, h=90, x=2, y=3 gives the rect
                        // (160, 180, 320, 270).
                        rect.set(((x - 1) * w), (h * (y - 1)), (w * x), (h * y));
                        final Bitmap region = bitmapRegionDecoder.decodeRegion(rect, null);
                        OutputStream imgOutputStream = null;
                        try {
                            imgOutputStream = mediaStore.openMediaOutputStream(itemId, prefix + f, false);
                            region.compress(Bitmap.CompressFormat.PNG, 100, imgOutputStream);
                        } catch (IOException e) {
                            // A tile that fails to write is only logged and the loop moves on; the
                            // count check at the end catches the gap.
                            L.e(e);
                        } finally {
                            Utils.close(imgOutputStream);
                        }

                        f++;
                    }
                }
            } catch (OfflineException e) {
                L.e(e);
            } catch (IOException e) {
                L.e(e);
            } finally {
                Utils.close(response);
            }
        }

        final File[] frames = getStoryboardFiles(itemId);
        // Success means the number of files in the folder, without the check file, equals
        // getFramesTotal.
        boolean success = frames.length == storyboard.getFramesTotal();

        if (success) {
            //store check file
            OutputStream checkImgOutputStream = null;
            try {
                // The check file is written last, so isStoryboardExisted only reports true after
                // every tile was counted; its single byte is never read.
                checkImgOutputStream = mediaStore.openMediaOutputStream(itemId, prefix + getCheckFileName(itemId), true);
                checkImgOutputStream.write(0);
            } catch (IOException e) {
                L.e(e);
            } finally {
                Utils.close(checkImgOutputStream);
            }
        }

        return success;
    }

    private Storyboard retrieveStoryboard(final String url) {

        Response response = null;
        try {
            response = networkManager.openHttpConnection(url);

            final StoryboardParser parser = new StoryboardParser();
            // Parsing finishes before the finally block closes the response, because the return
            // value is computed first.
            return parser.parseMsbmStream(response.body().byteStream());

        } catch (IOException e) {
            // Network or parse failures are logged as warnings and turned into a null result.
            L.w(e);
        } finally {
            Utils.close(response);
        }

        return null;
    }

    public Bitmap getFrameBitmap(final ItemId itemId, final String frame) {
        final int idx = frame.indexOf('.');
        // The extension is dropped, so "12.jpg" and "12" both map to "<slug>/frames/12".
        final String fileName = itemId.getItemSlug() + PART_SUFFIX + (idx != -1 ? frame.substring(0, idx) : frame);

        final Bitmap result = framesCache.get(fileName);
        if (result != null) {
            return result;
        }

        InputStream inputStream = null;

        try {
            final MediaStore.MediaStoreItem msi = mediaStore.getMediaStoreItem(itemId, fileName);
            if (msi == null) {
                return null;
            }
            inputStream = msi.openContentInputStream(0);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four, which halves the memory each tile
            // takes.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (MediaNotAvailableException e) {
            L.e(e);
        } catch (IOException e) {
            L.e(e);
        } finally {
            Utils.close(inputStream);
            if (result != null) {
                framesCache.put(fileName, result);
            }
        }

        return null;
    }

    public void clearCache() {
        framesCache.evictAll();
    }

    /**
     * Reports the size of tile "1" as the size of every tile; inJustDecodeBounds reads only the
     * image header, so no pixels are allocated.
     */
    public Rect getFrameRect(final ItemId itemId) {
        final String fileName = itemId.getItemSlug() + PART_SUFFIX + "1";
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        try {
            final MediaStore.MediaStoreItem msi = mediaStore.getMediaStoreItem(itemId, fileName);
            if (msi == null) {
                return null;
            }
            inputStream = msi.openContentInputStream(0);
            BitmapFactory.decodeStream(inputStream, null, options);
            return new Rect(0, 0, options.outWidth, options.outHeight);
        } catch (MediaNotAvailableException e) {
            L.e(e);
        } catch (IOException e) {
            L.e(e);
        } finally {
            Utils.close(inputStream);
        }

        return null;
    }

    /**
     * Resolves the check file path only to find its parent folder, then lists every file there
     * except the check file; returns null if the folder is missing or the store is unavailable.
     */
    public File[] getStoryboardFiles(final ItemId itemId) {
        final String checkFileName = getCheckFileName(itemId);
        try {
            final File checkFile = mediaStore.getMediaFile(itemId, itemId.getItemSlug() + PART_SUFFIX + checkFileName, false);
            final File f = checkFile.getParentFile();
            if (f != null && f.isDirectory()) {
                return f.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // the store may name its files otherwise than the part (the secure store adds ".secure")
                        return !name.equals(checkFile.getName());
                    }
                });
            }
        } catch (MediaNotAvailableException e) {
        }
        return null;
    }

    public boolean isStoryboardExisted(final ItemId itemId) {
        final String fileName = itemId.getItemSlug() + PART_SUFFIX + getCheckFileName(itemId);
        try {
            final File file = mediaStore.getMediaFile(itemId, fileName, false);
            // A missing file or an I/O error both count as not stored.
            return file != null && file.exists();
        } catch (IOException e) {
        }

        return false;
    }

    /**
     * The service then calls loadStoryboardOrSkip on its worker thread, so this call never blocks
     * on the network.
     */
    public void startStoryboardCreationIfRequired(final Episode episode) {
        if (!TextUtils.isEmpty(episode.getStoryboardUrl())
                && !isStoryboardExisted(episode.getItemId())) {
            app.startService(StoryboardCreatorService.newStoryboardCreatorServiceIntent(app.getContext(), episode.getItemId(), episode.getStoryboardUrl()));
        }
    }

    private static String getCheckFileName(ItemId itemId) {
        // For a hashCode of 1000 this gives "17000"; a negative hash gives a leading minus, and
        // large values wrap in int arithmetic.
        return String.valueOf(itemId.hashCode() * HASH_MULTIPLIER);
    }

    /**
     * Pairs an item id with its load task so that threads scanning loadingItems can match by
     * ItemId.equals and wait for the result.
     */
    private static class StoryboardFuture {
        private final ItemId itemId;
        private final FutureTask<Boolean> future;

        StoryboardFuture(ItemId itemId, FutureTask<Boolean> future) {
            this.itemId = itemId;
            this.future = future;
        }

        boolean hasItemId(ItemId itemId) {
            return this.itemId.equals(itemId);
        }

        boolean get() throws InterruptedException, ExecutionException {
            return future.get();
        }
    }
}
