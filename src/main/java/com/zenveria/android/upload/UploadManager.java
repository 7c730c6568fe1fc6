/*
 * Copies the first of a list of Uris into the app cache directory and uploads that copy through
 * TransferUtility; it also builds presigned PUT URLs for the bucket. setUris must be called first:
 * it derives a name and extension, from the provider's display name and MIME type for content Uris
 * or from the last path segment otherwise, then copies the bytes, leaving file null if anything
 * fails. upload() checks the copy, then on the shared thread pool builds user metadata from the
 * chosen title, file name and channel, starts the transfer under a UUID-based name and clears the
 * Uri list. Transfer states and byte counts are forwarded to the progress listener. A static
 * counter makes every construction after the first throw.
 */
package com.zenveria.android.upload;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.amazonaws.HttpMethod;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;

public class UploadManager {
    public static final String ATTEMPT_TO_CREATE_EXCEPTION = "Do not create UploadManager instances. Use the one from Dagger.";
    /**
     * Used only by the presigned URL request builder below.
     */
    public static final String BUCKET_NAME = "zenveria-test-uploads";
    public static final String NO_FILE_EXCEPTION = "Upload failure: file is absent";
    private static final Logger L = Logger.getLogger(UploadManager.class);
    private static final int BUFFER_SIZE = 4096;
    /**
     * Process-wide and never decremented, so once one instance exists every later construction
     * fails.
     */
    private static AtomicInteger instancesCount = new AtomicInteger(0);
    transient @Inject IZenveria app;
    private final ContentResolver contentResolver;
    @SuppressWarnings("CanBeFinal") @Inject TransferUtility transferUtility;
    @SuppressWarnings("CanBeFinal") @Inject AmazonS3 s3;
    private List<Uri> uris;
    /**
     * Cached copy of the first Uri; null when no Uris are set or the copy failed.
     */
    File file;
    FileNameExtension fileNameExt;
    private ItemId channel;
    private String userFileName;
    private UploadProgressListener progressListener;

    @SuppressWarnings({"deprecation", "SourceUnavailable"})
    public UploadManager() {
        // Must run before reading app on the next line, because app is only assigned by injection.
        Zenveria.getComponent().inject(this);
        contentResolver = app.getContentResolver();
        // The count rises even for a construction that then throws, and the throw happens after
        // injection has already run.
        if (instancesCount.incrementAndGet() > 1) {
            throw new RuntimeException(ATTEMPT_TO_CREATE_EXCEPTION);
        }
    }

    @SuppressWarnings("unused")
    public void setTransferUtility(final TransferUtility transferUtility) {
        this.transferUtility = transferUtility;
    }

    @SuppressWarnings("unused")
    public void setS3(final AmazonS3 s3) {
        this.s3 = s3;
    }

    public URL getPresignedUrl(final String key) {
        return generatePresignedUrl(buildPresignedUrlRequest(key));
    }

    public URL generatePresignedUrl(final GeneratePresignedUrlRequest generatePresignedUrlRequest) {
        return s3.generatePresignedUrl(generatePresignedUrlRequest);
    }

    /**
     * Expiry is now plus 60*60*1000 = 3,600,000 ms, so the PUT URL is valid for one hour from the
     * moment of the call.
     */
    public GeneratePresignedUrlRequest buildPresignedUrlRequest(final String key) {
        final Date expiration = new Date();
        long msec = expiration.getTime();
        msec += 60 * 60 * 1000; // 1 hour.
        expiration.setTime(msec);
        final GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(BUCKET_NAME, key);
        generatePresignedUrlRequest.setMethod(HttpMethod.PUT);
        generatePresignedUrlRequest.setExpiration(expiration);
        return generatePresignedUrlRequest;
    }

    public void setChannel(final ItemId itemId) {
        this.channel = itemId;
    }

    public ItemId getChannel() {
        return channel;
    }

    public void setFileName(String fileName) {
        this.userFileName = fileName;
    }

    public String getFileName() {
        return userFileName;
    }

