package com.zenveria.android.downloader;

import android.webkit.MimeTypeMap;

import androidx.fragment.app.FragmentActivity;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.DirectoryType;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractConsumableElement;
import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.InvocationContext;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.media.Episode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.CheckForNull;
import javax.inject.Inject;

/**
 * Abstract base for media managers. The three caches are static, so all instances and subclasses
 * share one session-wide state, and filling or clearing them through one manager affects every
 * other. mediaItems and episodeMedia are concurrent maps and reject null keys and values.
 * emptyEntries is a plain HashSet.
 */
public abstract class BaseMediaManager {
    /**
     * Hash map of all MediaItem's that was found during session
     */
    protected static final Map<ItemId, MediaItem> mediaItems = new ConcurrentHashMap<>();
    /**
     * Hash map of all episodes download statuses that was found during session
     */
    protected static final Map<ItemId, MediaEntry> episodeMedia = new ConcurrentHashMap<>();
    /**
     * Hash set of all episodes IDs that has been checked for existence in content source
     */
    protected static final Set<ItemId> emptyEntries = new HashSet<>();

    @Inject
    protected transient IDatabaseManager databaseManager;

    @Inject
    transient IZenveria app;

    public BaseMediaManager() {
        // Injection runs inside the base constructor, so app and databaseManager are set once
        // super() returns and a subclass constructor body can use them. The injector assigns these
        // fields directly, so they cannot be made private.
        Zenveria.getComponent().inject(this);
    }

    /**
     * Gets snapshot of all cached episodes media
     * @return Copy of episodic media map
     */
    public static Map<ItemId, MediaEntry> getEpisodeMedia() {
        // Returns a copy. Callers can iterate or change it without touching the shared cache, and
        // later cache changes do not show in it.
        return new HashMap<>(episodeMedia);
    }

    /**
     * Removes episode media from application cache. As a result it will be reloaded from database upon next usage
     * @param itemId Item id
     * @param mediaType Media type
     * @param sourceId Source Id
     */
    public static void eraseEpisodeMediaDescriptor(String itemId, String mediaType, String sourceId) {
        // ItemId.make takes the media type first, then the item id, then the source id, which is
        // not the order of this method's parameters. Only the in-memory entry is removed here.
        episodeMedia.remove(ItemId.make(mediaType, itemId, sourceId));
    }

    /**
     * Updates local cache of media items
     * @param mediaItem MediaItem itself
     * @param <T> Specific media item type: <code>Episode, <code>Folder or <code>Channel</code>
     */
    public static <T extends MediaItem> void updateMediaItem(T mediaItem) {
        // Replaces any cached item with the same id. A null item fails on getItemId.
        mediaItems.put(mediaItem.getItemId(), mediaItem);
    }

    /**
     * Finds appropriate document format based on it's desired type
     * @param document Document to search
     * @param docType Desired document type
     * @return Document format that matches desired document type, otherwise <code>null</code> if nothing found
     */
    public static DocumentFormat findDocumentFormat(Document document, DocumentType docType) {
        // The first format whose type matches wins, in the order getFormats yields them. Later
        // matches are ignored.
        for (final DocumentFormat docFormat : document.getFormats()) {
            if (docFormat.getDocType() == docType) {
                return docFormat;
            }
        }
        return null;
    }

