/*
 * Holds the download and playback state of one media item for one user, keyed by content source
 * slug, item slug and user, and keeps it in step with the database and a media store. Entries are
 * built directly or from a database cursor. Both paths inject dependencies in the constructor and
 * then run fillAfterCreateOrLoad, which reconciles the downloaded byte count with what the store
 * holds and may correct the status. Several setters persist through saveToDatabase, which moves
 * the write off the main thread. The media store is resolved lazily from the store type and
 * dropped when that type changes.
 */
package com.zenveria.android.pieces;

import android.text.TextUtils;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.downloader.MediaManager;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.store.FileMediaStore;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.store.ReliableMediaStore;
import com.zenveria.android.utils.MediaUtils;
import com.zenveria.android.utils.Utils;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

public class MediaEntry implements Serializable {

    public final String contentSourceSlug;

    public final String slug;

    /**
     * In getExperiencedStatus a bookmark within this distance of the duration counts as FULL, in
     * the same units as both. For example, with a duration of 60000 and a bookmark of 55000, 55000
     * + 5000 >= 60000 gives FULL.
     */
    public static final int BOOKMARK_NEAR_END_TIME = 5000;

    /**
     * 2 * 60 * 1000 = 120000, which is two minutes when read as milliseconds.
     */
    public static final int SHORT_VIDEO_DURATION = 2 * 60 * 1000;

    /**
     * Stays -1 until known. refreshBytesDownloaded compares bytes against it only when it is above
     * zero.
     */
    private long contentLength = -1L;

    private DownloadStatus downloadStatus = DownloadStatus.UNKNOWN;

    /**
     * refreshBytesDownloaded promotes an entry to SUCCEEDED only while this is zero or below, so
     * -1 does not block it.
     */
    private int failStatusCode = -1;

    public final String user;

    private long duration;

    /**
     * Codes are the ordinals, so appending constants keeps existing codes but reordering changes
     * them.
     */
    public enum ExperiencedStatus {
        NONE, PARTIAL, FULL;

        /**
         * Any out-of-range code, such as -1 or 3, maps to NONE instead of throwing.
         */
        public static ExperiencedStatus getByCode(int code) {
            if (code < 0 || code >= ExperiencedStatus.values().length)
                return NONE;
            return ExperiencedStatus.values()[code];
        }

        public int code() {
            return ordinal();
        }
    }

    /**
     * Codes are ordinals and are read back from the downloadstatus column through getByCode, so
     * the declared order must not change. Deprecated constants keep their slots so the later codes
     * stay stable.
     */
    public enum DownloadStatus {
        UNKNOWN, SUCCEEDED, FAILED, CANCELLED, REQUESTING, NO_SPACE, @Deprecated
        WAITING_FOR_CONNECTION, // deprecated code, read as REQUESTING
        ERASED, UNAUTHENTICATED, @Deprecated
        PAUSED, // deprecated code, read as REQUESTING
        LOADING, WAITING_FOR_WIFI;

        /**
         * WAITING_FOR_CONNECTION (6) and PAUSED (9) are read as REQUESTING (4). Unknown codes such
         * as 12 or -1 give UNKNOWN.
         */
        public static DownloadStatus getByCode(int code) {
            if (code < 0 || code >= DownloadStatus.values().length)
                return UNKNOWN;
            if (code == PAUSED.code() || code == WAITING_FOR_CONNECTION.code())
                return REQUESTING;
            return DownloadStatus.values()[code];
        }

        public int code() {
            return ordinal();
        }
    }

    private static final Logger L = Logger.getLogger(MediaEntry.class);

    private static final long serialVersionUID = 1;

    /**
     * Set by the constructor's injection. These fields are transient and Java deserialization does
     * not run this class's constructor, so a deserialized entry has them null.
     */
    @Inject
    transient IZenveria app;

    @Inject
    transient IDatabaseManager databaseManager;

    @Inject
    transient MediaUtils mediaUtils;

    private long bookmark;

    private final DocumentType docType;

    /**
     * Written by refreshBytesDownloaded, erase, wipeReliableData and the setter. It is volatile so
     * reads on other threads see the latest value.
     */
    private volatile long bytesDownloaded;

