package com.zenveria.android.store;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.Hasher;
import com.zenveria.android.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

import javax.inject.Inject;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stores images as files in the given cache directory, named by the hash of their URL.
 * When a maximum size is given, the least recently stored files are removed beyond it.
 */
public class FileImageStore implements ImageStore {

    private static final Logger L = Logger.getLogger(FileImageStore.class);

    private static final int BUFFER_SIZE = 16 * 1024;
    private static final int JPEG_QUALITY = 90;

    @Inject
    transient IZenveria app;

    @Inject
    transient DrawableManager drawableManager;

    private final File cacheDir;
    private final int maxSizeBytes;

    public FileImageStore(final File cacheDir) {
        this(cacheDir, 0);
    }

    /**
     * @param cacheDir     directory of the image files
     * @param maxSizeBytes maximal size of all files, 0 for no limit
     */
    public FileImageStore(final File cacheDir, final int maxSizeBytes) {
        Zenveria.getComponent().inject(this);
        this.cacheDir = cacheDir;
        this.maxSizeBytes = maxSizeBytes;
    }

    /**
     * @param url      url of the image
     * @param sizeHint optional suffix distinguishing versions of the image
     * @return the name of the file of the image
     */
    protected String getFileName(final String url, final String sizeHint) {
        final StringBuilder fileName = new StringBuilder(64);
        Hasher.getHashFromString(url, fileName);
        if (sizeHint != null) {
            fileName.append('-').append(sizeHint);
        }
        return fileName.toString();
    }

    protected InputStream openFileInputStream(final File file) throws FileNotFoundException, IOException {
        return new FileInputStream(file);
    }

    protected OutputStream openFileOutputStream(final File file) throws FileNotFoundException, IOException {
        return new FileOutputStream(file);
    }

    private File getFile(final String url) {
        return new File(cacheDir, getFileName(url, null));
    }

    @Override
    public boolean existsInCache(final String url) {
        return url != null && getFile(url).isFile();
    }

    @Override
    public MetaData storeImage(final String url, final Bitmap bitmap) throws IOException {
        final File file = prepareFile(url);
        final File temp = new File(file.getPath() + ".tmp");
        final OutputStream out = openFileOutputStream(temp);
        try {
            final Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            if (!bitmap.compress(format, JPEG_QUALITY, out)) {
                throw new IOException("Can't compress image " + url);
            }
        } finally {
            Utils.close(out);
        }
        commit(temp, file);
        return createMetaData(url, file, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Stores the image of the response.
     *
     * @param tiled whether the image is kept in full size (shown in tiles);
     *              otherwise it is reduced to the size of the display
     */
    @Override
    public MetaData storeImage(final String url, final Response response, final boolean tiled) throws IOException {
        final ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("No image in the response for " + url);
        }

        final File file = prepareFile(url);
        final File temp = new File(file.getPath() + ".tmp");
        final InputStream in = body.byteStream();
        final OutputStream out = openFileOutputStream(temp);
        try {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            Utils.close(out);
            Utils.close(in);
        }
        commit(temp, file);

        if (!tiled) {
            final Point display = app.getDisplaySize();
            final Bitmap reduced = decode(file, display.x, display.y);
            if (reduced != null) {
                return storeImage(url, reduced);
            }
        }

        final BitmapFactory.Options bounds = decodeBounds(file);
        return createMetaData(url, file, bounds.outWidth, bounds.outHeight);
    }

    @Override
    public InputStream openImageInputStream(final String url) throws IOException {
        final File file = getFile(url);
        if (!file.isFile()) {
            throw new FileNotFoundException(url);
        }
        return openFileInputStream(file);
    }

    /**
     * @param tiled whether the full size image is loaded; otherwise it is reduced to the size of the display
     * @return the image or null if it is not stored
     */
    @Override
    public Bitmap loadBitmap(final String url, final boolean tiled) throws IOException {
        if (tiled) {
            return loadBitmap(url, 0, 0);
        }
        final Point display = app.getDisplaySize();
        return loadBitmap(url, display.x, display.y);
    }

    /**
     * @param reqWidth  width the image is shown at (0 for the full size)
     * @param reqHeight height the image is shown at (0 for the full size)
     * @return the image or null if it is not stored
     */
    @Override
    public Bitmap loadBitmap(final String url, final int reqWidth, final int reqHeight) throws IOException {
        if (url == null) {
            return null;
        }
        final File file = getFile(url);
        if (!file.isFile()) {
            return null;
        }
        return decode(file, reqWidth, reqHeight);
    }

    @Override
    public boolean isStorageAvailable() {
        return cacheDir != null && (cacheDir.isDirectory() || cacheDir.mkdirs()) && cacheDir.canWrite();
    }

    private File prepareFile(final String url) throws IOException {
        if (!isStorageAvailable()) {
            throw new IOException("Image storage is not available: " + cacheDir);
        }
        return getFile(url);
    }

    private void commit(final File temp, final File file) throws IOException {
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Can't store image file " + file);
        }
        trimToSize();
    }

    private MetaData createMetaData(final String url, final File file, final int width, final int height) {
        final MetaData metaData = new MetaData();
        metaData.url = url;
        metaData.fileName = file.getName();
        metaData.width = width;
        metaData.height = height;
        return metaData;
    }

    private BitmapFactory.Options decodeBounds(final File file) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        final InputStream in = openFileInputStream(file);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            Utils.close(in);
        }
        return options;
    }

    private Bitmap decode(final File file, final int reqWidth, final int reqHeight) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        if (reqWidth > 0 && reqHeight > 0) {
            final BitmapFactory.Options bounds = decodeBounds(file);
            options.inSampleSize = calculateInSampleSize(bounds.outWidth, bounds.outHeight, reqWidth, reqHeight);
        }
        final InputStream in = openFileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (OutOfMemoryError e) {
            L.w("Out of memory decoding " + file, e);
            app.clearMemory();
            throw Utils.newIOException(e);
        } finally {
            Utils.close(in);
        }
    }

    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Removes the oldest files while the store is larger than its maximal size.
     */
    private void trimToSize() {
        if (maxSizeBytes <= 0) {
            return;
        }
        final File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= maxSizeBytes) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= maxSizeBytes) {
                break;
            }
            final long length = f.length();
            if (f.delete()) {
                total -= length;
            }
        }
    }
}
