/*
 * Keeps the session's download records (media entries) in a memory cache over the database and
 * sends each kind of media item to the screen or application that shows it. Entry lookups try the
 * cache map, then a set of ids already known to have no stored entry, then the database, and
 * cacheEntry puts an entry in the map while clearing its id from that set. Opening starts in
 * openMediaItem, which loads the item and hands it to openMediaItemForType to route by episode or
 * document type. Once a screen has started, openMediaItem marks the entry launched and posts a
 * launch event. Media items needed on the calling thread are loaded on one shared single-thread
 * worker, and the caller waits for the result.
 */
package com.zenveria.android.downloader;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.enums.DirectoryType;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.enums.PlayerMode;
import com.zenveria.android.event.MediaItemLaunchEvent;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.pieces.AbstractConsumableElement;
import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.InvocationContext;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.provider.ZenveriaFileProvider;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.ui.activity.AbstractDocumentViewer;
import com.zenveria.android.ui.activity.EpisodeShowActivity;
import com.zenveria.android.ui.activity.ImageViewActivity;
import com.zenveria.android.ui.activity.InteractiveViewerActivity;
import com.zenveria.android.ui.activity.ItemsHolder;
import com.zenveria.android.ui.activity.MmpmViewerActivity;
import com.zenveria.android.ui.activity.WebViewActivity;
import com.zenveria.android.utils.IntentHelper;
import com.zenveria.android.utils.MediaUtils;
import com.zenveria.android.utils.Utils;
import com.zenveria.android.video.exoplayer.PlayerActivity;
import com.zenveria.android.video.mediaplayer.VideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.CheckForNull;
import javax.inject.Inject;

import net.sqlcipher.Cursor;

/**
 * <pre>
 * Media items and their download records (media entries) of the session, backed by the database,
 * and the opening of each kind of item in the screen that shows it:
 *  - audio: the item page (played by the player service), video: the ExoPlayer or MediaPlayer screen,
 *    YouTube: the YouTube application;
 *  - images: the image viewer, interactives: the interactive viewer,
 *    PDF and office documents: the PDF viewer or, for the MMPM format, the MMPM page viewer;
 *  - links: the in-app browser or an external one; other documents: an external application.
 * Items the user may not access open on their item page.
 * </pre>
 */
public class MediaManager extends BaseMediaManager {

    private static final Logger L = Logger.getLogger(MediaManager.class);

    /** worker loading media items for callers on the main thread */
    private static final ExecutorService itemLoader = Executors.newSingleThreadExecutor(Utils.newThreadFactory("[MediaManager.loader-{0}]"));

    /**
     * Set by the injection call in the constructor; transient, so they are skipped if the manager
     * is serialized.
     */
    @Inject
    transient ISettingsManager settingsManager;

    @Inject
    transient BaseContentSourceManager contentSourceManager;

    @Inject
    transient INetworkManager networkManager;

    /**
     * The base constructor runs before injection, so the injected managers are still null while
     * super() executes.
     */
    public MediaManager() {
        super();
        Zenveria.getComponent().inject(this);
    }

    // ---- media entries ----

    @Override
    public MediaEntry getMediaEntry(ItemId entryId) {
        // A null id returns null without touching the cache, the set or the database.
        if (entryId == null) {
            return null;
        }
        // Lookup order: the memory cache, then the set of ids that have no stored entry, then the
        // database.
        MediaEntry entry = episodeMedia.get(entryId);
        if (entry == null) {
            // The set of missing ids is guarded by its own lock, while the cache map is read
            // without one. The check avoids repeating a database query for an id already known to
            // have no entry.
            synchronized (emptyEntries) {
                if (emptyEntries.contains(entryId)) {
                    return null;
                }
            }
            entry = databaseManager.getEpisodeMediaEntry(entryId, null);
            if (entry != null) {
                episodeMedia.put(entryId, entry);
            } else {
                // Remembers the miss, so later calls for this id return null straight from the set
                // until cacheEntry removes it.
                synchronized (emptyEntries) {
                    emptyEntries.add(entryId);
                }
            }
        }
        return entry;
    }