    private boolean hasReliableContent;

    private volatile boolean launched;

    private String downloadedUrl;

    private final int entryType;

    private MediaStoreType storeType;

    /**
     * Cache for getMediaStore. changeStoreType clears it so the next call resolves the new type.
     */
    private transient volatile MediaStore mediaStore;

    /**
     * Injection runs first because fillAfterCreateOrLoad needs app and mediaUtils. storeType may
     * be null; getStoreType then falls back to LEGACY_STORE.
     */
    public MediaEntry(ItemId itemId, String url, int type, DocumentType docType,
                      MediaStoreType storeType) {
        Zenveria.getComponent().inject(this);

        if (docType == null) {
            throw new IllegalArgumentException("docType == null");
        }
        if (itemId == null)
            throw new IllegalArgumentException("itemId == null");

        this.contentSourceSlug = itemId.getContentSourceSlug();
        this.user = itemId.getUserId();
        this.downloadedUrl = url;
        this.slug = itemId.getItemSlug();
        this.entryType = type;
        this.storeType = storeType;
        this.docType = docType;

        // At this point downloadStatus is UNKNOWN and contentLength is -1, so this refresh can
        // only update bytesDownloaded and never the status.
        fillAfterCreateOrLoad();
    }

    /**
     * Advances to the next row, builds an entry from it and always closes the cursor. Returns null
     * when there is no next row.
     */
    public static MediaEntry parseFromDbCursor(Cursor cursor,
                                               Callable<String> tryGetUrlFallback) {
        return parseFromDbCursor(cursor, tryGetUrlFallback, true, true);
    }