    /**
     * Gets mime type of URL provided
     * @param url URL to process
     * @return Corresponding mime type as string, otherwise <code>null</code>
     */
    @CheckForNull
    protected static String getMimeType(String url) {
        String mimeType = null;
        final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            // Null when the platform has no mapping for the extension, so callers must handle a
            // null result.
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Updates cached entry. Does nothing if entry isn't cached before
     * @param entry New entry to set
     */
    public static void refreshEpisodeEntry(MediaEntry entry) {
        final ItemId itemId = entry.getItemId();
        // Only replaces an entry that is already cached. An uncached entry is not added, so this
        // never grows the cache.
        if (episodeMedia.containsKey(itemId)) {
            episodeMedia.put(itemId, entry);
        }
    }

    /**
     * Resets cached and in-memory info about downloaded / downloadable data. After that all data must be reloaded from database
     */
    public static void reset(){
        // mediaItems is left as is. Only download-status data and the empty-entry set are dropped.
        episodeMedia.clear();
        emptyEntries.clear();
    }

    /***
     * Gets media entry from cache.
     * @return MediaEntry object
     */
    @CheckForNull
    public final MediaEntry getMediaEntryCached(ItemId itemId){
        // Reads the cache only. Returns null when the entry has not been loaded, and never touches
        // the database.
        return episodeMedia.get(itemId);
    }

    /**
     * Determines whether download can be started for specified episode
     * @param mediaItem Episode Media Item
     * @return true if it is possible to start download, otherwise false
     */
    public final boolean canStartDownload(MediaItem mediaItem) {
        // A null or unsupported item can never be downloaded.
        if (mediaItem == null || !mediaItem.isSupported()) {
            return false;
        }

        // Live broadcasts are never downloadable.
        if (mediaItem.isEpisode() && ((Episode) mediaItem).isLiveBroadcast()) {
            return false;
        }

        // The lookup does not create an entry, so null means no download has been recorded and a
        // fresh one may start.
        final MediaEntry mediaEntry = getEpisodeMediaEntry(mediaItem);
        if (mediaEntry == null) {
            return true;
        }

        // Only these three statuses allow a new download. Every other status returns false,
        // including any added to the enum later.
        switch (mediaEntry.getDownloadStatus()) {
            case UNKNOWN:
            case ERASED:
            case CANCELLED:
                return true;
        }

        return false;
    }

    /**
     * Determines whether download is allowed to restart for specified Episode
     * @param document Episode Document
     * @return true if it is possible to restart download, otherwise false
     */
    public final boolean canRestartDownload(AbstractDocumentEpisode document) {
        if (document == null)
            return false;

        if (document.isEpisode() && ((Episode) document).isLiveBroadcast())
            return false;

        // A restart needs an existing entry. CANCELLED passes both this check and the one in
        // canStartDownload. Statuses not listed here allow a restart, including any added later.
        final MediaEntry mediaEntry = getEpisodeMediaEntry(document);
        return mediaEntry != null
                && !mediaEntry.isStatusEqual(MediaEntry.DownloadStatus.UNKNOWN)
                && !mediaEntry.isStatusEqual(MediaEntry.DownloadStatus.ERASED)
                && !mediaEntry.isStatusEqual(MediaEntry.DownloadStatus.SUCCEEDED)
                && !mediaEntry.isStatusEqual(MediaEntry.DownloadStatus.REQUESTING)
                && !mediaEntry.isStatusEqual(MediaEntry.DownloadStatus.LOADING);
    }

    /**
     * Gets media entry of episode
     * @param mediaItem Episode
     * @return Stored episode download data
     */
    @CheckForNull
    public final MediaEntry getEpisodeMediaEntry(AbstractConsumableElement mediaItem) {
        // Passes shouldCreate as false, so this never creates an entry and may return null.
        return getEpisodeMediaEntry(mediaItem, false);
    }

    /**
     * Generates request to open item
     * @param activity Activity to use
     * @param itemId Item ID
     * @param parentActivityName Activity name that launches this request
     */
    public final void openMediaItem(final FragmentActivity activity,
                                    final ItemId itemId,
                                    final String parentActivityName) {
        // Defaults are a start at 0 ms, an UNSWIPABLE directory, no popups and no invocation
        // context.
        openMediaItem(activity, itemId, 0, DirectoryType.UNSWIPABLE, false, null, parentActivityName);
    }

    /**
     * Generates request to open item
     * @param activity Activity to use
     * @param itemId Item ID
     * @param invocationContext Invocation context
     */
    public final void openMediaItem(final FragmentActivity activity,
                                    final ItemId itemId,
                                    final InvocationContext invocationContext) {
        // Unlike the overload that takes a parent activity name, this one defaults to the CHANNEL
        // directory type.
        openMediaItem(activity, itemId, 0, DirectoryType.CHANNEL, invocationContext);
    }

    /**
     * Generates request to open item
     * @param activity Activity to use
     * @param itemId Item ID
     * @param dirType Type of directory
     * @param invocationContext Invocation context
     */
    public final void openMediaItem(final FragmentActivity activity,
                                    final ItemId itemId,
                                    final DirectoryType dirType,
                                    final InvocationContext invocationContext) {
        openMediaItem(activity, itemId, 0, dirType, invocationContext);
    }

    /**
     * Generates request to open item
     * @param activity Activity to use
     * @param itemId Item ID
     * @param milliseconds Timeline for start playing audio/video
     * @param dirType Type of directory
     * @param invocationContext Invocation context
     */
    public final void openMediaItem(final FragmentActivity activity,
                                    final ItemId itemId,
                                    final long milliseconds,
                                    final DirectoryType dirType,
                                    final InvocationContext invocationContext) {
        // Popups are off and no parent activity name is passed.
        openMediaItem(activity, itemId, milliseconds, dirType, false, invocationContext, null);
    }

    /**
     * Gets media item by specified id
     * @param itemId Media item id
     * @param <T> Specific media item type: <code>Episode, <code>Folder or <code>Channel</code>
     * @return MediaItem object itself
     * @throws ItemNotFoundException if such media item is not exists or is unavailable in application
     */
    public final <T extends MediaItem> T getMediaItem(ItemId itemId) throws ItemNotFoundException {
        // Checks the cache first and reads the database only on a miss. The cast to T is
        // unchecked, so a wrong T fails with ClassCastException where the caller assigns the
        // result.
        MediaItem mediaItem = mediaItems.get(itemId);
        if (mediaItem == null) {
            // if the MediaItem is not cached, get it from the DB, throws exception if not found
            mediaItem = databaseManager.getMediaItemOrThrow(itemId);
            // Reached only when the database returned an item. A thrown ItemNotFoundException
            // skips caching and reaches the caller.
            mediaItems.put(itemId, mediaItem);
        }
        // now cast and return
        return (T) mediaItem;
    }

    /**
     * Gets media item by specified id. When called on the main thread, the item is loaded on a worker thread.
     * @param itemId Media item id
     * @param <T> Specific media item type: <code>Episode, <code>Folder or <code>Channel</code>
     * @return MediaItem object itself
     * @throws ItemNotFoundException if such media item is not exists or is unavailable in application
     */
    public final <T extends MediaItem> T getMediaItemSynch(ItemId itemId) throws ItemNotFoundException {
        // Same cache-first lookup, but on the main thread the database read is handed to
        // getMediaItemOnWorkThread.
        MediaItem mediaItem = mediaItems.get(itemId);

        // If there is no in the Map
        if(mediaItem == null) {
            // Check database
            if(app.isRunningOnMainThread()) {
                // This path may return null instead of throwing, so the method can return null
                // even though it declares ItemNotFoundException.
                mediaItem = getMediaItemOnWorkThread(itemId);
            } else {
                mediaItem = databaseManager.getMediaItemOrThrow(itemId);
            }

            // Null is not cached, because the concurrent map rejects null values. The next call
            // tries the lookup again.
            if(mediaItem != null) {
                mediaItems.put(itemId, mediaItem);
            }
        }

        // Unchecked cast, as in getMediaItem.
        return (T) mediaItem;
    }

    /**
     * Starts download for specified media item
     * @param activity Activity to use
     * @param mediaItem Specified episode
     * @param popupDownloadOptions setting displays popups asking user if the download should be started
     * @param invocationContext Invocation context
     */
    public abstract void startDownload(FragmentActivity activity, MediaItem mediaItem, boolean popupDownloadOptions, InvocationContext invocationContext);

    /**
     * Generates request to open media item
     * @param activity Activity to use
     * @param itemId Item id
     * @param milliseconds Timeline for start playing audio/video
     * @param dirType Type of directory
     * @param withPopups Determines should we show popups for specific actions. Shows by default.
     * @param parentActivityName Activity name that launches this request
     * @param invocationContext Invocation context
     */
    public abstract void openMediaItem(FragmentActivity activity,
                                       ItemId itemId,
                                       long milliseconds,
                                       DirectoryType dirType,
                                       boolean withPopups,
                                       InvocationContext invocationContext,
                                       String parentActivityName);

    /**
     * Generates request to open item for specific type
     * @param activity Activity to use
     * @param mediaItem Media item itself
     * @param milliseconds Timeline for start playing audio/video
     * @param dirType Type of directory
     * @param withPopups Determines should we show popups for specific actions. Shows by default.
     * @param parentActivityName Activity name that launches this request
     * @param invocationContext Invocation context
     * @return <code>true</code> if succeeded, otherwise <code>false</code>
     */
    protected abstract boolean openMediaItemForType(MediaItem mediaItem, MediaItemType mediaItemType,
                                                    long milliseconds,
                                                    FragmentActivity activity,
                                                    DirectoryType dirType,
                                                    boolean withPopups,
                                                    InvocationContext invocationContext,
                                                    String parentActivityName);

    /**
     * Tries to open chosen document
     * @param document Episode document itself
     * @param documentId Document ID
     * @param milliseconds Timeline for start playing audio/video
     * @param activity Activity to use
     * @param dirType Type of directory
     * @param invocationContext Invocation context
     * @param parentActivityName Activity name that launches this request
     * @return <code>true</code> if document was launches, otherwise <code>false</code>
     */
    protected abstract boolean openDocument(MediaItem document,
                                            MediaItemType documentId,
                                            long milliseconds,
                                            FragmentActivity activity,
                                            DirectoryType dirType,
                                            InvocationContext invocationContext,
                                            String parentActivityName);

    /**
     * Opens Mmpm document
     * @param activity Activity to use
     * @param document Document object itself
     * @param invocationContext Invocation context
     */
    protected abstract void openMmpmDocument(FragmentActivity activity, Document document, InvocationContext invocationContext);

    /**
     * Opens Mmpm document
     * @param activity Activity to use
     * @param document Document object itself
     * @param milliseconds  Timeline for start playing audio/video
     * @param invocationContext Invocation context
     */
    protected abstract void openMmpmDocument(FragmentActivity activity, Document document, long milliseconds, InvocationContext invocationContext);

    /**
     * Finds preferred document format
     * @param document Document to search format
     * @return Preferred document format
     */
    public abstract DocumentFormat findPreferredFormat(Document document);

    /**
     * Opens document externally
     * @param activity Activity to use
     * @param document Document object itself
     */
    protected abstract void openDocumentExternally(FragmentActivity activity, Document document);

    /**
     * Opens episode regarding it's document type
     * @param mediaItem Media item
     * @param galleryId Gallery Id
     * @param milliseconds Timeline for start playing audio/video
     * @param activity Current activity
     * @return <code>true</code> if opened successfully, otherwise <code>false</code>
     */
    protected abstract boolean openEpisode(MediaItem mediaItem, MediaItemType galleryId, long milliseconds, FragmentActivity activity);

    /**
     * Opens link external
     * @param activity Current activity
     * @param linkItem Link to open
     */
    protected abstract void openLinkItem(FragmentActivity activity, MediaItem linkItem);

    /**
     * Launch appropriate activity depends on gallery display type
     * @param activity Current activity
     * @param galleryItem Gallery to use
     * @param dirType Type of directory
     * @param invocationContext Invocation context
     */
    public abstract void launchAppropriateImageActivity(FragmentActivity activity, MediaItem galleryItem, DirectoryType dirType, InvocationContext invocationContext);

    /**
     * Gets media item on a worker thread
     * @param itemId Media item id
     * @return MediaItem object, otherwise <code>null</code>
     */
    @CheckForNull
    protected abstract MediaItem getMediaItemOnWorkThread(ItemId itemId);

    /**
     * Gets information about download data
     * @param itemId ID of episode media
     * @param refreshCallback Callback to refresh data if getting form database fails
     * @param forceRefresh Used to force {@code refreshCallback} execution even {@code MediaEntry} exists in database
     * @return MediaEntry structure with data downloaded
     * @throws ItemNotFoundException If there is no such MediaEntry in application
     */
    public abstract MediaEntry getMediaEntry(ItemId itemId, Callable<String> refreshCallback, boolean forceRefresh) throws ItemNotFoundException;

    /**
     * Gets information about download data
     * @param entryId ID of episode media
     * @param refreshCallback Callback to refresh data if getting form database fails
     * @param forceRefresh Used to force {@code refreshCallback} execution even {@code MediaEntry} exists in database
     * @param mediaItem A {@link MediaItem} associated with the {@code entryId}
     * @return MediaEntry structure with data downloaded
     * @throws ItemNotFoundException If there is no such MediaEntry in application
     */
    public abstract MediaEntry getMediaEntry(ItemId entryId, Callable<String> refreshCallback, boolean forceRefresh, MediaItem mediaItem) throws ItemNotFoundException;

    /**
     * Gets information about download data.
     * @param itemId ID of episode media
     * @return MediaEntry structure with data downloaded
     * @throws ItemNotFoundException If there is no such MediaEntry in application
     */
    public abstract MediaEntry getMediaEntry(ItemId itemId, boolean preloadItemIndicesFromDb) throws ItemNotFoundException;

    /**
     * Gets information about download data. Does not reads additional index information.
     * @param entryId ID of episode media
     * @return MediaEntry structure with data downloaded
     */
    public abstract MediaEntry getMediaEntry(ItemId entryId);

    /**
     * Determine the current status of a {@link MediaItem} and whether it can be stopped
     * @param item                     to check download state
     * @return Whether download can be stopped
     */
    public abstract boolean canStopDownload(MediaItem item);

    /**
     * Gets information about download data
     * @param mediaItem Document for which to obtain the media entry
     * @param shouldCreate Determines whether new MediaEntry must be created if it does not exist
     * @return {@code MediaEntry} object for the document
     */
    public abstract MediaEntry getEpisodeMediaEntry(AbstractConsumableElement mediaItem, boolean shouldCreate);

    /**
     * Refreshes cached episode media
     */
    public abstract void refreshEpisodeMedia();

    /**
     * Tries to consolidate future invocation context with prior one to produce updated playlist
     * @param activity Activity to use
     * @param mediaItem Media item
     * @param invocationContext Invocation context
     * @return modified playlist
     */
    protected abstract List<ItemId> getPlaylistFromContext(FragmentActivity activity, MediaItem mediaItem, InvocationContext invocationContext);

    /**
     * Updates new state of specified media item
     * @param galleryItem Gallery item
     */
    protected abstract void updateNewState(MediaItem galleryItem);
}