    /**
     * @param preloadItemIndicesFromDb whether the stored state (downloaded bytes, bookmark) is read again
     * @throws ItemNotFoundException if neither an entry nor the item exists
     */
    @Override
    public MediaEntry getMediaEntry(ItemId itemId, boolean preloadItemIndicesFromDb) throws ItemNotFoundException {
        // With no entry, one is built in memory from the media item. When the item is missing,
        // getMediaItem throws ItemNotFoundException, which reaches the caller. The new entry is
        // cached but not saved to the database.
        MediaEntry entry = getMediaEntry(itemId);
        if (entry == null) {
            final MediaItem mediaItem = getMediaItem(itemId);
            entry = getEpisodeMediaEntry(mediaItem, true);
        } else if (preloadItemIndicesFromDb) {
            entry.refreshBytesDownloaded();
            entry.updateBookmarkFromDb();
        }
        return entry;
    }

    @Override
    public MediaEntry getMediaEntry(ItemId itemId, Callable<String> refreshCallback, boolean forceRefresh) throws ItemNotFoundException {
        // Passes a null item, so the item is loaded only if no stored entry exists.
        return getMediaEntry(itemId, refreshCallback, forceRefresh, null);
    }

    /**
     * @param refreshCallback supplies the download URL when the stored entry has none, or when forced
     * @param forceRefresh    whether the stored entry is read again and its URL refreshed
     * @param mediaItem       the item of the entry, loaded when null and needed
     */
    @Override
    public MediaEntry getMediaEntry(ItemId entryId, Callable<String> refreshCallback, boolean forceRefresh, MediaItem mediaItem)
            throws ItemNotFoundException {
        // Forcing skips the cache, so the database copy replaces any cached object when cacheEntry
        // runs below.
        MediaEntry entry = forceRefresh ? null : episodeMedia.get(entryId);
        if (entry == null) {
            entry = databaseManager.getEpisodeMediaEntry(entryId, refreshCallback);
            if (entry == null) {
                // With no stored entry, a new one is built from the item and the callback's URL
                // (null if there is no callback or it fails). It is saved at once, unlike the
                // entries getEpisodeMediaEntry creates, which are only cached.
                final MediaItem item = mediaItem != null ? mediaItem : getMediaItem(entryId);
                entry = createMediaEntry(item, callUrl(refreshCallback));
                entry.saveToDatabase();
            } else if (forceRefresh) {
                // Only a non-empty URL that differs from the entry's downloaded URL replaces the
                // download URL. For example, a callback that returns the same URL or an empty
                // string leaves the entry as it is.
                final String url = callUrl(refreshCallback);
                if (!TextUtils.isEmpty(url) && !url.equals(entry.getDownloadedUrl())) {
                    entry.setDownloadUrl(url);
                }
            }
            // Every path that reaches this line caches the entry and clears its id from the set of
            // missing ids.
            cacheEntry(entry);
        }
        return entry;
    }

    /**
     * @param shouldCreate whether a new entry is created (in memory) for an item without one
     */
    @Override
    public MediaEntry getEpisodeMediaEntry(AbstractConsumableElement mediaItem, boolean shouldCreate) {
        // A null item gives null.
        if (mediaItem == null) {
            return null;
        }
        final ItemId itemId = ItemId.of(mediaItem);
        MediaEntry entry = getMediaEntry(itemId);
        // Elements that are not MediaItem only get a lookup: no entry is created or remade for
        // them.
        if (!(mediaItem instanceof MediaItem)) {
            return entry;
        }
        final MediaItem item = (MediaItem) mediaItem;
        // When shouldCreate is false, a missing entry stays null. A created entry is cached only,
        // not written to the database here.
        if (entry == null && shouldCreate) {
            entry = createMediaEntry(item, null);
            cacheEntry(entry);
        } else if (entry != null && entry.getDocType() != item.getDocType()
                && entry.isStatusEqual(MediaEntry.DownloadStatus.UNKNOWN) && entry.getBytesDownloaded() == 0) {
            // entry made before the type of the item was known: nothing downloaded yet, so remake it
            final MediaEntry remade = createMediaEntry(item, entry.getDownloadedUrl());
            // Duration and bookmark are copied, so playback state survives the remake. The status
            // and byte count need no copying, because the condition requires UNKNOWN and zero.
            remade.setDuration(entry.getDuration());
            remade.setBookmark(entry.getBookmark());
            entry = remade;
            cacheEntry(entry);
        }
        return entry;
    }