    /**
     * Reads every remaining row into result, keyed by ItemId. A later row with the same key
     * replaces an earlier one. Unlike parseFromDbCursor, it has no fallback for an empty url. The
     * cursor is closed even if a row fails.
     */
    public static void fillFromDbCursor(Cursor cursor,  Map<ItemId, MediaEntry> result) {
        try {
            // Column indices are looked up once, before the row loop.
            final int filesizeIndex = cursor.getColumnIndex("filesize");
            final int downloadstatusIndex = cursor.getColumnIndex("downloadstatus");
            final int downloadcompletestatusIndex = cursor.getColumnIndex("downloadcompletestatus");
            final int bookmarkIndex = cursor.getColumnIndex("bookmark");
            final int contentSourceIndex = cursor.getColumnIndex("contentsource");
            final int slugIndex = cursor.getColumnIndex("slug");
            final int userIndex = cursor.getColumnIndex("user");
            final int durationIndex = cursor.getColumnIndex("duration");
            final int typeIndex = cursor.getColumnIndex("type");
            final int docTypeIndex = cursor.getColumnIndex("docType");
            final int urlIndex = cursor.getColumnIndex("url");
            final int storeTypeIndex = cursor.getColumnIndex("storeType");
            final int hasSecureContentIndex = cursor.getColumnIndex("hasSecureContent");
            final int launchedIndex = cursor.getColumnIndex("launched");

            while (cursor.moveToNext()) {
                String url = cursor.getString(urlIndex);
                DocumentType documentType = DocumentType.valueOf(cursor.getInt(docTypeIndex));
                MediaStoreType mediaStoreType = MediaStoreType.valueOf(cursor.getInt(storeTypeIndex));
                ItemId itemId = ItemId.make(cursor.getString(slugIndex),
                        cursor.getString(contentSourceIndex),
                        cursor.getString(userIndex));
                // The constructor's refresh sees only default fields. The stored values are copied
                // in below and the refresh is repeated.
                MediaEntry episodeMediaEntry = new MediaEntry(itemId, url,
                        cursor.getInt(typeIndex), documentType,
                        mediaStoreType);
                episodeMediaEntry.contentLength = cursor.getLong(filesizeIndex);
                episodeMediaEntry.downloadStatus = DownloadStatus.getByCode(cursor
                        .getInt(downloadstatusIndex));
                episodeMediaEntry.failStatusCode = cursor.getInt(downloadcompletestatusIndex);
                // Bookmark and duration are read as int column values and widened to long.
                episodeMediaEntry.bookmark = cursor.getInt(bookmarkIndex);
                episodeMediaEntry.duration = cursor.getInt(durationIndex);
                episodeMediaEntry.hasReliableContent = cursor.getInt(hasSecureContentIndex) != 0;
                episodeMediaEntry.launched = cursor.getInt(launchedIndex) != 0;

                // This second refresh uses the loaded status and length. It may change the status
                // and, through setDownloadStatus, write the entry back.
                episodeMediaEntry.fillAfterCreateOrLoad();

                result.put(itemId, episodeMediaEntry);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * With withNextMove false the current row is read without moving, for callers that have
     * already positioned the cursor. With closeCursor false, closing is left to the caller.
     */
    public static MediaEntry parseFromDbCursor(Cursor cursor,
                                               Callable<String> tryGetUrlFallback, boolean closeCursor, boolean withNextMove) {
        try {
            final int filesizeIndex = cursor.getColumnIndex("filesize");
            final int downloadstatusIndex = cursor.getColumnIndex("downloadstatus");
            final int downloadcompletestatusIndex = cursor.getColumnIndex("downloadcompletestatus");
            final int bookmarkIndex = cursor.getColumnIndex("bookmark");
            final int contentSourceIndex = cursor.getColumnIndex("contentsource");
            final int slugIndex = cursor.getColumnIndex("slug");
            final int userIndex = cursor.getColumnIndex("user");
            final int durationIndex = cursor.getColumnIndex("duration");
            final int typeIndex = cursor.getColumnIndex("type");
            final int docTypeIndex = cursor.getColumnIndex("docType");
            final int urlIndex = cursor.getColumnIndex("url");
            final int storeTypeIndex = cursor.getColumnIndex("storeType");
            final int hasSecureContentIndex = cursor.getColumnIndex("hasSecureContent");
            final int launchedIndex = cursor.getColumnIndex("launched");
            if (!withNextMove || cursor.moveToNext()) {
                String url = cursor.getString(urlIndex);
                // The fallback runs only for a null or empty url. If it throws, the error is
                // logged and the url stays as read.
                if (TextUtils.isEmpty(url)) {
                    try {
                        if (tryGetUrlFallback != null) {
                            url = tryGetUrlFallback.call();
                        }
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
                DocumentType documentType = DocumentType.valueOf(cursor.getInt(docTypeIndex));
                MediaStoreType mediaStoreType = MediaStoreType.valueOf(cursor.getInt(storeTypeIndex));
                ItemId itemId = ItemId.make(cursor.getString(slugIndex),
                        cursor.getString(contentSourceIndex),
                        cursor.getString(userIndex));
                MediaEntry episodeMediaEntry = new MediaEntry(itemId, url,
                        cursor.getInt(typeIndex), documentType,
                        mediaStoreType);
                episodeMediaEntry.contentLength = cursor.getLong(filesizeIndex);
                episodeMediaEntry.downloadStatus = DownloadStatus.getByCode(cursor
                        .getInt(downloadstatusIndex));
                episodeMediaEntry.failStatusCode = cursor.getInt(downloadcompletestatusIndex);
                episodeMediaEntry.bookmark = cursor.getInt(bookmarkIndex);
                episodeMediaEntry.duration = cursor.getInt(durationIndex);
                episodeMediaEntry.hasReliableContent = cursor.getInt(hasSecureContentIndex) != 0;
                episodeMediaEntry.launched = cursor.getInt(launchedIndex) != 0;

                episodeMediaEntry.fillAfterCreateOrLoad();

                return episodeMediaEntry;
            }
        } finally {
            if (closeCursor) {
                cursor.close();
            }
        }
        // Reached only when withNextMove is true and the cursor has no further row.
        return null;
    }

    public void setDownloadUrl(String url) {
        this.downloadedUrl = url;
        saveToDatabase();
    }

    public String getDownloadedUrl() {
        return downloadedUrl;
    }

    public int getEntryType() {
        return entryType;
    }

    public MediaStoreType getStoreType() {
        return storeType != null ? storeType : MediaStoreType.LEGACY_STORE;
    }

    /**
     * Returns false and changes nothing when the type is unchanged. The new type is not saved
     * here.
     */
    public boolean changeStoreType(MediaStoreType newStoreType) {
        if (newStoreType == storeType)
            return false;

        storeType = newStoreType;
        mediaStore = null;

        return true;
    }

    /**
     * Resolves the store from app on first use after construction or after changeStoreType.
     */
    public final MediaStore getMediaStore() {
        if (mediaStore == null)
            mediaStore = app.getMediaStore(getStoreType());

        return mediaStore;
    }

    /**
     * Unlike setDownloadStatus, this saves even when nothing changed.
     */
    public void setDownloadStatusError(DownloadStatus status, int failStatusCode) {
        this.downloadStatus = status;
        this.failStatusCode = failStatusCode;

        saveToDatabase();
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * An unchanged status returns early, so no write happens.
     */
    public void setDownloadStatus(DownloadStatus status) {
        if (downloadStatus == status)
            return;
        downloadStatus = status;
        saveToDatabase();
    }

    public int getDownloadStatusCode() {
        return downloadStatus.code();
    }

    public int getFailureCode() {
        return failStatusCode;
    }

    /**
     * Not saved until the next saveToDatabase.
     */
    public void setFailureCode(int failCode) {
        this.failStatusCode = failCode;
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * Worked examples: bookmark 0 and not launched gives NONE. With duration 600000, a bookmark of
     * 596000 gives 601000 >= 600000, so FULL; a bookmark of 500000 gives PARTIAL. With a duration
     * of 0 or less the entry is never FULL.
     */
    public ExperiencedStatus getExperiencedStatus() {
        if (bookmark == 0 && !launched)
            return ExperiencedStatus.NONE;

        if (duration > 0 && bookmark + BOOKMARK_NEAR_END_TIME >= duration)
            return ExperiencedStatus.FULL;

        return ExperiencedStatus.PARTIAL;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Zero or negative values are ignored and the previous duration is kept.
     */
    public void setDuration(long duration) {
        if (duration > 0) {
            this.duration = duration;
        }
    }

    /**
     * On the main thread the write is queued through executeAsync, so the method returns before it
     * happens. On other threads it runs synchronously.
     */
    public void saveToDatabase() {
        if (app.isRunningOnMainThread()) {
            Zenveria.executeAsync(new Runnable() {
                @Override
                public void run() {
                    databaseManager.insertOrUpdateEpisodeMediaEntry(MediaEntry.this);
                }
            });
        } else {
            databaseManager.insertOrUpdateEpisodeMediaEntry(MediaEntry.this);
        }
    }

    /**
     * Returns a new instance from the database, with no url fallback. This object is left
     * unchanged.
     */
    public MediaEntry fetchFromDb() {
        return databaseManager.getEpisodeMediaEntry(getItemId(), null);
    }

    /**
     * Call when newly created and when loaded from database without using its own methods.
     */
    void fillAfterCreateOrLoad() {
        refreshBytesDownloaded();
    }

    /**
     * HLS videos are left untouched. For MPD, bytes equal the content length once SUCCEEDED.
     * Otherwise the store's size is taken, and an unavailable store leaves bytesDownloaded as it
     * was.
     */
    public void refreshBytesDownloaded() {
        if (isVideoOfType(ContainerType.HLS)) {
            return;
        }

        if (isVideoOfType(ContainerType.MPD)) {
            if (downloadStatus == DownloadStatus.SUCCEEDED) {
                bytesDownloaded = contentLength;
            }
            return;
        }

        MediaStore.MediaStoreItem mediaStoreItem;
        try {
            mediaStoreItem = getMediaStore().getMediaStoreItem(getItemId());
        } catch (MediaNotAvailableException e) {
            mediaStoreItem = null;
        }

        if (mediaStoreItem != null) {
            bytesDownloaded = mediaStoreItem.getContentLength();

            // With contentLength 1000 and 400 bytes stored, a SUCCEEDED entry drops back to
            // REQUESTING. With 1000 bytes stored and failStatusCode -1, it becomes SUCCEEDED.
            if (contentLength > 0) {
                if (bytesDownloaded < contentLength
                        && isStatusEqual(DownloadStatus.SUCCEEDED)) {
                    setDownloadStatus(DownloadStatus.REQUESTING);
                } else if (contentLength > 0 && bytesDownloaded == contentLength
                        && failStatusCode <= 0) {
                    setDownloadStatus(DownloadStatus.SUCCEEDED);
                }
            }
        }
    }

    /**
     * Passing false updates the length in memory without a database write.
     */
    public void setContentLength(long contentLength, boolean updateInDatabase) {
        this.contentLength = contentLength;
        if (updateInDatabase)
            saveToDatabase();
    }

    public boolean isDownloaded() {
        return isStatusEqual(DownloadStatus.SUCCEEDED);
    }

    /**
     * An active download is cancelled only when the service is running and holds this item. The
     * downloader item is then removed either way before the local data is erased.
     */
    public void removeFromDownloaderAndErase() {
        ItemId itemId = getItemId();
        DownloadService downloader = Zenveria.getDownloadServiceInstance();
        if (downloader != null) {
            if (DownloadService.containsInDownloads(itemId)) {
                downloader.cancelDownload(itemId, DownloadStatus.ERASED);
            }
        }
        DownloadService.removeDownloaderItem(itemId, DownloadStatus.ERASED);
        erase();
    }

    /**
     * If the store cannot be reached, the failure is logged and the local state is still reset to
     * ERASED.
     */
    private void erase() {
        try {
            MediaStore mediaStore = getMediaStore();
            mediaStore.eraseMediaEntry(getItemId());
            // remove plain copy of encrypted hls files
            if (isVideoOfType(ContainerType.HLS) && !(mediaStore instanceof FileMediaStore)) {
                MediaStore plainMediaStore = app.getMediaStore(MediaStoreType.PLAIN_STORE);
                plainMediaStore.eraseMediaEntry(getItemId());
            }
        } catch (MediaNotAvailableException e) {
            Logger.getLogger().w("Can't erase media entry", e);
        }

        bytesDownloaded = 0;
        // Saves only if the status was not already ERASED.
        setDownloadStatus(DownloadStatus.ERASED);
        MediaManager.eraseEpisodeMediaDescriptor(contentSourceSlug, slug, user);
    }

    /**
     * Erases stored data only when the current store is a ReliableMediaStore. A downloaded or
     * downloading entry is then reset to REQUESTING. Other statuses are left as they are.
     */
    public void wipeReliableData() {
        MediaStore mediaStore = getMediaStore();
        if (mediaStore instanceof ReliableMediaStore) {
            try {
                mediaStore.eraseMediaEntry(getItemId());
            } catch (MediaNotAvailableException e) {
                L.e(e);
            }
        }
        if (isDownloaded() || isDownloadingStatus()) {
            bytesDownloaded = 0;
            setDownloadStatus(DownloadStatus.REQUESTING);
            MediaManager.eraseEpisodeMediaDescriptor(contentSourceSlug, slug, user);
        }
    }

    /**
     * The explicit save writes the entry even when the status was already ERASED and erase
     * therefore skipped its write.
     */
    public void prepareForRedownloadingFile() {
        erase();
        saveToDatabase();
    }

    @Override
    public String toString() {
        return "EpisodeMediaEntry" + "(" + "url=" + downloadedUrl + "," + "status="
                + downloadStatus + "," + "completeStatus=" + failStatusCode
                + ",experiencedStatus=" + getExperiencedStatus() + ","
                + "bytes dl/total=" + bytesDownloaded + "/" + contentLength + "," + "bookmark="
                + bookmark + ")";
    }

    public long getBookmark() {
        return bookmark;
    }

    /**
     * Writes only when the value changes, through updateEpisodeMediaBookmark, on the calling
     * thread.
     */
    public void setBookmark(long bookmark) {
        boolean needToSave = (this.bookmark != bookmark);
        this.bookmark = bookmark;
        if (needToSave) {
            databaseManager.updateEpisodeMediaBookmark(this);
        }
    }

    /**
     * A stored bookmark of 0 leaves the current value in place.
     */
    public void updateBookmarkFromDb() {
        long episodeMediaBookmark = databaseManager.getEpisodeMediaBookmark(getItemId());
        if (episodeMediaBookmark != 0) {
            bookmark = (int) episodeMediaBookmark;
        }
    }

    /**
     * If playback ran past the recorded duration, the duration grows to the bookmark so
     * getExperiencedStatus reports FULL. The new duration is not saved here.
     */
    public void notifyPlaybackFinished() {
        if (duration < bookmark) {
            setDuration(bookmark);
        }
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    /**
     * Not saved, and a later refreshBytesDownloaded can overwrite it.
     */
    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public DocumentType getDocType() {
        return docType;
    }

    /**
     * Only VIDEO documents can match. The container is judged from the url by mediaUtils.
     */
    public boolean isVideoOfType(ContainerType type) {
        return docType == DocumentType.VIDEO
                && mediaUtils.isVideoUrlOfType(downloadedUrl, type);
    }

    public boolean hasReliableContent() {
        return hasReliableContent;
    }

    public void setHasReliableContent(boolean boolValue) {
        this.hasReliableContent = boolValue;
    }

    /**
     * Builds a new ItemId from the three key fields on each call.
     */
    public ItemId getItemId() {
        return ItemId.make(slug, contentSourceSlug, user);
    }

    public boolean isLaunched() {
        return launched;
    }

    public void setLaunched(boolean launched) {
        this.launched = launched;
    }

    /**
     * CANCELLED, ERASED and UNKNOWN count as neither finished nor failed.
     */
    public boolean isDownloadFinishedStatus() {
        return isStatusEqual(DownloadStatus.SUCCEEDED) || isDownloadFailedStatus();
    }

    public boolean isDownloadSuccessStatus() {
        return isStatusEqual(DownloadStatus.SUCCEEDED);
    }

    public boolean isDownloadFailedStatus() {
        return isStatusEqual(DownloadStatus.FAILED) || isStatusEqual(DownloadStatus.NO_SPACE)
                || isStatusEqual(DownloadStatus.UNAUTHENTICATED);
    }

    /**
     * REQUESTING and LOADING count as downloading. WAITING_FOR_WIFI does not.
     */
    public boolean isDownloadingStatus() {
        return isStatusEqual(DownloadStatus.LOADING) || isStatusEqual(DownloadStatus.REQUESTING);
    }

    public boolean isStatusEqual(DownloadStatus targetStatus) {
        return downloadStatus == targetStatus;
    }

    /**
     * Compares the key fields plus store type, reliability flag, url, duration, entry type and
     * document type. Status, bookmark, byte counts, content length and launched are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaEntry))
            return false;
        MediaEntry e = (MediaEntry) o;
        return Utils.isEqualsOrBothNull(contentSourceSlug, e.contentSourceSlug)
                && Utils.isEqualsOrBothNull(slug, e.slug)
                && Utils.isEqualsOrBothNull(user, e.user) && storeType == e.storeType
                && hasReliableContent == e.hasReliableContent
                && Utils.isEqualsOrBothNull(downloadedUrl, e.downloadedUrl)
                && duration == e.duration
                && entryType == e.entryType
                && docType == e.docType;
    }

    @Override
    public int hashCode() {
        int result = 31;
        result += 3 * (contentSourceSlug != null ? contentSourceSlug.hashCode() : 1);
        result += 7 * (slug != null ? slug.hashCode() : 1);
        result += 13 * (user != null ? user.hashCode() : 1);
        result += 19 * (storeType != null ? storeType.getIntegerId() : -1);
        result += (hasReliableContent ? 53 : 1);
        result += 59 * (downloadedUrl != null ? downloadedUrl.hashCode() : 1);
        result += 67 * duration;
        result += 79 * entryType;
        result += 87 * (docType != null ? docType.ordinal() : -1);
        return result;
    }
}