    public List<Uri> getUris() {
        return uris;
    }

    /**
     * Order matters: the name must be resolved before the copy, because the cache file is named
     * from it. Passing null clears both name and file. The whole copy runs synchronously on the
     * caller's thread.
     */
    public void setUris(List<Uri> uris) {
        this.uris = uris;
        this.fileNameExt = null;
        this.initFileNameExtFromUri();
        this.initFileFromUri();
    }

    public void setProgressListener(final UploadProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Only the missing-file check fails synchronously; metadata, transfer start and list clearing
     * happen later on the pool. A channel and a progress listener must already be set, since the
     * upload key and the callbacks use them.
     */
    public void upload() {
        if (file == null) {
            throw new RuntimeException(NO_FILE_EXCEPTION);
        }
        Zenveria.getThreadPoolExecutor().execute(new Runnable(){
            @Override
            public void run() {
                // Read when the task runs, not when upload() is called, so a setUris call in
                // between changes which name is sent.
                final FileNameExtension fileNameExt = getFileNameExt();
                final ObjectMetadata metadata = getMetadata(fileNameExt);
                uploadFileWithMetadata(metadata);
                // Clears the list object given to setUris, so that list must support clear(); the
                // transfer itself may still be running.
                uris.clear();
            }
        });
    }

    /**
     * Only the first Uri is used; an empty list makes get(0) throw. Any scheme other than content,
     * such as file, takes the path-segment route.
     */
    private void initFileNameExtFromUri() {
        if (uris == null) {
            fileNameExt = null;
            return;
        }
        final String scheme = uris.get(0).getScheme();
        fileNameExt = scheme.equals("content") ? getFileNameExtForContentUri() : getFileNameExtForFileUri();
    }

    /**
     * Depends on fileNameExt having been set just before. Any IOException, including a Uri that
     * cannot be opened, is logged and leaves file null.
     */
    private void initFileFromUri () {
        if (uris == null) {
            file = null;
            return;
        }
        final Uri sourceUri = uris.get(0);
        InputStream ins = null;
        OutputStream outs = null;
        try {
            ins = new BufferedInputStream(contentResolver.openInputStream(sourceUri));
            final File cacheDir = app.getCacheDir();
            file = new File(cacheDir, fileNameExt.toString());
            // A display name such as "../x" resolves outside the cache directory; the IOException
            // is caught below, which resets file to null.
            if (!isInsideDirectory(cacheDir, file)) {
                throw new IOException("File name resolves outside the cache directory: " + fileNameExt);
            }
            // An existing cache file with the same name is overwritten.
            outs = new BufferedOutputStream(new FileOutputStream(file));
            final byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = ins.read(buffer)) != -1) {
                outs.write(buffer, 0, len);
            }
            // Flushing here lets write errors reach the catch; closeQuietly below would swallow
            // them.
            outs.flush();
        } catch (IOException ex) {
            file = null;
            L.e(ex);
        } finally {
            IOUtils.closeQuietly(ins);
            IOUtils.closeQuietly(outs);
        }
    }

    /**
     * Compares canonical paths against the directory plus a trailing separator. With base
     * "/data/cache", the prefix is "/data/cache/", so "/data/cache2/a" is rejected, and an empty
     * name, which resolves to the directory itself, is rejected too.
     */
    private static boolean isInsideDirectory(final File dir, final File candidate) throws IOException {
        final String base = dir.getCanonicalPath();
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return candidate.getCanonicalPath().startsWith(prefix);
    }

    public FileNameExtension getFileNameExt () {
        return fileNameExt;
    }

    /**
     * Name keeps the whole segment: "photo.jpg" gives name "photo.jpg" and ext ".jpg"; "README"
     * gives ext ""; ".bashrc" gives ext ".bashrc".
     */
    private FileNameExtension getFileNameExtForFileUri() {
        final String fileName = uris.get(0).getLastPathSegment();
        final int dotIndex = fileName.lastIndexOf('.');
        final String extension = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        return new FileNameExtension(fileName, extension);
    }

    private FileNameExtension getFileNameExtForContentUri () {
        final String extension = getFileExtForContentUri();
        final String fileName = getFileNameForContentUri();
        return new FileNameExtension(fileName, extension);
    }

    /**
     * Extension comes from the provider's MIME type, not the display name; for example, image/jpeg
     * maps to "jpg" and becomes ".jpg".
     */
    private String getFileExtForContentUri () {
        final Uri fileUri = uris.get(0);
        final String type = contentResolver.getType(fileUri);
        final String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        return "." + ext;
    }

    /**
     * Column 0 is DISPLAY_NAME because of the projection order; SIZE is requested but never read.
     * If the cursor is null or has no rows, the name stays "default", and a null display name
     * becomes "" in FileNameExtension.
     */
    private String getFileNameForContentUri () {
        final Uri fileUri = uris.get(0);
        final String[] projection = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        final Cursor cursor = contentResolver.query(fileUri, projection, null, null, null);
        String fileName = "default";
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return fileName;
    }

    /**
     * The title is whatever setFileName stored and may be null. The three channel keys are added
     * only when a channel is set, so the map holds three or five entries.
     */
    public ObjectMetadata getMetadata(FileNameExtension fileNameExt) {
        if (fileNameExt == null) {
            throw new RuntimeException(NO_FILE_EXCEPTION);
        }
        final String filename = fileNameExt.name;
        final ObjectMetadata objectMetadata = new ObjectMetadata();
        Map<String, String> userMetadata = new HashMap<>(5);
        userMetadata.put("title", userFileName);
        userMetadata.put("filename", filename);
        if (channel != null) {
            userMetadata.put("user_context", channel.getUserId());
            userMetadata.put("productId", channel.getContentSourceSlug());
            userMetadata.put("destination", channel.getItemSlug());
        }
        objectMetadata.setUserMetadata(userMetadata);
        return objectMetadata;
    }

    private void uploadFileWithMetadata(ObjectMetadata metadata) {
        final String uuid = UUID.randomUUID().toString();
        // Uses the field, not the value upload() read earlier. An ext of ".jpg" yields
        // "zenveria-upload-from-devices/<slug>/<uuid>.jpg" and a file name of "<uuid>.jpg".
        final String ext = fileNameExt.ext;
        final String s3KeyName = "zenveria-upload-from-devices/" + channel.getContentSourceSlug() + "/" + uuid + ext;
        final String newFileName = uuid + ext;

        final TransferObserver observer = transferUtility.upload(s3KeyName, newFileName, file, metadata);

        observer.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                L.d("UPLOAD STATE CHANGED: %s", state.toString());
                // Cancel, success and failure all produce the same onCompleted call, so the
                // listener cannot tell them apart.
                if (state == TransferState.CANCELED || state == TransferState.COMPLETED || state == TransferState.FAILED) {
                    progressListener.onCompleted();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                int smallBytesCurrent = Math.round(bytesCurrent * 0f);
                int smallBytesTotal = Math.round(bytesTotal * 0f);
                long newBytesTotal = smallBytesTotal;

                // The scaled values above are always 0, so this branch always runs and passes the
                // raw counts, with bytesCurrent narrowed to int.
                if (newBytesTotal == 0 || smallBytesCurrent == 0) {
                    smallBytesCurrent = (int) bytesCurrent;
                    newBytesTotal = bytesTotal;
                }
                try {
                    progressListener.onProgress(smallBytesCurrent, newBytesTotal);
                } catch (InterruptedIOException ex) {
                    // An interrupted progress callback is only logged; the transfer carries on.
                    L.e(ex);
                }

                L.d("UPLOAD STATE BYTES: completed %d, total %d", bytesCurrent, bytesTotal);
            }

            @Override
            public void onError(int id, Exception ex) {
                // Errors are only logged here; the progress listener is not told.
                L.d("UPLOAD STATE ERROR: %s", ex);
            }
        });
    }
}