    /**
     * The entry is typed episode or document from the item and placed in the secure store. For
     * example, an item whose isEpisode() is true gets TYPE_EPISODE.
     */
    private MediaEntry createMediaEntry(MediaItem item, String url) {
        final int type = item.isEpisode() ? AbstractElement.TYPE_EPISODE : AbstractElement.TYPE_DOCUMENT;
        return new MediaEntry(item.getItemId(), url, type, item.getDocType(), MediaStoreType.SECURE_STORE);
    }

    /**
     * Keys the entry by its own item id and removes any earlier "no entry" mark, so
     * getMediaEntry(ItemId) no longer returns null for that id.
     */
    private void cacheEntry(MediaEntry entry) {
        final ItemId itemId = entry.getItemId();
        episodeMedia.put(itemId, entry);
        synchronized (emptyEntries) {
            emptyEntries.remove(itemId);
        }
    }

    /**
     * Any exception from the callback is logged and turned into null, so a failing URL source
     * never stops the entry lookup.
     */
    private static String callUrl(Callable<String> callback) {
        if (callback == null) {
            return null;
        }
        try {
            return callback.call();
        } catch (Exception e) {
            L.w("Can't get the download url", e);
            return null;
        }
    }

    @Override
    public boolean canStopDownload(MediaItem item) {
        // Only looks up an existing entry, so an item without an entry gives false.
        final MediaEntry entry = getEpisodeMediaEntry(item, false);
        return entry != null && (entry.isDownloadingStatus()
                || entry.isStatusEqual(MediaEntry.DownloadStatus.WAITING_FOR_WIFI));
    }

    @Override
    public void refreshEpisodeMedia() {
        // reset runs first, so when no context was last active the method ends without reading any
        // entries.
        reset();
        final ContextId contextId = settingsManager.getLastActiveContextId();
        if (contextId == null) {
            return;
        }
        // Reads every stored entry from the cursor into the cache map. A null cursor leaves the
        // map as reset left it.
        final Cursor cursor = databaseManager.getEpisodeMediaEntries();
        if (cursor != null) {
            MediaEntry.fillFromDbCursor(cursor, episodeMedia);
        }
    }

    @CheckForNull
    @Override
    protected MediaItem getMediaItemOnWorkThread(final ItemId itemId) {
        // The query runs on the single loader thread and the caller blocks on the future, so loads
        // from different callers run one after another.
        final Future<MediaItem> future = itemLoader.submit(new Callable<MediaItem>() {
            @Override
            public MediaItem call() throws Exception {
                return databaseManager.getMediaItemOrThrow(itemId);
            }
        });
        try {
            return future.get();
        } catch (ExecutionException e) {
            L.w("Media item not found: " + itemId, e.getCause());
            return null;
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so code further up the calling thread can still see
            // the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    // ---- formats ----

    /**
     * @return the MMPM format when MMPM is preferred (or the document has no format of its own type),
     * else the format of the document's own type, else the first format; null without formats
     */
    @Override
    public DocumentFormat findPreferredFormat(Document document) {
        // A document with a null or empty format list gives null.
        final List<DocumentFormat> formats = document.getFormats();
        if (formats == null || formats.isEmpty()) {
            return null;
        }
        final DocumentFormat mmpm = findDocumentFormat(document, DocumentType.MMPM);
        final DocumentFormat own = findDocumentFormat(document, document.getDocType());
        // MMPM wins in two cases: when the document has no format of its own type, or when its
        // type can be shown as MMPM and the setting prefers MMPM. For example, a PDF with both
        // formats and the setting off returns its PDF format.
        if (mmpm != null && (own == null || (document.getDocType().isMmpmCompatible() && settingsManager.isMmpmFormatPreferred()))) {
            return mmpm;
        }
        // Without an MMPM choice, the own-type format is used, or else the first format in the
        // list.
        return own != null ? own : formats.get(0);
    }

    // ---- downloads ----

    @Override
    public void startDownload(final FragmentActivity activity, final MediaItem mediaItem, final boolean popupDownloadOptions,
                              final InvocationContext invocationContext) {
        // Null, unsupported or non-downloadable items are ignored without any message.
        if (mediaItem == null || !mediaItem.isSupported() || !mediaItem.isDownloadable()) {
            return;
        }
        // The restart check applies only to document episodes. The download goes ahead if either
        // the start check or the restart check passes.
        final boolean restart = mediaItem instanceof AbstractDocumentEpisode
                && canRestartDownload((AbstractDocumentEpisode) mediaItem);
        if (!canStartDownload(mediaItem) && !restart) {
            return;
        }
        // Being offline does not stop the download. The toast only tells the user it waits for a
        // connection, and it shows only when popups were asked for.
        if (popupDownloadOptions && activity != null && app.isOffline()) {
            Toast.makeText(activity, R.string.waiting_for_connection, Toast.LENGTH_SHORT).show();
        }

        final ItemId itemId = mediaItem.getItemId();
        Zenveria.executeAsync(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread. The entry is created if needed and set to
                // REQUESTING, unless it is already downloaded, before the download service is
                // asked to start.
                final MediaEntry entry = getEpisodeMediaEntry(mediaItem, true);
                if (entry != null && !entry.isDownloaded()) {
                    entry.setDownloadStatus(MediaEntry.DownloadStatus.REQUESTING);
                }
                Zenveria.getDownloadService().startDownload(itemId, true);
            }
        });
    }

    // ---- opening ----

    @Override
    public void openMediaItem(FragmentActivity activity, ItemId itemId, long milliseconds, DirectoryType dirType,
                              boolean withPopups, InvocationContext invocationContext, String parentActivityName) {
        // Without an activity or an id, nothing happens.
        if (activity == null || itemId == null) {
            return;
        }
        final MediaItem mediaItem;
        try {
            // A thrown ItemNotFoundException and a null result both end the call with a log line
            // and no screen opened.
            mediaItem = getMediaItemSynch(itemId);
        } catch (ItemNotFoundException e) {
            L.w("Can't open " + itemId, e);
            return;
        }
        if (mediaItem == null) {
            L.w("Can't open " + itemId + ": not found");
            return;
        }
        // Unsupported items show a toast only when popups are enabled; otherwise they are skipped
        // silently.
        if (!mediaItem.isSupported()) {
            if (withPopups) {
                Toast.makeText(activity, R.string.not_supported, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        final boolean opened = openMediaItemForType(mediaItem, mediaItem.getItemType(), milliseconds, activity,
                dirType, withPopups, invocationContext, parentActivityName);
        // Launch bookkeeping runs only when a screen was started. The entry is created if needed
        // and saved only on its first launch, so firstLaunch is true once per entry.
        if (opened) {
            final MediaEntry entry = getEpisodeMediaEntry(mediaItem, true);
            final boolean firstLaunch = entry != null && !entry.isLaunched();
            if (firstLaunch) {
                entry.setLaunched(true);
                entry.saveToDatabase();
            }
            // The event also records whether the item was opened from the downloader directory.
            app.postEvent(new MediaItemLaunchEvent(mediaItem, firstLaunch, dirType == DirectoryType.DOWNLOADER));
        }
    }

    @Override
    protected boolean openMediaItemForType(MediaItem mediaItem, MediaItemType mediaItemType, long milliseconds,
                                           FragmentActivity activity, DirectoryType dirType, boolean withPopups,
                                           InvocationContext invocationContext, String parentActivityName) {
        // The new flag is cleared before any routing, so even an item then refused by the offline
        // check counts as seen.
        updateNewState(mediaItem);

        // The access check comes before the offline check, so an inaccessible item opens its page
        // even when offline.
        if (mediaItem instanceof AbstractDocumentEpisode && !((AbstractDocumentEpisode) mediaItem).isAccessible()) {
            // not purchased or binding required: the item page tells how to get it
            activity.startActivity(createItemPageIntent(activity, mediaItem));
            return true;
        }
        // Without popups, the offline check is skipped and opening goes ahead.
        if (withPopups && app.isOffline() && !isAvailableOffline(mediaItem)) {
            Toast.makeText(activity, R.string.not_available_offline, Toast.LENGTH_SHORT).show();
            return false;
        }

        // The episode check comes first. An item that is neither an episode nor a document returns
        // false, so no launch is recorded.
        if (mediaItem.isEpisode()) {
            return openEpisode(mediaItem, mediaItemType, milliseconds, activity);
        }
        if (mediaItem.isDocument()) {
            return openDocument(mediaItem, mediaItemType, milliseconds, activity, dirType, invocationContext, parentActivityName);
        }
        return false;
    }

    private boolean isAvailableOffline(MediaItem mediaItem) {
        final MediaEntry entry = getEpisodeMediaEntry(mediaItem, false);
        return entry != null && entry.isDownloaded();
    }

    @Override
    protected boolean openDocument(MediaItem document, MediaItemType documentId, long milliseconds, FragmentActivity activity,
                                   DirectoryType dirType, InvocationContext invocationContext, String parentActivityName) {
        switch (documentId) {
            case IMAGE:
                launchAppropriateImageActivity(activity, document, dirType, invocationContext);
                return true;
            // The interactive viewer allows swiping unless the directory is UNSWIPABLE.
            case INTERACTIVE:
                activity.startActivity(InteractiveViewerActivity.createIntent(activity, (Document) document,
                        dirType != DirectoryType.UNSWIPABLE, invocationContext, null));
                return true;
            case WWW:
                openLinkItem(activity, document);
                return true;
            // These document types use the same routing as episodes.
            case YOUTUBE:
            case AUDIO:
            case VIDEO:
                return openEpisode(document, documentId, milliseconds, activity);
            // If findPreferredFormat chooses MMPM, the page viewer opens. Otherwise only a PDF
            // document has an in-app viewer, and the office types open in another application.
            case PDF:
            case MSWORD:
            case MSDOC:
            case MSPOWERPOINT: {
                final Document doc = (Document) document;
                final DocumentFormat format = findPreferredFormat(doc);
                if (format != null && format.getDocType() == DocumentType.MMPM) {
                    openMmpmDocument(activity, doc, milliseconds, invocationContext);
                } else if (doc.getDocType() == DocumentType.PDF) {
                    // The position is cast to int and passed to the viewer as the page to show.
                    activity.startActivity(AbstractDocumentViewer.createIntent(activity, doc, (int) milliseconds,
                            parentActivityName, invocationContext));
                } else {
                    // no in-app renderer for the office format itself
                    openDocumentExternally(activity, doc);
                }
                return true;
            }
            // Any other type is handed to an external application.
            default:
                openDocumentExternally(activity, (Document) document);
                return true;
        }
    }

    @Override
    protected void openMmpmDocument(FragmentActivity activity, Document document, InvocationContext invocationContext) {
        // Opens at page 0.
        openMmpmDocument(activity, document, 0, invocationContext);
    }

    /**
     * @param milliseconds for documents: the page to show first
     */
    @Override
    protected void openMmpmDocument(FragmentActivity activity, Document document, long milliseconds, InvocationContext invocationContext) {
        // Builds the shared document viewer intent, then setClass sends it to the MMPM page viewer
        // while keeping its extras.
        activity.startActivity(AbstractDocumentViewer.createIntent(activity, document, (int) milliseconds, null, invocationContext)
                .setClass(activity, MmpmViewerActivity.class));
    }

    /**
     * Opens the downloaded file in another application; a document not downloaded (or kept encrypted)
     * is opened from its URL when online, or downloaded first.
     */
    @Override
    protected void openDocumentExternally(final FragmentActivity activity, final Document document) {
        // The entry is created in memory when missing. A new entry is not downloaded, so only
        // entries already downloaded reach the file branch.
        final MediaEntry entry = getEpisodeMediaEntry(document, true);
        if (entry != null && entry.isDownloaded()) {
            try {
                final MediaStore store = entry.getMediaStore();
                // Only stores that give plain file access can be handed over. Otherwise, or when
                // the file is missing or can't be read, the code falls through to the URL branch.
                if (store.supportsFileAccess()) {
                    final MediaStore.MediaStoreItem item = store.getMediaStoreItem(document.getItemId());
                    final File file = item != null ? item.getFile() : null;
                    if (file != null && file.canRead()) {
                        // The file is shared through the app's file provider URI, with the
                        // document's MIME type, so the other application can read it.
                        IntentHelper.openExternalViewer(activity, ZenveriaFileProvider.getUri(activity, file), document.getMimeType());
                        return;
                    }
                }
            } catch (MediaNotAvailableException | RuntimeException e) {
                // Store failures are logged and handled as if the document were not downloaded.
                L.w("Can't open the downloaded file of " + document, e);
            }
        }

        // Offline with no usable file, the user gets a toast and nothing opens.
        if (app.isOffline()) {
            Toast.makeText(activity, R.string.not_available_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        final String url = document.getBestUrl(false);
        if (!TextUtils.isEmpty(url)) {
            IntentHelper.openExternalViewer(activity, Uri.parse(url), document.getMimeType());
        } else if (document.isDownloadable()) {
            startDownload(activity, document, false, null);
            activity.getSupportFragmentManager().beginTransaction()
                    .add(WaitDownloadingFragment.newInstance(document.getItemId(), true, null), WaitDownloadingFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Opens an episode (or an audio/video/YouTube document): audio on the item page, where the player
     * service plays it; video in the player chosen in the settings; YouTube in the YouTube application.
     *
     * @param milliseconds position to start playing at (0 to let the player decide)
     */
    @Override
    protected boolean openEpisode(MediaItem mediaItem, MediaItemType galleryId, long milliseconds, FragmentActivity activity) {
        // YouTube items go to the YouTube application with the item's URL.
        if (galleryId == MediaItemType.YOUTUBE) {
            IntentHelper.startYouTubeIntent(activity, mediaItem.getUrl());
            return true;
        }
        // Only an Episode of type VIDEO reaches a player. Audio, and video items that are not an
        // Episode, open on the item page.
        if (!(mediaItem instanceof Episode) || galleryId != MediaItemType.VIDEO) {
            activity.startActivity(createItemPageIntent(activity, mediaItem));
            return true;
        }

        final Episode episode = (Episode) mediaItem;
        // A positive position is stored as the entry's bookmark, and the player is told to load
        // it. A position of 0 or less leaves the stored bookmark untouched.
        final boolean loadBookmark = milliseconds > 0;
        if (loadBookmark) {
            final MediaEntry entry = getEpisodeMediaEntry(episode, true);
            if (entry != null) {
                entry.setBookmark(milliseconds);
            }
        }

        // the frames of the players' scrub strip, made in the background for the next time the video is played
        app.getStoryboardHandler().startStoryboardCreationIfRequired(episode);

        // MEDIA_PLAYER chooses the MediaPlayer screen, and every other mode uses the ExoPlayer
        // screen. The surface view is used in the surface mode or for MPD (DASH) videos.
        final PlayerMode playerMode = settingsManager.getPlayerMode();
        if (playerMode == PlayerMode.MEDIA_PLAYER) {
            activity.startActivity(VideoActivity.createIntent(activity, episode, false));
        } else {
            final boolean useSurface = playerMode == PlayerMode.EXO_PLAYER_SURFACE
                    || new MediaUtils().isVideoOfType(episode, ContainerType.MPD);
            activity.startActivity(PlayerActivity.createIntent(activity, episode, false, useSurface, false, loadBookmark));
        }
        return true;
    }

    /**
     * Opens the item page by the content source slug and the item slug. The last argument tells
     * the page whether the item is a document.
     */
    private static android.content.Intent createItemPageIntent(FragmentActivity activity, MediaItem mediaItem) {
        return EpisodeShowActivity.createIntent(activity, mediaItem.contentSourceSlug, mediaItem.slug,
                mediaItem.getUser(), "", mediaItem.isDocument());
    }

    @Override
    protected void openLinkItem(FragmentActivity activity, MediaItem linkItem) {
        // An item with no URL shows a toast instead of opening.
        final String url = linkItem.getUrl();
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(activity, R.string.app_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        final Uri uri = Uri.parse(url);
        // The item decides between the in-app browser and an external viewer.
        if (linkItem.shouldLoadUrlInApps()) {
            activity.startActivity(WebViewActivity.createIntent(activity, linkItem.getTitle(), uri));
        } else {
            IntentHelper.openExternalViewer(activity, uri);
        }
    }

    @Override
    public void launchAppropriateImageActivity(FragmentActivity activity, MediaItem galleryItem, DirectoryType dirType,
                                               InvocationContext invocationContext) {
        // A playlist is built only when swiping is allowed. An UNSWIPABLE directory opens the
        // single image with a null playlist.
        final boolean swipable = dirType != DirectoryType.UNSWIPABLE;
        final List<ItemId> playlist = swipable ? getPlaylistFromContext(activity, galleryItem, invocationContext) : null;
        activity.startActivity(ImageViewActivity.createIntent(activity, galleryItem.getItemId(), playlist, swipable,
                invocationContext));
    }

    /**
     * @return the images to swipe through: those of the collection or folder the item is opened from,
     * else those of the screen it is opened from, else those of the item's folder
     */
    @Override
    protected List<ItemId> getPlaylistFromContext(FragmentActivity activity, MediaItem mediaItem, InvocationContext invocationContext) {
        final ItemId itemId = mediaItem.getItemId();
        List<ItemId> candidates = null;

        // Context lookups need a slug. Targets other than COLLECTION and FOLDER fall through to
        // the next sources.
        if (invocationContext != null && invocationContext.getSlug() != null) {
            switch (invocationContext.getTarget()) {
                case COLLECTION:
                    candidates = databaseManager.getDatabaseItemsForCollectionBySlug(invocationContext.getSlug());
                    break;
                case FOLDER:
                    candidates = getChannelItems(ChannelId.make(invocationContext.getSlug(), itemId.getContextId()));
                    break;
                default:
                    break;
            }
        }
        // Each later source is tried only while the list is still null or empty.
        if (Utils.isEmpty(candidates) && activity instanceof ItemsHolder) {
            candidates = ((ItemsHolder) activity).getItemsIdList();
        }
        if (Utils.isEmpty(candidates) && mediaItem.parentSlug != null) {
            candidates = getChannelItems(ChannelId.make(mediaItem.parentSlug, itemId.getContextId()));
        }

        final List<ItemId> playlist = new ArrayList<>();
        if (candidates != null) {
            // Keeps the source's order but only images, plus the opened item even if it is not an
            // image. isImage loads each candidate, so every id in the list costs one item load.
            for (ItemId candidate : candidates) {
                if (candidate.equals(itemId) || isImage(candidate)) {
                    playlist.add(candidate);
                }
            }
        }
        // The opened item is always in the playlist; if no source held it, it goes first. For
        // example, candidates [a, b] without x give [x, a, b] when a and b are images.
        if (!playlist.contains(itemId)) {
            playlist.add(0, itemId);
        }
        return playlist;
    }

    /**
     * Turns the folder's content into ids and skips elements that are not media items. A null
     * result from the database stays null, so the caller tries its next source.
     */
    private List<ItemId> getChannelItems(ChannelId channelId) {
        final List<AbstractElement> elements = databaseManager.getChannelContent(channelId);
        if (elements == null) {
            return null;
        }
        final List<ItemId> ids = new ArrayList<>(elements.size());
        for (AbstractElement element : elements) {
            if (element instanceof MediaItem) {
                ids.add(ItemId.of(element));
            }
        }
        return ids;
    }

    /**
     * An id whose item can't be found counts as not an image and is left out.
     */
    private boolean isImage(ItemId itemId) {
        try {
            final MediaItem item = getMediaItem(itemId);
            return item.getItemType() == MediaItemType.IMAGE;
        } catch (ItemNotFoundException e) {
            return false;
        }
    }

    /**
     * An opened item is no longer new.
     */
    @Override
    protected void updateNewState(MediaItem galleryItem) {
        // Only discards the flag when it is set, so items already seen are left untouched.
        if (galleryItem.isNew()) {
            galleryItem.discardIsNew();
        }
    }
}
