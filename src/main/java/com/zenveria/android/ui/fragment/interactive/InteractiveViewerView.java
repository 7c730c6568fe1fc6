package com.zenveria.android.ui.fragment.interactive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.stream.JsonWriter;
import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.enums.DirectoryType;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.PostActionType;
import com.zenveria.android.enums.Scheme;
import com.zenveria.android.enums.SendEmailStatus;
import com.zenveria.android.enums.StatusCode;
import com.zenveria.android.event.ChannelSyncResultEvent;
import com.zenveria.android.event.CreateDeleteMediaItemEvent;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.event.MediaItemLaunchEvent;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.exception.NoBindingException;
import com.zenveria.android.interactives.InfoRequestProcessorFactory;
import com.zenveria.android.interactives.InteractivesInterface;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ChannelSyncManager;
import com.zenveria.android.manager.ChannelSyncManager.ChannelSyncResult;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.media.viewer.MmpmLoader;
import com.zenveria.android.media.viewer.MmpmPage;
import com.zenveria.android.media.viewer.PdfLoader;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ChannelsTreeModel.ChannelNode;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.SubscribedChannelInfo;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.collections.provider.SharedInCollectionsProvider;
import com.zenveria.android.network.collections.provider.UserCollectionsProvider;
import com.zenveria.android.network.handler.PostResponse;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.InvocationContext;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.store.ImageStore;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.InteractiveController;
import com.zenveria.android.ui.activity.InteractiveViewerActivity;
import com.zenveria.android.ui.activity.ZenveriaActivity;
import com.zenveria.android.ui.activity.WebViewActivity;
import com.zenveria.android.ui.adapter.search.InteractivesSearchFilter;
import com.zenveria.android.ui.binder.data.ChannelBinderData;
import com.zenveria.android.ui.binder.data.ContentData;
import com.zenveria.android.ui.binder.data.MediaItemBinderData;
import com.zenveria.android.upload.UploadManager;
import com.zenveria.android.utils.Cache;
import com.zenveria.android.utils.FilterParser;
import com.zenveria.android.utils.MediaEntryImageKey;
import com.zenveria.android.utils.SingleValueCache;
import com.zenveria.android.utils.Utils;
import com.zenveria.android.utils.WebViewClientEx;
import com.squareup.otto.Subscribe;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.Response;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFileMediafly;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view owns the WebView it creates in its constructor. After clearView() nulls that reference,
 * runFunction and load(MediaEntry) silently skip the WebView, so the instance is not meant to
 * display anything afterwards.
 */
public class InteractiveViewerView extends LinearLayout {

    /**
     * The hosting Context must implement this interface. onAttachedToWindow casts getContext() to
     * it to get the controller, and every navigation or control URL is delegated to that
     * controller, so it must be attached before the page can navigate.
     */
    public interface Contract {
        InteractiveController getInteractiveController();
    }

    private static final boolean TRACE = false;
    private static final Logger L = Logger.getLogger(InteractiveViewerView.class);
    private static final String TAG = Utils.getTag(InteractiveViewerView.class);
    private static final boolean RESPOND_TEST_PAGE = false;

    /**
     * Used only by openEmbedItem to resolve numbered pages of MMPM-compatible entries into
     * bitmaps.
     */
    private final MmpmLoader mmpmLoader = new MmpmLoader();
    /**
     * Bound to the Looper of the thread that runs the constructor. getHandler() is overridden to
     * return it, and background work posts JavaScript evaluation to it so evaluateJavascript runs
     * on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * A single-shot latch handed to the channel tree and JSON builders in runMflyInit and
     * runMflySyncCall. clearView() counts it down so those builders can see the view is going
     * away; it is never reset, so a cleared view stays terminated.
     */
    private final CountDownLatch terminator = new CountDownLatch(1);

    @Inject
    transient BaseContentSourceManager contentSourceManager;

    @Inject
    transient ChannelsManager channelManager;

    @Inject
    transient ISettingsManager settingsManager;

    @Inject
    transient BaseMediaManager mediaManager;

    @Inject
    transient IDatabaseManager databaseManager;

    @Inject
    transient INetworkManager networkManager;

    @Inject
    transient IZenveria app;

    @Inject
    transient UploadManager uploadManager;

    @Inject
    transient DrawableManager imageManager;

    /**
     * Set together by load(MediaEntry) and read from WebView request threads and executor tasks,
     * hence volatile. Most handlers build ItemIds and ChannelIds from contextId, so requests that
     * arrive before load() have no context to resolve against.
     */
    private volatile ItemId itemId;
    private volatile ContextId contextId;
    private volatile MediaEntry mediaEntry;
    /**
     * Guards the one-time app.updateSummary(true) call made on the first sync-status query of this
     * view.
     */
    private boolean isSummaryUpdateCalled;

    /**
     * Set by load(MediaEntry) and cleared in the finally block of shouldInterceptRequest. Only the
     * first intercepted request after a load is treated as the start page, and only its failure
     * triggers the error dialog and allowBack.
     */
    private volatile boolean requestingStartPage;

    private WebView webView;
    /**
     * Both timestamps hold System.nanoTime() readings used to throttle status pushes. They start
     * at 0, so the first event after the page loads always passes the check.
     */
    private long lastDownloadStatusRun;
    private long lastSyncStatusRun;
    /**
     * Created lazily on the UI thread by getSearchFilter(), which polls for it from the calling
     * thread.
     */
    private InteractivesSearchFilter searchFilter;

    /**
     * HTTPS until initScheme runs. getRoot(), the image/screensaver prefixes and all JSON writers
     * depend on it, so it must be set before the page URL is built.
     */
    private Scheme scheme = Scheme.HTTPS;

    /**
     * Holds open zip archives keyed by item. Whenever the cache drops an archive, whether evicted,
     * replaced or cleared by releaseMemory(), entryRemoved closes it while holding the archive's
     * own monitor. getInputStreamFromZip takes the same lock, so a close cannot interleave with an
     * entry lookup.
     */
    private final Cache<ItemId, ZipFileMediafly> zipFileCache = new SingleValueCache<ItemId, ZipFileMediafly>() {
        @Override
        protected void entryRemoved(boolean evicted, ItemId key, ZipFileMediafly oldValue, ZipFileMediafly newValue) {
            if (oldValue != null) {
                synchronized (oldValue) {
                    Utils.close(oldValue);
                }
            }
        }
    };

    /**
     * These two maps are filled by the event-bus subscribers from any thread, hence
     * ConcurrentHashMap. mflySyncRunnable drains them into one mflySync call, and keying by id
     * collapses repeated events for the same channel or item into a single entry.
     */
    private final Map<ChannelId, ChannelNode> updatedChannels = new ConcurrentHashMap<>();
    private final Map<ItemId, MediaItem> updatedMediaItems = new ConcurrentHashMap<>();

    private InteractiveController controller;

    private InteractivesInterface interactivesInterface;

    private InvocationContext invocationContext;
    private String queryParams;
    private String title;
    private boolean allowBack;
    private static final int BUFFER_SIZE = 160 * 1024;
    private static final int OUTPUT_STREAM_SIZE = 8 * 1024;
    private static final long SYNC_STATUS_RUN_DELAY_NS = 2 * 1000L;
    private static final long DOWNLOAD_STATUS_RUN_DELAY_NS = 1 * 1000000L;
    /**
     * Set by the host while the page isn't ready. onPageFinished consumes it by calling
     * mflyResume() once and clearing the flag.
     */
    private boolean pendingMflyResume;
    /**
     * Becomes true when an embed page finishes loading for a live activity and is never reset.
     * Every JavaScript push (status, sync, download) waits for it, so nothing is sent to a page
     * that hasn't defined the mfly functions yet.
     */
    private boolean loadingFinished = false;
    /**
     * Screensaver state. When a request names a .zip, the flag is cleared and rootUrl remembers
     * the archive URL prefix. The next handleScreensaverRequest downloads the archive once, and
     * later requests resolve paths relative to rootUrl inside it.
     */
    private boolean screensaverArchiveDownloaded = true;
    private String rootUrl = null;
    /**
     * Items whose download this view has already forced through startEmbedDownload, used to avoid
     * re-queuing one that is still in the download service.
     */
    private Set<ItemId> embedLoadings = new HashSet<>();
    /**
     * Running match counter shared by the recursive writeFilteredElements calls.
     * getFilterResponseByParams resets it to 0 before each tree walk so that limit/offset apply
     * across the whole tree, not per node.
     */
    private int filteredElementsFound = 0;

    /**
     * Posted to the UI thread by the event handlers, it hops straight to a background task because
     * runMflySyncCall refuses the main thread. The maps are cleared only after the JSON has been
     * built from their values.
     */
    private final Runnable mflySyncRunnable = () -> Zenveria.executeAsync(() -> {
        runMflySyncCall(updatedChannels.values(), updatedMediaItems.values());
        updatedChannels.clear();
        updatedMediaItems.clear();
    });

    private final static String REST_API_CONTROL = "interactive-api";
    private final static String REST_RESOURCE_CONTROL = "interactive-resource";
    private final static String REST_REDIRECT_CONTROL = "interactive-redirect";

    /**
     * Path names appended to getRoot() to form request URLs. Routing compares with startsWith,
     * endsWith or equals depending on the name, so renaming one changes which handler a page URL
     * reaches.
     */
    private final static String DATA_LOGOUT_ROOT = "logout";
    private final static String RESTFUL_ROOT = "https://interactive-api/";
    private final static String MFLY_ROOT = "mfly://data/";
    private final static String INFO_ROOT = "info";
    private final static String SYNCED_INFO_ROOT = "syncedinfo";
    private static final String NOTIFICATIONS_ROOT = "notifications";
    private final static String ADD_NOTIFICATIONS_ROOT = "addNotification";
    private final static String REMOVE_NOTIFICATIONS_ROOT = "removeNotification";
    private final static String GET_NOTIFICATIONS_ROOT = "getNotificationStatus";
    private static final String EMAIL_STATUS_ROOT = "email-status";
    private final static String REMOVE_FROM_DOWNLOADER_ROOT = "removeFromDownloader/";
    private final static String ADD_TO_DOWNLOADER_ROOT = "addToDownloader/";
    private final static String INTERACTIVES_ROOT = "interactive";
    private final static String SYNC_STATUS_ROOT = "getSyncStatus";
    private final static String DOWNLOAD_STATUS_ROOT = "download/status";
    private final static String DOWNLOADS_ROOT = "downloads";
    /**
     * Evaluates to "downloads/status", matched exactly in handleDataRequest for overall progress,
     * while "downloads/<slug>/status" reaches the per-item handler.
     */
    private final static String DOWNLOADS_STATUS_ROOT = DOWNLOADS_ROOT + "/status";
    private final static String ACCOUNT_ROOT = "account";
    private final static String ONLINE_ROOT = "onlineStatus";
    private final static String NEW_ONLINE_ROOT = "online-status";
    private final static String FOLDER_ROOT = "folder";
    private final static String POST_ACTION_ROOT = "postaction/";
    private final static String DATA_POST_ACTION_ROOT = "actions";

    private final static String ITEM_ROOT = "item/";
    private final static String ITEMS_ROOT = "items";
    private final static String ENTRY_ROOT = "entry/";
    private final static String COLLECTIONS_ROOT = "collections";
    private final static String COLLECTION_ROOT = "collection/";
    private final static String CREATE_COLLECTION_ROOT = "createCollection";
    private final static String DELETE_COLLECTION_ROOT = "deleteCollection";
    private final static String REORDER_COLLECTION_ROOT = "reorderItemInCollection";
    private final static String RENAME_COLLECTION_ROOT = "renameCollection";
    private final static String ADD_TO_COLLECTION_ROOT = "addItemToCollection";
    private final static String REMOVE_ITEM_FROM_COLLECTION_ROOT = "removeItemFromCollection";

    private final static String FILTER_ROOT = "filter";
    private final static String EMBED_ROOT = "embed";
    private final static String GPS_ROOT = "gps";
    private static final String SHARE_URL_ROOT = "share";
    private static final String SEARCH_ROOT = "search";
    private static final String SYSTEM_ROOT = "system";
    /**
     * Evaluates to "system/uploadurl". Routing to it works only because handleDataRequest checks
     * endsWith(SYSTEM_ROOT) first, which an upload URL with a query does not satisfy.
     */
    private static final String SYSTEM_UPLOAD_ROOT = SYSTEM_ROOT + "/uploadurl";
    private static final String CREDENTIALS_ROOT = "credentials";

    /**
     * Last-segment names recognized by processRedirect for back, previous, next and logout
     * redirects.
     */
    private final static String PREVIOUS = "previous";
    private final static String NEXT = "next";
    private final static String BACK = "back";
    private final static String LOGOUT = "logout";

    private static final String MIME_HTML = "text/html";
    private static final String MIME_PLAIN_TEXT = "text/plain";
    private static final String MIME_JSON = "application/json";
    private static final String INTERACTIVE_INFO_MANIFEST = "mflyManifest.json";
    /**
     * Query parameter names for handleListRequest: list=last-viewed or list=recently-created.
     */
    private static final String LIST = "list";

    private static final String LAST_VIEWED = "last-viewed";
    private static final String RECENTLY_CREATED = "recently-created";
    private static final String FILTER = "filter";
    private static final String STATUS = "status";
    /**
     * The name under which the JavaScript bridge object is exposed to page scripts.
     */
    private static final String INTERACTIVES_INTERFACE = "InteractivesInterface";
    /**
     * Compared with the request method to route DELETE requests. It is also appended as
     * method=DELETE to info URLs so the info processor sees the delete.
     */
    private static final String DELETE = "DELETE";

    /**
     * Navigation commands the page issues by loading these URLs. shouldOverrideUrlLoading consumes
     * them and calls the controller; they never reach the network.
     */
    private static final String MFLY_ITEM_CONTROL = "mfly://control/item/";
    private static final String MFLY_GOTO_CONTROL = "mfly://control/goto/";
    private static final String MFLY_DONE_CONTROL = "mfly://control/done";
    private static final String MFLY_READY_CONTROL = "mfly://control/ready";
    private static final String MFLY_SHOW_CONTROL_BARS_CONTROL = "mfly://control/showControlBars";
    private static final String MFLY_HIDE_CONTROL_BARS_CONTROL = "mfly://control/hideControlBars";
    private static final String MFLY_GET_BOUND_USERS_CONTROL = "mfly://control/getboundusers";
    private static final String MFLY_PREVIOUS_CONTROL  = "mfly://control/previous";
    private static final String MFLY_NEXT_CONTROL   = "mfly://control/next";
    private static final String MFLY_REFRESH_CONTROL   = "mfly://control/refresh";
    private static final String MFLY_SHOW_DOWNLOADER_CONTROL   = "mfly://control/showDownloader";
    private static final String MFLY_SHOW_SETTINGS_CONTROL   = "mfly://control/showSettings";
    private static final String MFLY_SHOW_USER_MANAGEMENT_CONTROL   = "mfly://control/showUserManagement";
    private static final String MFLY_SHOW_COLLECTIONS_CONTROL = "mfly://control/showCollections";
    private static final String MFLY_EMAIL_CONTROL = "mfly://control/email/";
    private static final String MFLY_LOGOUT_CONTROL   = "mfly://control/logout";

    /**
     * Injection must run before setupWebView, which reads no injected fields itself but installs
     * clients whose callbacks do. The WebView fills this layout in both directions.
     */
    public InteractiveViewerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Zenveria.getComponent().inject(this);
        webView = new WebView(context);
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(webView, params);
        setupWebView(webView);
    }

    /**
     * The controller is resolved here rather than in the constructor. Until the view is attached,
     * controller is null and any control URL or logout handled before then would fail.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller = ((InteractiveViewerView.Contract) getContext()).getInteractiveController();
    }

    /**
     * Event-bus callback for connectivity changes. It pushes mflyOnlineStatus({"status":"online"})
     * or "offline" only once the page has loaded and can define that function.
     */
    @Subscribe
    public void onStatusChange(StatusEvent e) {
        if (loadingFinished)
            runFunction("mflyOnlineStatus(" + getNetworkStatusJSONString(e.isOnline()) + ")");
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * JavaScript and DOM storage are required by interactive content. File URLs may not reach
     * other origins, and caching is disabled and cleared so each load goes through the
     * intercepting client instead of stale copies. The bridge object is created here with a
     * reference back to this view.
     */
    protected void setupWebView(WebView webView) {
        WebSettings wSettings = webView.getSettings();
        wSettings.setJavaScriptEnabled(true);
        wSettings.setDomStorageEnabled(true);
        wSettings.setLoadWithOverviewMode(true);
        wSettings.setUseWideViewPort(true);
        wSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wSettings.setBuiltInZoomControls(true);
        wSettings.setAllowUniversalAccessFromFileURLs(false);
        wSettings.setAllowFileAccessFromFileURLs(false);
        wSettings.setAllowContentAccess(true);
        wSettings.setAllowFileAccess(true);
        wSettings.setDisplayZoomControls(false);
        webView.clearCache(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setKeepScreenOn(true);

        webView.setLayerType(LAYER_TYPE_HARDWARE, null);
        interactivesInterface = new InteractivesInterface(this);
        webView.addJavascriptInterface(interactivesInterface, INTERACTIVES_INTERFACE);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void load(MediaEntry mediaEntry) {
        this.itemId = mediaEntry.getItemId();
        this.contextId = ContextId.of(mediaEntry);
        this.mediaEntry = mediaEntry;
        L.d("load(): itemId=%s", itemId);
        requestingStartPage = true;

        initScheme(mediaEntry);

        if (webView != null)
            webView.loadUrl(getRootUrl(EMBED_ROOT) + "/" + Utils.urlEncode(mediaEntry.slug) + "/" + (queryParams == null ? "" : "?" + queryParams));
    }

    /**
     * Opens interactive-manifest.json inside the item's archive. getInteractiveResponse yields
     * null data when the entry is missing, and an IOException is swallowed. A non-empty manifest
     * selects HTTPS, while a missing, empty or unreadable one selects MFLY.
     */
    private void initScheme(MediaEntry mediaEntry) {
        boolean isManifestExist = false;
        try {
            WebResourceResponse interactiveManifestResponse = getInteractiveResponse(mediaEntry, "interactive-manifest.json");
            if (interactiveManifestResponse.getData() != null) {
                String manifest = IOUtils.toString(interactiveManifestResponse.getData(), StandardCharsets.UTF_8);
                boolean isEmpty = TextUtils.isEmpty(manifest);
                if (!isEmpty) {
                    isManifestExist = true;
                }
            }
        } catch (IOException ignored) {
        }

        scheme = isManifestExist ? Scheme.HTTPS : Scheme.MFLY;
    }

    /**
     * The base every data request must start with to be routed by handleDataRequest. It changes
     * with scheme, so URLs built before and after initScheme can differ.
     */
    private String getRoot() {
        switch (scheme) {
            case MFLY:
                return getMflyRoot();
            case HTTPS:
                return getRestfulRoot();
        }
        throw new UnsupportedOperationException("Unknown interactive scheme");
    }

    private String getRestfulRoot() {
        return RESTFUL_ROOT + REST_API_CONTROL + "/" + getVersion() + '/';
    }

    private String getRestfulRedirectRoot() {
        return RESTFUL_ROOT + REST_REDIRECT_CONTROL + "/" + getVersion() + '/';
    }

    @NonNull
    private String getRootUrl(String relativeUrl) {
        return getRoot() + relativeUrl;
    }

    public void load(String url) {
        webView.loadUrl(url);
    }

    public ContextId getContextId() {
        return contextId;
    }

    public InteractiveController getController() {
        return controller;
    }

    public boolean getLoadingFinished() {
        return loadingFinished;
    }

    public void setPendingMflyResume(boolean pendingMflyResume) {
        this.pendingMflyResume = pendingMflyResume;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Silently does nothing after clearView. The script is evaluated without a result callback, so
     * a failing function in the page is not reported here.
     */
    public void runFunction(String script) {
        WebView webView = this.webView;
        if (webView != null) {
            webView.evaluateJavascript(script, null);
        }
    }

    /**
     * Shared GET router used by the WebView client and, via isSync, by callers that need a
     * synchronous answer (see the location handler). The resource prefix is tested before the data
     * root, and returning null lets the caller fall back to normal WebView loading.
     */
    public WebResourceResponse processGet(String url, boolean isSync) throws IOException, JSONException, NoBindingException {
        WebResourceResponse response;

        if (url.startsWith(RESTFUL_ROOT + REST_RESOURCE_CONTROL)) {
            response = processResource(url);
        } else if (url.startsWith(getRoot())) {
            response = handleDataRequest(url, isSync);
        } else if (url.startsWith(scheme + "image/")) {
            response = handleImageRequest(url);
        } else if (url.startsWith(scheme + "screensaver/")) {
            response = handleScreensaverRequest(url);
        } else {
            response = null;
        }
        return response;
    }

    /**
     * DELETE router. For an item inside a collection under HTTPS, a path
     * /interactive-api/v5/collections/42/items/doc-1 gives segments [interactive-api, v5,
     * collections, 42, items, doc-1], so index 3 is the collection id 42 and the last segment
     * doc-1 is the item. Returns null for unknown URLs.
     */
    public WebResourceResponse processDelete(String url, String infoKey) throws IOException {
        final Uri uri = Uri.parse(url);
        String lastSegment = uri.getLastPathSegment();
        if (url.startsWith(getRootUrl(COLLECTIONS_ROOT))) {
            List<String> segments = uri.getPathSegments();
            if (segments.contains(ITEMS_ROOT)) {
                String collectionId = segments.get(3);
                return removeItemFromCollection(collectionId, lastSegment);
            } else
                return getDeleteCollectionResponse(uri);
        } else if (url.startsWith(getRootUrl(DOWNLOADS_ROOT)))
            return handleRemoveFromDownloader(uri);
        else if (url.startsWith(getRootUrl(INFO_ROOT)))
            return deleteInfo(uri, infoKey);
        else if (url.startsWith(getRootUrl(SYNCED_INFO_ROOT)))
            return deleteSyncedInfo(uri, infoKey);
        else if (url.startsWith(getRootUrl(NOTIFICATIONS_ROOT)))
            return deleteNotification(uri);
        return null;
    }

    /**
     * An empty key or the literal text "null" (as a page may send) is not appended. The URI then
     * gets method=DELETE before being handed to the info processor.
     */
    public WebResourceResponse deleteInfo(Uri uri, String infokey) throws IOException {
        Uri.Builder builder = uri.buildUpon();
        if (!infokey.isEmpty() && !infokey.equalsIgnoreCase("null")) {
            builder.appendPath(infokey);
        }
        return handleDataInfoRequest(appendDeleteMethod(builder.build()));
    }

    public WebResourceResponse deleteSyncedInfo(Uri uri, String infokey) throws IOException {
        Uri.Builder builder = uri.buildUpon();
        builder.appendPath(infokey);
        return handleDataSyncedInfoRequest(appendDeleteMethod(builder.build()));
    }

    @NonNull
    private Uri appendDeleteMethod(Uri build) {
        Uri.Builder deleteURIBuilder = build.buildUpon();
        deleteURIBuilder.appendQueryParameter("method", DELETE);
        return deleteURIBuilder.build();
    }

    /**
     * Offline, it answers with status 500 and a JSON reason instead of trying the network. Online,
     * it subscribes the user to the channel named by the last path segment and reports success
     * without checking the outcome of the network call.
     */
    public WebResourceResponse addNotification(String url) {
        if (app.isOffline()) {
            WebResourceResponse response = new WebResourceResponse("text/plain", null,
                    new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
            response.setStatusCodeAndReasonPhrase(500, "{\"message\": \"No Internet connection\"}");

            return response;
        }
        final Uri uri = Uri.parse(url);
        String slug = uri.getLastPathSegment();
        final Channel channel = new Channel(slug, contextId.getContentSourceSlug(), null);
        channel.setUser(contextId.getUserId());
        networkManager.addChannelNotification(channel);
        return new WebResourceResponse(MIME_PLAIN_TEXT, null,
                new ByteArrayInputStream(getResources().getString(R.string.success).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The notification slug is looked up locally from the channel slug and user before asking the
     * network manager to remove it. A false result turns the success body into a 404 carrying the
     * JSON message.
     */
    private WebResourceResponse deleteNotification(Uri uri) {
        String slug = uri.getLastPathSegment();
        String notificationSlug = databaseManager.getSubscribedChannelNotificationSlug(slug, contextId.getUserId());
        boolean success = networkManager.removeChannelNotification(null, notificationSlug, contextId.getUserId(), contextId.getContentSourceSlug());
        final WebResourceResponse response = new WebResourceResponse(MIME_PLAIN_TEXT, null,
                new ByteArrayInputStream(getResources().getString(R.string.success).getBytes(StandardCharsets.UTF_8)));
        if (!success) {
            setErrorMessage(response, "{\"message\": \"Cannot delete notification\"}");
        }
        return response;
    }

    /**
     * Reports only the type of the first subscription returned, or "none" for an empty collection,
     * as {"notification": "<type>"}.
     */
    private WebResourceResponse getNotifications(Uri uri) throws IOException {
        String slug = uri.getLastPathSegment();
        Collection<SubscribedChannelInfo> notifications = networkManager.getNotificationsForChannel(slug, contextId.getContentSourceSlug(), contextId.getUserId());
        String notificationType = notifications.isEmpty() ? "none" : notifications.iterator().next().notificationType().toString();
        return new WebResourceResponse(MIME_JSON, "UTF-8",
                new ByteArrayInputStream(("{\"notification\": \"" + notificationType + "\"}").getBytes(StandardCharsets.UTF_8)));
    }

    private WebResourceResponse getEmailStatus(Uri uri) {
        String slug = uri.getLastPathSegment();
        try {
            return getEmailStatusResponse(slug);
        } catch (ItemNotFoundException e) {
            return getEmailStatusErrorResponse(slug);
        }
    }

    /**
     * The status enum's name is lowercased into {"status": "..."}. A missing record surfaces as
     * ItemNotFoundException and becomes a 404 in getEmailStatus.
     */
    private WebResourceResponse getEmailStatusResponse(String slug) throws ItemNotFoundException {
        SendEmailStatus sendEmailStatus = databaseManager.getEmailStatusBySlug(slug);
        return new WebResourceResponse(MIME_JSON, null,
                new ByteArrayInputStream(("{\"status\": \"" +  sendEmailStatus.toString().toLowerCase()  + "\"}").getBytes(StandardCharsets.UTF_8)));
    }

    @NonNull
    private WebResourceResponse getEmailStatusErrorResponse(String slug) {
        final WebResourceResponse response = new WebResourceResponse(MIME_HTML, null,
                new ByteArrayInputStream("empty".getBytes(StandardCharsets.UTF_8)));
        setErrorMessage(response, "{\"message\": \"Email with " + slug + " is not found\"}");
        return response;
    }

    @NonNull
    private WebResourceResponse getCredentialsResponse() throws IOException {
        String jsonCredentials = networkManager.getCredentials(contextId.getContentSourceSlug(), contextId.getUserId());
        return new WebResourceResponse(MIME_JSON, "UTF-8",
                new ByteArrayInputStream(jsonCredentials.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Only acts inside a live ZenveriaActivity, and not at all when an InteractiveViewerActivity
     * disallows swiping. The background step reloads the item from the database when the cached
     * copy lacks a parent slug, because the neighbor lookup needs the document's place in its
     * folder. Non-documents and lookup failures open nothing.
     */
    public void openNearbyItem(final boolean forward) {
        final Activity activity = (Activity) getContext();
        if (activity instanceof ZenveriaActivity && !((ZenveriaActivity) activity).isFinished()) {
            if (activity instanceof InteractiveViewerActivity && !((InteractiveViewerActivity) activity).canSwipe())
                return;
            new AsyncTask<Void, Void, ItemId>() {
                @Override
                public ItemId doInBackground(Void... voids) {
                    ItemId openedItemId = null;
                    MediaItem mediaItem = null;
                    try {
                        mediaItem = mediaManager.getMediaItem(itemId);
                        if (TextUtils.isEmpty(mediaItem.parentSlug)) {
                            mediaItem = databaseManager.getMediaItemOrThrow(itemId);
                        }
                    } catch (ItemNotFoundException e) {
                        L.e(e);
                    }
                    if (mediaItem != null && mediaItem.isDocument()) {
                        Document document = (Document) mediaItem;
                        openedItemId = databaseManager.getNearbyItemId(document, forward);
                    }
                    return openedItemId;
                }

                @Override
                public void onPostExecute(ItemId result) {
                    if (result != null)
                        mediaManager.openMediaItem((ZenveriaActivity) activity, result, 0, DirectoryType.CHANNEL, true, null, null);
                }

            }.execute();
        }
    }

    /**
     * The item slug is the last segment and the page comes from ?page=. A missing page means 0,
     * while a non-numeric value throws NumberFormatException.
     */
    private WebResourceResponse processResource(String url) throws IOException, NoBindingException {
        String slug, position;
        Uri uri = Uri.parse(url);
        slug = uri.getLastPathSegment();
        position = uri.getQueryParameter("page");
        return openEmbedItem(slug, (position != null) ? Integer.parseInt(position) : 0, null);
    }

    /**
     * Order of the checks matters: exact and suffix matches such as system, online status and gps
     * come first, then prefix matches on getRootUrl. Some prefixes overlap, for example "item/"
     * and "items", "collection/" and "collections", "info" and "syncedinfo", and the earlier
     * branch wins. Returns null for add-to-downloader, logout and unmatched URLs so the caller
     * falls back to default loading.
     */
    protected WebResourceResponse handleDataRequest(String url, boolean isSync) throws IOException, JSONException, NoBindingException {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.endsWith(SYSTEM_ROOT)) {
            return getSystemInfoJsonResponse();
        } else if (url.endsWith(ONLINE_ROOT) || url.endsWith(NEW_ONLINE_ROOT)) {
            return handleOnlineStatusRequest();
        } else if (url.startsWith(getRootUrl(GPS_ROOT)) || url.endsWith(GPS_ROOT)) {
            return getCurrentLocationJsonResponse(isSync);
        } else if (getRootUrl(SYNC_STATUS_ROOT).equals(url)) {
            return getSyncStatus();
        } else if (getRootUrl(INTERACTIVES_ROOT).equals(url)) {
            return getDataReadyResponse();
        } else if (getRootUrl(DOWNLOAD_STATUS_ROOT).equals(url) || getRootUrl(DOWNLOADS_STATUS_ROOT).equals(url)) {
            return getDownloadStatusJsonResponse();
        } else if (url.startsWith(getRootUrl(ACCOUNT_ROOT))) {
            return getUserInfoResponse();
        } else {
            final Uri uri = Uri.parse(url);
            if (url.startsWith(getRootUrl(FILTER_ROOT))) {
                return getFilterResponse(uri);
            } else if (url.startsWith(getRootUrl(COLLECTIONS_ROOT))) {
                return getCollectionsResponse(uri);
            } else if (url.startsWith(getRootUrl(SYSTEM_UPLOAD_ROOT))) {
                return getSystemUploadUrlJsonResponse(uri);
            } else if (url.startsWith(getRootUrl(ENTRY_ROOT))) {
                return handleDataEntryRequest(uri);
            } else if (url.startsWith(getRootUrl(FOLDER_ROOT)) || url.endsWith(FOLDER_ROOT)) {
                return handleDataFolderRequest(uri);
            } else if (url.startsWith(getRootUrl(EMBED_ROOT))) {
                return handleDataEmbedRequest(uri);
            } else if (url.startsWith(getRootUrl(SHARE_URL_ROOT)) || url.endsWith(SHARE_URL_ROOT)) {
                return getShareUrlResponse(uri);
            } else if (url.startsWith(getRootUrl(ITEM_ROOT)) || url.startsWith(getRootUrl(ITEMS_ROOT))) {
                return handleDataItemRequest(uri);
            } else if (url.startsWith(getRootUrl(INFO_ROOT))) {
                return handleDataInfoRequest(uri);
            } else if (url.startsWith(getRootUrl(SYNCED_INFO_ROOT))) {
                return handleDataSyncedInfoRequest(uri);
            } else if (url.startsWith(getRootUrl(DOWNLOAD_STATUS_ROOT))
                    || (url.startsWith(getRootUrl(DOWNLOADS_ROOT)) && url.endsWith(STATUS))) {
                return getDownloadStatusJsonResponse(uri);
            } else if (url.startsWith(getRootUrl(POST_ACTION_ROOT))) {
                return handlePostActionRequest(uri);
            } else if (url.startsWith(getRootUrl(REMOVE_FROM_DOWNLOADER_ROOT))) {
                return handleRemoveFromDownloader(uri);
            } else if (url.startsWith(getRootUrl(ADD_TO_DOWNLOADER_ROOT))) {
                handleAddToDownloader(uri);
                return null;
            } else if (url.startsWith(getRootUrl(COLLECTION_ROOT))) {
                return getCollectionResponse(uri);
            } else if (url.startsWith(getRootUrl(CREATE_COLLECTION_ROOT))) {
                return getCreateCollectionResponse(uri);
            } else if (url.startsWith(getRootUrl(DELETE_COLLECTION_ROOT))) {
                return getDeleteCollectionResponse(uri);
            } else if (url.startsWith(getRootUrl(REORDER_COLLECTION_ROOT))) {
                return getReorderCollectionResponse(uri);
            } else if (url.startsWith(getRootUrl(RENAME_COLLECTION_ROOT))) {
                return getRenameCollectionResponse(uri);
            } else if (url.startsWith(getRootUrl(ADD_TO_COLLECTION_ROOT))) {
                return getAddItemToCollectionResponse(uri);
            } else if (url.startsWith(getRootUrl(REMOVE_ITEM_FROM_COLLECTION_ROOT))) {
                return getRemoveItemFromCollectionResponse(uri);
            } else if (url.startsWith(getRootUrl(DATA_POST_ACTION_ROOT))) {
                return handlePostDataAction(uri);
            } else if (url.startsWith(getRootUrl(SEARCH_ROOT))) {
                return getSearchResponse(uri);
            } else if (url.startsWith(getRootUrl(NOTIFICATIONS_ROOT)) || url.startsWith(getRootUrl(GET_NOTIFICATIONS_ROOT))) {
                return getNotifications(uri);
            } else if (url.startsWith(getRootUrl(ADD_NOTIFICATIONS_ROOT))) {
                return addNotification(url);
            } else if (url.startsWith(getRootUrl(REMOVE_NOTIFICATIONS_ROOT))) {
                return deleteNotification(uri);
            } else if (url.startsWith(getRootUrl(EMAIL_STATUS_ROOT))) {
                return getEmailStatus(uri);
            } else if (getRootUrl(DATA_LOGOUT_ROOT).equals(url)) {
                controller.logout();
                return null;
            } else if (url.startsWith(getRootUrl(CREDENTIALS_ROOT)) || url.endsWith(CREDENTIALS_ROOT)) {
                return getCredentialsResponse();
            }
        }
        return null;
    }

    /**
     * Reads the collection id from ?id= and the item slug from ?item=, the query form of the
     * path-based removal in processDelete.
     */
    @NonNull
    private WebResourceResponse getRemoveItemFromCollectionResponse(Uri uri) {
        String collectionId = uri.getQueryParameter("id");
        String itemSlug = uri.getQueryParameter("item");
        return removeItemFromCollection(collectionId, itemSlug);
    }

    /**
     * Starts from an "empty" HTML response that is returned unchanged when either argument is
     * empty. A missing collection or an item not in it becomes a 404 with a JSON message, and
     * success returns the localized success text.
     */
    @NonNull
    private WebResourceResponse removeItemFromCollection(String collectionId, String itemSlug) {
        final WebResourceResponse response = new WebResourceResponse(MIME_HTML, null,
                new ByteArrayInputStream("empty".getBytes(StandardCharsets.UTF_8)));
        if (!TextUtils.isEmpty(collectionId) && !TextUtils.isEmpty(itemSlug)) {
            MediaCollection collection = findCollectionById(collectionId);
            if (collection == null) {
                setErrorMessage(response, "{\"message\": \"Collection could not be found\"}");
                return response;
            }
            if (!UserCollectionsProvider.getInstance().deleteItemFromCollection(collection, ItemId.make(itemSlug, contextId))) {
                setErrorMessage(response, "{\"message\": \"Collection item could not be found\"}");
                return response;
            }
            return new WebResourceResponse(MIME_PLAIN_TEXT, "UTF-8",
                    new ByteArrayInputStream(getResources().getString(R.string.success).getBytes(StandardCharsets.UTF_8)));
        }
        return response;
    }

    /**
     * Accepts both .../share/<slug> and .../<slug>/share: when the last segment is "share", the
     * slug is the one before it. An unknown item returns a JSON response whose data is null.
     */
    private WebResourceResponse getShareUrlResponse(Uri uri) {
        String slug = uri.getLastPathSegment();
        List<String> pathSegments = uri.getPathSegments();
        if (SHARE_URL_ROOT.equals(slug)) {
            slug = pathSegments.get(pathSegments.size() - 2);
        }

        WebResourceResponse response = new WebResourceResponse("application/json", "UTF-8", null);
        JSONObject obj = new JSONObject();
        try {
            MediaItem item = mediaManager.getMediaItem(ItemId.make(slug, contextId));
            if (item.canShare()) {
                obj.put("shareable", true);
                obj.put("url", item.getWebSiteUrl());
            } else
                obj.put("shareable", false);
        } catch (ItemNotFoundException e) {
            L.w(e);
            return response;
        } catch (JSONException e) {
            L.w(e);
        }
        response = new WebResourceResponse("application/json", "UTF-8",
                new ByteArrayInputStream(obj.toString().getBytes(StandardCharsets.UTF_8)));
        return response;
    }

    /**
     * Looks the user up by the current context's user id in the default content source and returns
     * id, username, emailAddress and displayName.
     */
    private WebResourceResponse getUserInfoResponse() {
        User user = contentSourceManager.getDefaultContentSource().getUserByName(contextId.getUserId());
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", user.getId());
            obj.put("username", user.getAccountName());
            obj.put("emailAddress", user.getEmailAddress());
            obj.put("displayName", user.getDisplayName());
        } catch (JSONException e) {
            L.e(e);
        }
        return new WebResourceResponse(MIME_JSON, "UTF-8",
                new ByteArrayInputStream(obj.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * version, limit and offset are paging and format controls, not metadata, so they are removed
     * before the remaining pairs become filter conditions. The removed values are read back from
     * the URI by getFilterResponseByParams.
     */
    private WebResourceResponse getFilterResponse(Uri uri) throws JSONException {
        Set<String> parametersNames = uri.getQueryParameterNames();
        Map<String, String> params = new HashMap<>(parametersNames.size());
        for (String name : parametersNames) {
            params.put(name, uri.getQueryParameter(name));
        }
        params.remove("version");
        params.remove("limit");
        params.remove("offset");
        return getFilterResponseByParams(uri, params);
    }

    /**
     * With no conditions left it returns the error text rather than listing everything. When the
     * page speaks a version above 4 and a sync is running, results come from the server instead of
     * the local channel tree, which may still be incomplete.
     */
    private WebResourceResponse getFilterResponseByParams(Uri uri, Map<String, String> params) throws JSONException {
        if (params.isEmpty()) {
            return new WebResourceResponse(MIME_PLAIN_TEXT, null,
                    new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
        }

        boolean versionHigher4 = isVersionHigher4(uri);

        int limit = getLimit(uri);
        int offset = getOffset(uri);


        WebResourceResponse response = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        OutputStreamWriter osw = null;
        JsonWriter jw = null;
        try {
            osw = new OutputStreamWriter(baos, StandardCharsets.UTF_8);
            jw = new JsonWriter(new BufferedWriter(osw));
            jw.beginArray();
            if (versionHigher4 && channelManager.isSyncRunning()) {
                List<AbstractElement> results = getOnlineFilterResults(params, limit, offset);
                writeOnlineAbstractElements(jw, results);
            } else {
                ChannelsTreeModel channelTreeModel = channelManager.getChannelsTreeModel(contextId);
                Set<ChannelNode> visited = new HashSet<>();
                filteredElementsFound = 0;
                writeFilteredElements(channelTreeModel.getRoot(), visited, params, jw, versionHigher4, limit, offset);
            }
            jw.endArray();
            jw.flush();
            response = new WebResourceResponse(MIME_JSON, "UTF-8",
                    new ByteArrayInputStream(baos.toByteArray()));
        } catch (IOException e) {
            L.e(e);
            response = new WebResourceResponse(MIME_PLAIN_TEXT, null,
                    new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
        } finally {
            Utils.close(jw);
            Utils.close(osw);
            Utils.close(baos);
        }
        return response;
    }

    /**
     * Paging counts matches in tree order: a match is written only when offset < count <= offset +
     * limit. With offset 10 and limit 5, rangeEnd is 15 and matches 11 through 15 are written. A
     * negative limit (absent parameter) writes all matches, and a limit of 0 writes none. The
     * visited set stops a node reachable by more than one path from being counted twice.
     */
    private void writeFilteredElements(ChannelNode node, Set<ChannelNode> visited,
                                       Map<String, String> params, JsonWriter jw, boolean versionHigher4, int limit, int offset) {
        if (offset < 0) {
            offset = 0;
        }
        if (limit < 0) {
            limit = -1;
        }
        int rangeEnd = offset + limit;
        if (visited.add(node)) {
            if (isParamsInMetadata(node.getChannelElement(), params)) {
                filteredElementsFound++;
                if (limit == -1 || offset < filteredElementsFound && filteredElementsFound <= rangeEnd) {
                    try {
                        node.toJson(jw, versionHigher4, scheme);
                    } catch (IOException | JSONException e) {
                        L.w(e);
                    }
                }
            }
            // Counted after the channel itself, so within a node the channel precedes its
            // elements, and all of a node's elements precede its subchannels.
            for (AbstractElement element : node.getElements()) {
                if (isParamsInMetadata(element, params)) {
                    filteredElementsFound++;
                    if (limit == -1 || offset < filteredElementsFound && filteredElementsFound <= rangeEnd) {
                        try {
                            element.toJsonObject(jw, scheme, getVersion());
                        } catch (IOException | JSONException e) {
                            L.w(e);
                        }
                    }
                }
            }
            for (ChannelNode child : node.getSubchannels()) {
                writeFilteredElements(child, visited, params, jw, versionHigher4, limit, offset);
            }
        }
    }

    /**
     * Every key/value pair must be present in the element's interactive metadata (logical AND),
     * and a null element never matches. An empty map would match everything, but the caller
     * rejects that case.
     */
    private boolean isParamsInMetadata(AbstractElement abstractElement, Map<String, String> params) {
        if (abstractElement == null) {
            return false;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!abstractElement.containsInteractivesMetadata(entry.getKey(), entry.getValue(), scheme)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Default answer is the plain "empty" body, which is also what any exception inside produces.
     * A term beginning with _related: while offline gets status 500, because related content only
     * comes from the server.
     */
    private WebResourceResponse getSearchResponse(Uri uri) {
        boolean versionHigher4 = isVersionHigher4(uri);

        WebResourceResponse response = new WebResourceResponse(MIME_PLAIN_TEXT, null,
                new ByteArrayInputStream("empty".getBytes(StandardCharsets.UTF_8)));

        String value = uri.getQueryParameter("term");

        if (!TextUtils.isEmpty(value)) {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
            OutputStreamWriter osw = null;
            JsonWriter jw = null;
            ChannelsTreeModel channelTreeModel = null;
            try {
                osw = new OutputStreamWriter(baos, StandardCharsets.UTF_8);
                jw = new JsonWriter(new BufferedWriter(osw));
                jw.beginArray();

                int limit = getLimit(uri);
                int offset = getOffset(uri);

                if (value.startsWith("_related:") && app.isOffline()) {
                    response.setStatusCodeAndReasonPhrase(500, "{\"message\": \"Device is offline, related content can't be fetched.\"}");
                } else {
                    // Offline paging is done here on the local result list. With offset 5, limit
                    // 10 and 12 items, limit becomes 15, toIndex 12 and fromIndex 5, so items 5 to
                    // 11 are written. A missing limit (-1) means the full list, and fromIndex is
                    // capped so an offset beyond the end yields an empty array.
                    if (!app.isOffline())
                        writeOnlineAbstractElements(jw, networkManager.getSearchResult(value, limit, offset));
                    else {
                        List<? extends ContentData> items = getSearchFilter().getFiltered(value);
                        offset = offset > 0 ? offset : 0;
                        limit = (limit > 0) ? limit + offset : items.size();
                        int toIndex = Math.min(limit, items.size());
                        int fromIndex = Math.min(offset, toIndex);
                        items = items.subList(fromIndex, toIndex);
                        for (ContentData data : items) {
                            // Channel results need the channel tree, which is fetched once on
                            // first use. Items are reloaded through the media manager, and ones
                            // that can't be found are skipped.
                            if (data instanceof ChannelBinderData) {
                                if (channelTreeModel == null)
                                    channelTreeModel = channelManager.getChannelsTreeModel(contextId);
                                ChannelsTreeModel.ChannelNode channel = channelTreeModel.findChannelNode(data.getSlug());
                                if (channel != null)
                                    channel.toJson(jw, versionHigher4, scheme);

                            } else if (data instanceof MediaItemBinderData) {
                                try {
                                    MediaItem mediaItem = mediaManager.getMediaItem(data.getItemId());
                                    if (mediaItem != null)
                                        mediaItem.toJsonObject(jw, scheme, getVersion());
                                } catch (ItemNotFoundException e) {
                                    L.w(e);
                                }
                            }
                        }
                    }
                    jw.endArray();
                    jw.flush();
                    response = new WebResourceResponse(MIME_JSON, "UTF-8",
                            new ByteArrayInputStream(baos.toByteArray()));
                }

            } catch (Exception e) {
                L.e(e);
            } finally {
                Utils.close(jw);
                Utils.close(osw);
                Utils.close(baos);
            }
        }
        return response;
    }

    /**
     * The ?item= value is wrapped in a one-element list so the single-item route shares the bulk
     * path in addItemsToCollection.
     */
    @NonNull
    private WebResourceResponse getAddItemToCollectionResponse(Uri uri) {
        String collectionId = uri.getQueryParameter("id");
        List<String> items = Collections.singletonList(uri.getQueryParameter("item"));

        return addItemsToCollection(collectionId, items);
    }

    /**
     * All slugs are resolved before anything is added, so a single unknown slug fails the whole
     * request with a 404 and adds nothing. On success the reason phrase is the singular or plural
     * localized message, chosen by the count of ids.
     */
    @NonNull
    public WebResourceResponse addItemsToCollection(String collectionId, List<String> items) {
        final WebResourceResponse response = new WebResourceResponse(MIME_HTML, null,
                new ByteArrayInputStream("empty".getBytes(StandardCharsets.UTF_8)));
        if (!TextUtils.isEmpty(collectionId)) {
            MediaCollection collection = findCollectionById(collectionId);
            if (collection == null) {
                setErrorMessage(response, "{\"message\": \"Collection could not be found\"}");
                return response;
            }
            List<ItemId> ids = new ArrayList<>(items.size());
            try {
                for (String item : items) {
                    MediaItem mediaItem = mediaManager.getMediaItem(ItemId.make(item, contextId));
                    ids.add(mediaItem.getItemId());
                }
            } catch (ItemNotFoundException e) {
                setErrorMessage(response, "{\"message\": \"Item not found\"}");
                return response;
            }

            if (UserCollectionsProvider.getInstance().addAllItemsToCollection(ids, collection)) {
                String message = getResources().getString(ids.size() == 1 ? R.string.item_added_to_collection : R.string.items_added_to_collection);
                return new WebResourceResponse("text/plain", "UTF-8", 200, message, new HashMap<>(),
                        new ByteArrayInputStream(getResources().getString(R.string.success).getBytes(StandardCharsets.UTF_8)));
            }
        }
        return response;
    }

    @NonNull
    private static WebResourceResponse getCreateCollectionResponse(Uri uri) throws IOException {
        String collectionName = uri.getQueryParameter("name");

        return createCollection(collectionName);
    }

    /**
     * The name is trimmed first, so a name of only spaces is rejected with status 500. The new
     * collection is returned as JSON so the page learns its id.
     */
    @NonNull
    public static WebResourceResponse createCollection(String collectionName) throws IOException {
        String name = collectionName.trim();
        final WebResourceResponse response = new WebResourceResponse(MIME_HTML, null,
                new ByteArrayInputStream("empty".getBytes(StandardCharsets.UTF_8)));
        if (TextUtils.isEmpty(name)) {
            response.setStatusCodeAndReasonPhrase(500, "{\"message\": \"Invalid name specified\"}");
            return response;
        }
        MediaCollection collection = UserCollectionsProvider.getInstance().insertNewCollection(name);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        OutputStreamWriter osw = null;
        JsonWriter jw = null;
        try {
            osw = new OutputStreamWriter(baos, StandardCharsets.UTF_8);
            jw = new JsonWriter(new BufferedWriter(osw));
            collection.toJsonObject(jw);
            jw.flush();
            return new WebResourceResponse(MIME_JSON, "UTF-8",
                    new ByteArrayInputStream(baos.toByteArray()));
        } finally {
            Utils.close(jw);
            Utils.close(osw);
            Utils.close(baos);
        }
    }

    /**
     * ?shared=true removes a collection shared with the user through a separate provider, looked
     * up by its id. Otherwise the user's own collection is found by slug or numeric id before
     * deletion.
     */
    @NonNull
    private WebResourceResponse getDeleteCollectionResponse(Uri uri) {
        String collectionId = uri.getLastPathSegment();
        final WebResourceResponse response = new WebResourceResponse(MIME_HTML, null,
                new ByteArrayInputStream("empty".getBytes(StandardCharsets.UTF_8)));
        if ("true".equals(uri.getQueryParameter("shared"))) {
            if (!SharedInCollectionsProvider.getInstance().removeCollection(collectionId)) {
                setErrorMessage(response, "{\"message\": \"Collection not found\"}");
                return response;
            }
        } else {
            MediaCollection collection = findCollectionById(collectionId);
            if (collection == null) {
                setErrorMessage(response, "{\"message\": \"Collection not found\"}");
                return response;
            }
            UserCollectionsProvider.getInstance().deleteCollection(collection);
        }
        return new WebResourceResponse(MIME_PLAIN_TEXT, "UTF-8",
                new ByteArrayInputStream(getResources().getString(R.string.success).getBytes(StandardCharsets.UTF_8)));
    }

    @NonNull
    private WebResourceResponse getReorderCollectionResponse(Uri uri) throws IOException {
        String collectionId = uri.getLastPathSegment();
        String item = uri.getQueryParameter("id");
        String position = uri.getQueryParameter("position");

        return reorderCollection(collectionId, item, Integer.parseInt(position));
    }

    /**
     * The position counts within the list after the item is removed. Moving a in [a, b, c] to 2
     * gives [b, c] and then [b, c, a]. A position past the new end raises
     * IndexOutOfBoundsException and yields status 500, as does an item that isn't in the
     * collection.
     */
    @NonNull
    public WebResourceResponse reorderCollection(String collectionId, String item, int position) {
        final WebResourceResponse response = new WebResourceResponse(MIME_HTML, null,
                new ByteArrayInputStream("empty".getBytes(StandardCharsets.UTF_8)));

        MediaCollection collection = findCollectionById(collectionId);
        if (collection != null) {
            UserCollectionsProvider provider = UserCollectionsProvider.getInstance();
            List<ItemId> items = provider.getCollectionItems(collection);
            ItemId itemId = ItemId.make(item, contextId);
            if (!items.remove(itemId)) {
                response.setStatusCodeAndReasonPhrase(500, "{\"message\": \"Error sorting content in the collection\"}");
                return response;
            }
            try {
                items.add(position, itemId);
            } catch (IndexOutOfBoundsException e) {
                response.setStatusCodeAndReasonPhrase(500, "{\"message\": \"Invalid position specified\"}");
                return response;
            }
            if (!provider.reorderItemsInCollection(items, collection)) {
                response.setStatusCodeAndReasonPhrase(500, "{\"message\": \"Error sorting content in the collection\"}");
                return response;
            }
            return new WebResourceResponse(MIME_PLAIN_TEXT, "UTF-8", 200, getResources().getString(R.string.reorder_success), new HashMap<>(),
                    new ByteArrayInputStream(getResources().getString(R.string.success).getBytes(StandardCharsets.UTF_8)));
        } else {
            setErrorMessage(response, "{\"message\": \"Collection not found\"}");
            return response;
        }
    }

    @NonNull
    private WebResourceResponse getRenameCollectionResponse(Uri uri) {
        String collectionId = uri.getLastPathSegment();
        String collectionName = uri.getQueryParameter("name");

        return renameCollection(collectionId, collectionName);
    }

    /**
     * The name is applied and persisted on a background task, and the response reports ok without
     * waiting for that task.
     */
    @NonNull
    public WebResourceResponse renameCollection(String collectionId, String collectionName) {
        final WebResourceResponse response = new WebResourceResponse(MIME_HTML, null,
                new ByteArrayInputStream("empty".getBytes(StandardCharsets.UTF_8)));
        String name = collectionName.trim();
        if (name.isEmpty()) {
            response.setStatusCodeAndReasonPhrase(500, "{\"message\": \"Invalid name specified\"}");
            return response;
        }

        MediaCollection collection = findCollectionById(collectionId);
        if (collection != null) {
            Zenveria.executeAsync(() -> {
                collection.setName(name);
                UserCollectionsProvider.getInstance().updateCollectionName(collection);
            });
            return new WebResourceResponse(MIME_PLAIN_TEXT, "UTF-8", 200, "ok", new HashMap<>(),
                    new ByteArrayInputStream(getResources().getString(R.string.success).getBytes(StandardCharsets.UTF_8)));
        } else {
            setErrorMessage(response, "{\"message\": \"Collection not found\"}");
            return response;
        }
    }

    /**
     * A URL ending in "items" is a request for one collection's items, not the list of
     * collections, and goes to getCollectionResponse.
     */
    private WebResourceResponse getCollectionsResponse(Uri uri) throws IOException, JSONException {
        String action = uri.getLastPathSegment();
        if (ITEMS_ROOT.equals(action)) {
            return getCollectionResponse(uri);
        }
        Charset charset = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        OutputStreamWriter osw = null;
        JsonWriter jw = null;
        try {
            charset = StandardCharsets.UTF_8;
            osw = new OutputStreamWriter(baos, charset);
            jw = new JsonWriter(new BufferedWriter(osw));
            MediaCollection.toCollectionsJsonObject(jw);
            jw.flush();
            return new WebResourceResponse(MIME_JSON, "UTF-8",
                    new ByteArrayInputStream(baos.toByteArray()));
        } finally {
            Utils.close(jw);
            Utils.close(osw);
            Utils.close(baos);
        }
    }

    /**
     * Supports both .../collection/<id> and .../<id>/items: when the last segment is "items", the
     * id is the segment before it.
     */
    @NonNull
    private WebResourceResponse getCollectionResponse(Uri uri) throws IOException, JSONException {
        String collectionId = uri.getLastPathSegment();
        if (ITEMS_ROOT.equals(collectionId)) {
            List<String> pathSegments = uri.getPathSegments();
            collectionId = pathSegments.get(pathSegments.size() - 2);
        }
        MediaCollection collection = findCollectionById(collectionId);
        if (collection == null) {
            final WebResourceResponse response = new WebResourceResponse(MIME_HTML, null,
                    new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
            setErrorMessage(response, "{\"message\": \"Collection could not be found\"}");
            return response;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        OutputStreamWriter osw = null;
        JsonWriter jw = null;
        try {
            osw = new OutputStreamWriter(baos, StandardCharsets.UTF_8);
            jw = new JsonWriter(new BufferedWriter(osw));
            collection.toItemsJsonObject(jw, scheme, getVersion());
            jw.flush();
            return new WebResourceResponse(MIME_JSON, "UTF-8",
                    new ByteArrayInputStream(baos.toByteArray()));
        } finally {
            Utils.close(jw);
            Utils.close(osw);
            Utils.close(baos);
        }
    }

    /**
     * A slug match wins at once. An id match is remembered while the scan continues, so a later
     * collection whose slug equals the same text replaces it. Returns null when neither matches.
     */
    @Nullable
    private static MediaCollection findCollectionById(String collectionId) {
        MediaCollection collection = null;
        Collection<MediaCollection> collections = UserCollectionsProvider.getInstance().getCollections();
        for (MediaCollection mediaCollection : collections) {
            if (collectionId.equals(mediaCollection.getSlug())) {
                collection = mediaCollection;
                break;
            } else if (collectionId.equals(String.valueOf(mediaCollection.getId()))) {
                collection = mediaCollection;
            }
        }
        return collection;
    }

    /**
     * Starts the download without a response. handleDataRequest returns null afterwards, so the
     * WebView falls back to its default handling of the URL.
     */
    private void handleAddToDownloader(Uri uri) {
        String itemSlug = uri.getLastPathSegment();
        DownloadService.startForceDownload(getContext(), ItemId.make(itemSlug, contextId));
    }

    private WebResourceResponse handleRemoveFromDownloader(Uri uri) {
        String itemSlug = uri.getLastPathSegment();
        ItemId itemId = ItemId.make(itemSlug, contextId);
        final MediaEntry mediaEntry = mediaManager.getMediaEntry(itemId);
        if (mediaEntry == null) {
            WebResourceResponse response = new WebResourceResponse(MIME_HTML, null,
                    new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
            setErrorMessage(response, "Id not found");
            return response;
        } else {
            mediaEntry.removeFromDownloaderAndErase();
        }
        return new WebResourceResponse(MIME_PLAIN_TEXT, "UTF-8",
                new ByteArrayInputStream(getResources().getString(R.string.request_success).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The page sends a zero-based ?page=, reported as page + 1. When the parameter is missing,
     * getIntegerParam gives -1 and 0 is sent. Only documents post an action. Missing items or
     * responses without a body return null.
     */
    private WebResourceResponse handlePostActionRequest(Uri uri) {
        WebResourceResponse response = null;
        PostResponse post = null;
        String slug = uri.getLastPathSegment();
        int pageNumber = getIntegerParam(uri, "page");
        ItemId itemId = ItemId.make(slug, contextId);
        try {
            MediaItem mediaItem = mediaManager.getMediaItem(itemId);
            if (mediaItem.isDocument()) {
                Document document = (Document) mediaItem;
                int pagesCount = document.getPagesCount(itemId);
                post = networkManager.postAction(itemId, "pdf", "view", null,
                        pageNumber + 1,
                        pagesCount,
                        null);
            }
        } catch (ItemNotFoundException e) {
            L.e(e);
        }

        if (post != null && post.getBodyRaw() != null) {
            response = new WebResourceResponse("text/html", "UTF-8",
                    post.getStatusCode(),
                    "ok",
                    post.getHeaders(),
                    new ByteArrayInputStream(post.getBodyRaw().getBytes(StandardCharsets.UTF_8)));
        }
        return response;
    }

    @Nullable
    private WebResourceResponse handlePostDataAction(Uri uri) {
        return postAction(uri.getQueryParameter("type"), uri.getQueryParameter("slug"), uri.getQueryParameter("term"), 0);
    }

    /**
     * The type is upper-cased and mapped to PostActionType, so "search" selects SEARCH and an
     * unknown value throws IllegalArgumentException, answered with status 500. The item must exist
     * in the local database. A post without a body returns null, which lets the WebView handle the
     * request itself.
     */
    @Nullable
    public WebResourceResponse postAction(String type, String slug, String term, int position) {
        WebResourceResponse response = new WebResourceResponse(MIME_HTML, null,
                new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
        if (slug != null && type != null) {
            PostResponse post = null;
            ItemId itemId = ItemId.make(slug, contextId);
            try {
                MediaItem mediaItem = databaseManager.getMediaItemOrThrow(itemId);
                switch (PostActionType.valueOf(type.toUpperCase())) {
                    case COLLECTION:
                        post = networkManager.postAction(itemId, "collection", "collectionview", null, position, 0,
                                Referrer.collectionReferrer());
                        break;
                    case DOCUMENT:
                        String actionType = mediaItem.getItemType().getTitle(getContext());
                        post = networkManager.postAction(itemId, actionType, "view", null, position, 0, null);
                        break;
                    case NAVIGATION:
                        post = networkManager.postAction(itemId, null, "navigation", null, position, 0,
                                Referrer.channelReferrer(slug));
                        break;
                    case SEARCH:
                        post = networkManager.postAction(itemId, null, "search", null, position, 0, Referrer.searchReferrer(term));
                }
            } catch (IllegalArgumentException e) {
                response.setStatusCodeAndReasonPhrase(500, "{\"message\": \"Failure. Incorrect value or key\"}");
                return response;
            } catch (ItemNotFoundException e) {
                response.setStatusCodeAndReasonPhrase(500, "{\"message\": \"Failure. No item with specified id\"}");
                return response;
            }

            if (post != null && post.getBodyRaw() != null) {
                response = new WebResourceResponse(MIME_PLAIN_TEXT, "UTF-8",
                        post.getStatusCode(), "Status OK", post.getHeaders(),
                        new ByteArrayInputStream(post.getBodyRaw().getBytes(StandardCharsets.UTF_8)));
            } else {
                response = null;
            }
        } else {
            response.setStatusCodeAndReasonPhrase(500, "{\"message\": \"Failure. Incorrect value or key\"}");
        }
        return response;
    }

    /**
     * Produces {"status":"online"} or {"status":"offline"}; the put cannot realistically fail, so
     * its exception is ignored.
     */
    private static String getNetworkStatusJSONString(boolean isOnline) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", isOnline ? "online" : "offline");
        } catch (JSONException e) {
            /*empty*/
        }
        return obj.toString();
    }

    private WebResourceResponse handleOnlineStatusRequest() {
        return new WebResourceResponse("application/json", "UTF-8",
                new ByteArrayInputStream(getNetworkStatusJSONString(!app.isOffline()).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * "__self__" stands for the item currently shown. Slugs beginning with "items" are
     * collection-style queries. The lookup runs on the network executor while this thread prepares
     * the writer, then blocks on the future. When neither an item nor a channel is found, the
     * plain "empty" response is returned.
     */
    private WebResourceResponse handleDataItemRequest(final Uri uri) throws IOException, JSONException {
        boolean versionHigher4 = isVersionHigher4(uri);

        WebResourceResponse response = new WebResourceResponse(MIME_PLAIN_TEXT, null,
                new ByteArrayInputStream("empty".getBytes(StandardCharsets.UTF_8)));

        String slug = uri.getLastPathSegment();
        if (slug.startsWith(ITEMS_ROOT))
            return handleDataItemsRequest(uri);
        else if (slug.equals("__self__"))
            slug = itemId.getItemSlug();

        final String finalSlug = slug;
        final Future<Pair<MediaItem, ChannelNode>> future = Zenveria.getNetworkExecutor().submit(() ->
                getItemNodeBySlug(finalSlug, versionHigher4));

        ByteArrayOutputStream baos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        OutputStreamWriter osw = new OutputStreamWriter(baos, StandardCharsets.UTF_8);
        JsonWriter jw = new JsonWriter(new BufferedWriter(osw));
        try {
            if (!fillDataItemJson(jw, future, versionHigher4))
                return response;
            response = new WebResourceResponse(MIME_JSON, "UTF-8",
                    new ByteArrayInputStream(baos.toByteArray()));
        } finally {
            Utils.close(jw);
            Utils.close(osw);
            Utils.close(baos);
        }
        return response;
    }

    /**
     * An item takes precedence over a channel with the same slug. Any failure, including an
     * interrupted or failed lookup, is logged and reported as false.
     */
    private boolean fillDataItemJson(JsonWriter jw, Future<Pair<MediaItem, ChannelNode>> future, boolean versionHigher4) {
        try {
            Pair<MediaItem, ChannelNode> itemNodePair = future.get();
            MediaItem item = itemNodePair.first;
            ChannelNode node = itemNodePair.second;
            if (item == null && node == null)
                return false;
            if (item != null)
                item.toJsonObject(jw, scheme, getVersion());
            else
                node.toJson(jw, versionHigher4, scheme);
            jw.flush();
            return true;
        } catch (IOException | JSONException | InterruptedException | ExecutionException e) {
            L.e(e);
        }
        return false;
    }

    /**
     * The network fallback for items runs only when syncEnabled is true, which callers pass as the
     * version-above-4 flag. A missing binding marks the current entry as failed rather than
     * propagating.
     */
    private Pair<MediaItem, ChannelNode> getItemNodeBySlug(String slug, boolean syncEnabled) {
        ChannelNode node = null;
        MediaItem item = null;
        ChannelsTreeModel channelTreeModel = channelManager.getChannelsTreeModel(contextId);
        node = channelTreeModel.findChannelNode(slug);
        final ItemId itemId = ItemId.make(slug, contextId);
        try {
            item = mediaManager.getMediaItem(itemId);
        } catch (ItemNotFoundException e) {
            L.w(e);
        }

        if (item == null && syncEnabled) {
            try {
                item = networkManager.getMediaItem(itemId);
            } catch (AuthenticationException | IOException e) {
                L.e(e);
            } catch (NoBindingException e) {
                handleNoBoundError(e);
            }
        }

        return new Pair<>(item, node);
    }

    /**
     * Marks the entry shown by this view, not the requested one, as failed with the no-binding
     * status. The failure event is posted on the handler so subscribers receive it on that thread.
     */
    private void handleNoBoundError(Exception e) {
        L.e(e);
        mediaEntry.setDownloadStatusError(MediaEntry.DownloadStatus.FAILED, StatusCode.NO_USER_BINDING.getCode());
        handler.post(() -> app.postEvent(new DownloadingEvent(DownloadingEvent.Status.FAILED, "", mediaEntry)));
    }

    /**
     * When "items" appears in any segment before the last, the segment before the last is taken as
     * a channel slug. Otherwise the query decides, in this order: filter=, then term=, then list=.
     * Anything else gets the error text.
     */
    private WebResourceResponse handleDataItemsRequest(Uri uri) throws IOException, JSONException {
        List<String> segments = uri.getPathSegments();
        for (int i = 0; i != segments.size() - 1; ++i) {
            if (ITEMS_ROOT.equals(segments.get(i))) {
                //for /channel-slug/items
                int size = segments.size();
                String slug = segments.get(size - 2);
                boolean versionHigher4 = isVersionHigher4(uri);
                return getResponseForChannel(slug, versionHigher4);
            }
        }
        String filter = uri.getQueryParameter(FILTER);
        if (filter != null)
            return handleFilterRequest(uri, filter);

        String term = uri.getQueryParameter("term");
        if (term != null) {
            return getSearchResponse(uri);
        }

        String list = uri.getQueryParameter(LIST);
        if (list != null)
            return handleListRequest(list);
        L.e("Unknown items request");
        return new WebResourceResponse(MIME_PLAIN_TEXT, null,
                new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The filter expression is parsed into the same key/value conditions as the query-string form
     * and shares its paging and output.
     */
    private WebResourceResponse handleFilterRequest(Uri uri, String filter) throws JSONException {
        Map<String, String> params = null;
        try {
            params = FilterParser.parse(filter);
        } catch (IOException e) {
            L.e(e);
            return new WebResourceResponse(MIME_PLAIN_TEXT, null,
                    new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
        }
        return getFilterResponseByParams(uri, params);
    }

    /**
     * Any list name other than last-viewed or recently-created leaves elements null, which
     * getElementsResponse turns into the error text.
     */
    private WebResourceResponse handleListRequest(String list) throws IOException {
        List<AbstractElement> elements = null;
        if (LAST_VIEWED.equals(list)) {
            elements = networkManager.getLastViewedItems();
        } else if (RECENTLY_CREATED.equals(list)) {
            elements = networkManager.getRecentlyCreatedItems();
        }
        return getElementsResponse(elements);
    }

    /**
     * Accepts .../folder/<slug> and .../<slug>/folder. A slug that resolves to a media item is
     * answered with the error text, since only channels are listed as folders.
     */
    private WebResourceResponse handleDataFolderRequest(Uri uri) throws UnsupportedEncodingException {
        boolean versionHigher4 = isVersionHigher4(uri);
        String slug = uri.getLastPathSegment();
        WebResourceResponse response = new WebResourceResponse(MIME_PLAIN_TEXT, null,
                new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
        if (FOLDER_ROOT.equals(slug)) {
            List<String> segments = uri.getPathSegments();
            int index = segments.size() - 2;
            if (index >= 0)
                slug = segments.get(index);
            else
                return response;
        }
        try {
            MediaItem item = mediaManager.getMediaItem(ItemId.make(slug, contextId));
            if (item != null)
                return response;
        } catch (ItemNotFoundException e) {
            // not an item, look it up as a folder
        }
        return getResponseForChannel(slug, versionHigher4);
    }

    /**
     * The cached tree node is preferred and the database used as a fallback. For version-above-4
     * callers, while channel sync isn't paused, a missing channel or a count mismatch triggers a
     * blocking sync of that channel. For example, a channel counting 10 with 7 cached elements is
     * re-synced, and the synced list replaces the cached one only when it is non-empty.
     */
    @NonNull
    private WebResourceResponse getResponseForChannel(String slug, boolean versionHigher4) {
        ChannelId channelId = ChannelId.make(slug, contextId);
        ChannelsTreeModel channelTreeModel = channelManager.getChannelsTreeModel(contextId);
        ChannelNode node = channelTreeModel.findChannelNode(slug);
        List<AbstractElement> elements = null;
        Channel channel = null;
        if (node != null) {
            channel = node.getChannelElement();
            elements = node.getElements();
        } else {
            channel = databaseManager.getChannel(channelId);
            elements = databaseManager.getChannelContent(channelId);
        }

        if (versionHigher4 && !channelManager.getChannelSyncManager().isPaused()) {
            if (elements == null || channel == null || elements.size() != channel.getCount()) {
                try {
                    ChannelSyncResult result = channelManager.doChannelSyncWithStore(slug, contextId);
                    if (!result.getElements().isEmpty())
                        elements = result.getElements();
                } catch (IOException e) {
                    L.e(e);
                }
            }
        }

        return getElementsResponse(elements);
    }

    /**
     * A null list gives the error text, while an empty list gives "[]" with status 200. A failure
     * during writing is logged and leaves the error response in place.
     */
    private WebResourceResponse getElementsResponse(List<AbstractElement> elements) {
        WebResourceResponse response = new WebResourceResponse(MIME_PLAIN_TEXT, null,
                new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
        if (elements == null) {
            return response;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        OutputStreamWriter osw = null;
        JsonWriter jw = null;
        try {
            osw = new OutputStreamWriter(baos, StandardCharsets.UTF_8);
            jw = new JsonWriter(new BufferedWriter(osw));
            jw.beginArray();
            if (Utils.isNotEmpty(elements)) {
                for (AbstractElement element : elements) {
                    element.toJsonObject(jw, scheme, getVersion());
                }
            }
            jw.endArray();
            jw.flush();
            response = new WebResourceResponse(MIME_JSON, "UTF-8", 200, "OK", null,
                    new ByteArrayInputStream(baos.toByteArray()));

        } catch (IOException | JSONException e) {
            L.e(e);
        } finally {
            Utils.close(jw);
            Utils.close(osw);
            Utils.close(baos);
        }
        return response;
    }

    /**
     * The path without its leading slash is the item slug, so /doc-1 gives doc-1. An uncached
     * image is downloaded first with a 300 ms timeout. Any exception swaps in a placeholder, while
     * a store that returns no stream gives the error text.
     */
    private WebResourceResponse handleImageRequest(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null || path.length() < 2) {
            return new WebResourceResponse(MIME_PLAIN_TEXT, null,
                    new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
        }
        String slug = path.substring(1);
        TimeUnit unit = TimeUnit.MILLISECONDS;
        ItemId id = ItemId.make(slug, contextId);
        String imageUrl = databaseManager.getImageUrl(id);
        try {
            ImageStore imageStore = imageManager.getImageStore();
            if (!imageStore.existsInCache(imageUrl))
                networkManager.downloadImage(imageUrl, imageStore, 300, unit);
            InputStream inputStream = imageStore.openImageInputStream(imageUrl);
            if (inputStream != null)
                return new WebResourceResponse("image/jpeg", null, inputStream);
        } catch (Exception e) {
            L.w("Can't load image %s", e, url);
            return getInteractivePlaceholderImage();
        }
        return new WebResourceResponse(MIME_PLAIN_TEXT, null,
                new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Tries thumbnail-image with each extension in order and stops at the first call that doesn't
     * throw. Only when every attempt throws does it fall back to the bundled default thumbnail.
     */
    private WebResourceResponse getInteractivePlaceholderImage() {
        WebResourceResponse res = null;
        String[] formats = {".jpeg", ".jpg", ".png", ".bmp", ".gif"};

        for (String format: formats) {
            try {
                res = getInteractiveResponse(mediaEntry, "thumbnail-image" + format);
                break;
            } catch (IOException e) {
                L.d("Attemp to get thumbnail-image with " + format + " extension: " + e);
            }
        }
        if (res == null) {
            res = getDefaultImage();
        }
        return res;
    }

    /**
     * Decoded at native size in RGB_565 with dithering, then re-encoded as PNG by
     * getBitmapResponse.
     */
    private WebResourceResponse getDefaultImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inScaled = false;
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defaultthumb_large, options);
        return getBitmapResponse(imageBitmap);
    }

    /**
     * The last two segments are the parent item slug and the file inside its archive.
     * getCurrentMediaEntry rejects any parent other than the loaded item, and that IOException
     * reaches shouldInterceptRequest.
     */
    protected WebResourceResponse handleDataEntryRequest(Uri uri) throws IOException {
        List<String> segments = uri.getPathSegments();
        int size = segments.size();
        if (size < 2)
            return new WebResourceResponse(MIME_PLAIN_TEXT, null,
                    new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
        String parentSlug = segments.get(size - 2);
        String file = segments.get(size - 1);
        MediaEntry entry = getCurrentMediaEntry(itemId.make(parentSlug));
        return getInteractiveResponse(entry, file);
    }

    /**
     * Paused downloads are resumed first, so a forced download can start. A repeated request is
     * skipped only if this view already forced the id and the service still lists it. Otherwise it
     * is forced again and recorded.
     */
    private void startEmbedDownload(final ItemId id) {
        if (DownloadService.isPaused()) {
            DownloadService.resume();
        }
        if (embedLoadings.contains(id)) {
            if (DownloadService.containsInDownloads(id)) {
                return;
            }
        }

        DownloadService.startForceDownload(getContext(), id);
        embedLoadings.add(id);
    }

    /**
     * Everything after the slug segment is rejoined as the archive path. Segments [..., embed,
     * my-slug, css, main.css] give slug my-slug and filename css/main.css. With only the slug
     * present the filename stays null, which later means index.html. ?position= defaults to -1.
     */
    private WebResourceResponse handleDataEmbedRequest(final Uri uri) throws IOException, NoBindingException {
        List<String> segments = uri.getPathSegments();
        int embedSegmentIndex = segments.indexOf(EMBED_ROOT);
        int size = segments.size();
        if (size < embedSegmentIndex + 2)
            return new WebResourceResponse(MIME_PLAIN_TEXT, null,
                    new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
        String slug = segments.get(embedSegmentIndex + 1);
        int position = getIntegerParam(uri, "position");
        String filename = null;
        if (size > embedSegmentIndex + 3) {
            StringBuilder filenameBuilder = new StringBuilder(segments.get(embedSegmentIndex + 2));
            for (int i = embedSegmentIndex + 3; i < size; i++) {
                filenameBuilder.append('/').append(segments.get(i));
            }
            filename = filenameBuilder.toString();
        } else if (size > embedSegmentIndex + 2)
            filename = segments.get(embedSegmentIndex + 2);
        return openEmbedItem(slug, position, filename);
    }

    /**
     * Local items are tried first, then the network; an authentication failure becomes an
     * IOException. HTML items answer with their URL as the body. Items not yet downloaded trigger
     * a background download and get an empty body, so the page must retry. RuntimeExceptions and
     * missing items are rewrapped as IOException so shouldInterceptRequest handles them uniformly.
     */
    private WebResourceResponse openEmbedItem(String slug, int position, String filename) throws IOException, NoBindingException {
        try {
            final ItemId itemId = ItemId.make(slug, contextId);
            MediaItem mediaItem;
            try {
                mediaItem = mediaManager.getMediaItem(itemId);
            } catch (ItemNotFoundException e) {
                try {
                    mediaItem = networkManager.getMediaItem(itemId);
                } catch (AuthenticationException e1) {
                    throw new IOException(e1);
                }
            }
            if (mediaItem.getDocType() == DocumentType.HTML)
                return new WebResourceResponse(mediaItem.getMimeType(), null,
                        new ByteArrayInputStream(mediaItem.getUrl().getBytes(StandardCharsets.UTF_8)));
            MediaEntry entry;
            entry = mediaManager.getMediaEntry(itemId, null, true, mediaItem);
            InputStream inputStream = null;
            DocumentType type = entry.getDocType();
            if (!entry.isDownloaded()) {
                Zenveria.executeAsync(() -> startEmbedDownload(itemId));
                return new WebResourceResponse("text/plain", null,
                        new ByteArrayInputStream("".getBytes(StandardCharsets.UTF_8)));
            }
            // For archives, a request for mflyManifest.json is answered with the generated init
            // data instead of a file from the archive.
            if (type == DocumentType.ZIP || type == DocumentType.INTERACTIVE) {
                if (filename != null && filename.equals(INTERACTIVE_INFO_MANIFEST)) {
                    return getDataReadyResponse();
                }
                return getInteractiveResponse(entry, filename);
            } else {
                // PDF pages are rendered into a 2048x2048 bitmap key using the position as the
                // page, and the loader is closed right after. For other MMPM types a positive
                // position is one-based, so position 3 reads the page at index 2. Position 0 or
                // less streams the whole stored file.
                if (type.isMmpmCompatible()) {
                    if (type == DocumentType.PDF) {
                        PdfLoader pdfLoader = app.getPdfLoader(entry);
                        Bitmap bitmap = pdfLoader.loadBitmap(new MediaEntryImageKey(entry, String.valueOf(position), 2048, 2048));
                        pdfLoader.close();
                        return getBitmapResponse(bitmap);
                    }
                    if (position > 0) {
                        List<MmpmPage> mmpmFiles = mmpmLoader.getMmpmFilePages(itemId, false);
                        if (mmpmFiles != null) {
                            MmpmPage mmpmPage = mmpmFiles.get(position - 1);
                            Bitmap bitmap = mmpmLoader.loadBitmap(new MediaEntryImageKey(entry, mmpmPage.getPageUrl(), 2048, 2048));
                            return getBitmapResponse(bitmap);
                        }
                    }
                }
                MediaStore mediaStore = app.getMediaStore(entry.getStoreType());
                MediaStore.MediaStoreItem mediaStoreItem = mediaStore.getMediaStoreItem(entry.getItemId());
                inputStream = mediaStoreItem.openContentInputStream(0);
            }
            return new WebResourceResponse(mediaItem.getMimeType(), null, inputStream);
        } catch (RuntimeException | ItemNotFoundException e) {
            throw Utils.newIOException(e);
        }
    }

    /**
     * Returns -1 for a missing, empty or non-numeric parameter. Callers treat -1 as "not given":
     * no limit, offset clamped to 0, page 0 after the +1 in post actions.
     */
    private static int getIntegerParam(Uri uri, String paramName) {
        String paramValue = uri.getQueryParameter(paramName);
        int value = -1;
        if (!TextUtils.isEmpty(paramValue)) {
            try {
                value = Integer.parseInt(paramValue);
            } catch (NumberFormatException e) {
                L.e(e);
            }
        }
        return value;
    }

    /**
     * PNG is lossless, so the quality argument 0 has no effect on the output.
     */
    private static WebResourceResponse getBitmapResponse(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        byte[] bitmapData = outputStream.toByteArray();

        ByteArrayInputStream res = new ByteArrayInputStream(bitmapData);
        return new WebResourceResponse("text/html", null, res);
    }

    /**
     * The processor serves the request from local storage. A request kind it can't handle raises
     * UnsupportedOperationException, whose message is returned as a 404 JSON body.
     */
    public WebResourceResponse handleDataInfoRequest(Uri uri) throws IOException {
        WebResourceResponse response = null;
        try {
            response = InfoRequestProcessorFactory.create(uri, contextId).handleLocally();
        } catch (UnsupportedOperationException e) {
            response = new WebResourceResponse(MIME_HTML, null,
                    new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
            setErrorMessage(response, "{\"message\": \"" + e.getMessage() + "\"}");
        }
        return response;
    }

    /**
     * Same as handleDataInfoRequest, but the processor is asked for its synchronized handling.
     */
    public WebResourceResponse handleDataSyncedInfoRequest(Uri uri) throws IOException {
        WebResourceResponse response = null;
        try {
            response = InfoRequestProcessorFactory.create(uri, contextId).handleSynchronized();
        } catch (UnsupportedOperationException e) {
            response = new WebResourceResponse(MIME_HTML, null,
                    new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
            setErrorMessage(response, "{\"message\": \"" + e.getMessage() + "\"}");
        }
        return response;
    }

    protected WebResourceResponse handleScreensaverRequest(String url) {
        String root = "http://" + url.split("/", 4)[3];
        String[] names = url.split("/");
        String relativeUrl = names[names.length - 1];
        if (!TextUtils.isEmpty(rootUrl)) {
            int qm = root.indexOf('?');
            if (qm == -1) qm = root.length();
            relativeUrl = root.substring(rootUrl.length(), qm);
        }

        if (relativeUrl.contains(".zip")) {
            screensaverArchiveDownloaded = false;
            rootUrl = root.substring(0, root.indexOf(relativeUrl));
            relativeUrl = "index.html";
        }

        File archive = new File(getContext().getDir("screensavers", Activity.MODE_PRIVATE), "one.zip");
        Response connectionResponse = null;
        FileOutputStream output = null;
        try {
            if (!screensaverArchiveDownloaded) {
                connectionResponse = networkManager.openHttpConnection(root);
                output = new FileOutputStream(archive);
                Utils.writeResponseToOutput(connectionResponse, output);
                screensaverArchiveDownloaded = true;
            }
            InputStream inputStream = getInputStreamFromZip(new ZipFileMediafly(archive), relativeUrl);
            String mime = Utils.getMimeTypeFromExtension(Utils.getFileExtension(relativeUrl));
            return new WebResourceResponse(mime, null, inputStream);
        } catch (IOException e) {
            L.e(e);
        } finally {
            Utils.close(connectionResponse);
            Utils.close(output);
        }
        return new WebResourceResponse("text/plain", null,
                new ByteArrayInputStream("empty".getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Opening runs on a fresh single-thread executor, and shutdown() right after submit lets its
     * worker end when the task is done. The caller still blocks on the result. A missing entry
     * yields a response with null data rather than an exception, which initScheme relies on. An
     * empty filename means index.html.
     */
    private WebResourceResponse getInteractiveResponse(MediaEntry mediaEntry, String filename) throws IOException {
        if (TextUtils.isEmpty(filename)) {
            filename = "index.html";
        }
        final String zipEntry = filename;
        InputStream inputStream;
        ThreadPoolExecutor openExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), Utils.newThreadFactory("[Zenveria.openInteractive.pool-{0}]"), new ThreadPoolExecutor.DiscardOldestPolicy());
        Future<InputStream> openTask = openExecutor
                .submit(() -> {
                    InputStream is = null;
                    try {
                        is = openZipEntry(mediaEntry, zipEntry);
                    } catch (FileNotFoundException ignore) {
                    }
                    return is;
                });
        // let the single worker thread end once the task is done
        openExecutor.shutdown();
        String extension = Utils.getFileExtension(filename);
        String mime = Utils.getMimeTypeFromExtension(extension);
        try {
            inputStream = openTask.get();
        } catch (ExecutionException | InterruptedException e) {
            L.e(e);
            inputStream = new ByteArrayInputStream("empty".getBytes(StandardCharsets.UTF_8));
            mime = MIME_HTML;
        }
        final WebResourceResponse response = new WebResourceResponse(mime, null, inputStream);
        return response;
    }

    /**
     * Only the item this view loaded may be read through entry URLs. Any other id fails with an
     * IOException.
     */
    private MediaEntry getCurrentMediaEntry(ItemId itemId) throws IOException {
        if (!Utils.equal(itemId, this.itemId)) {
            throw new IOException("Cross-document access is not supported");
        }
        return mediaEntry;
    }

    protected InputStream openZipEntry(MediaEntry entry, String path) throws IOException {
        ZipFileMediafly archive = getZipFileFromCache(entry);
        final InputStream inputStream = getInputStreamFromZip(archive, path);
        return inputStream;
    }

    /**
     * A missing store item raises FileNotFoundException, which shouldInterceptRequest answers with
     * the item-not-found page.
     */
    private ZipFileMediafly getZipFileFromEntry(MediaEntry entry) throws IOException {
        MediaStore mediaStore = app.getMediaStore(entry.getStoreType());
        MediaStore.MediaStoreItem mediaStoreItem = mediaStore.getMediaStoreItem(entry.getItemId());
        if (mediaStoreItem == null) {
            throw new FileNotFoundException("Media item not found");
        }
        return new ZipFileMediafly(mediaStoreItem.openRandomAccessDataProvider());
    }

    /**
     * The lookup and insert run under the cache's lock so that two request threads can't open the
     * same archive twice or race the eviction that closes the old one.
     */
    private ZipFileMediafly getZipFileFromCache(MediaEntry entry) throws IOException {
        synchronized (zipFileCache) {
            ZipFileMediafly zipFile = zipFileCache.get(entry.getItemId());
            if (zipFile == null) {
                zipFile = getZipFileFromEntry(entry);
                zipFileCache.put(entry.getItemId(), zipFile);
            }
            return zipFile;
        }
    }

    @NonNull
    private static InputStream getInputStreamFromZip(ZipFileMediafly archive, String relativeUrl) throws IOException {
        synchronized (archive) {
            final ZipArchiveEntry zipEntry = archive.getEntry(relativeUrl);
            InputStream inputStream;
            if (zipEntry == null) {
                throw new FileNotFoundException("Zip entry " + relativeUrl + " not found");
            } else {
                inputStream = archive.getInputStream(zipEntry, BUFFER_SIZE);
            }
            return inputStream;
        }
    }

    /**
     * Clearing the cache closes the open archives through entryRemoved. The next entry request
     * reopens the archive.
     */
    public void releaseMemory() {
        zipFileCache.clear();
    }

    public boolean canGoBack() {
        return allowBack;
    }

    public void setGoBack(boolean allowBack) {
        this.allowBack = allowBack;
    }

    /**
     * Consumes the allowBack flag whether or not the WebView had history. Returns true only when a
     * back navigation was actually started.
     */
    public boolean goPageBack() {
        boolean success = false;
        allowBack = false;
        if (webView.canGoBack()) {
            webView.goBack();
            success = true;
        }
        return success;
    }

    protected WebResourceResponse respondTestPage() throws IOException {
        return new WebResourceResponse(MIME_HTML, "UTF-8", app.getAssets().open("interactive.html"));
    }

    /**
     * Encodes with the platform default charset although the response declares UTF-8.
     */
    public static WebResourceResponse respondErrorPage(String error) {
        return new WebResourceResponse(MIME_HTML, "UTF-8", new ByteArrayInputStream((error).getBytes()));
    }

    /**
     * Builds "mflyInit(<channel tree JSON>)" off the main thread, since tree building may be slow
     * and must not block the UI. The finished script is sent as a tagged Message to the handler,
     * which evaluates it on the handler's thread.
     */
    protected void runMflyInit() {
        Utils.preventRunningOnMainThread();
        ByteArrayOutputStream baos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        try {
            OutputStreamWriter osw = null;
            try {
                osw = new OutputStreamWriter(baos, StandardCharsets.UTF_8);
                osw.append("mflyInit(");
                final JsonWriter jw = new JsonWriter(new BufferedWriter(osw));
                channelManager.buildChannelsTreeJson(contextId, jw, terminator, scheme, getVersion());
                jw.flush();
                osw.append(")");
                osw.close();
                String function = baos.toString();
                Message message = Message.obtain(handler, () -> runFunction(function));
                message.what = R.id.msg_run_mflyInit;
                message.sendToTarget();
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            } finally {
                Utils.close(osw);
            }
        } catch (IOException | JSONException e) {
            L.w(e);
        } finally {
            Utils.close(baos);
        }
    }

    /**
     * Pushes "mflyDataInit({...})" through the handler. An I/O failure while building is logged
     * and the push is skipped.
     */
    private void runMflyDataInit() {
        try {
            String function = getInitDataFunc();
            handler.post(() -> runFunction(function));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            L.w(e);
        }
    }

    private String getInitDataFunc() throws IOException {
        String function;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        OutputStreamWriter osw = null;
        JsonWriter jw = null;
        try {
            osw = new OutputStreamWriter(baos, StandardCharsets.UTF_8);
            osw.append("mflyDataInit(");
            jw = fillStreamWithInitData(osw);
            osw.append(")");
            osw.flush();
            function = baos.toString();
        } finally {
            Utils.close(jw);
            Utils.close(osw);
            Utils.close(baos);
        }
        return function;
    }

    /**
     * Returns the same object as mflyDataInit without the function wrapper. Closing a
     * ByteArrayOutputStream does not discard its bytes, so toByteArray after close still returns
     * the data.
     */
    private WebResourceResponse getDataReadyResponse() throws IOException {
        JsonWriter jw = null;
        OutputStreamWriter osw = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        WebResourceResponse response;
        try {
            osw = new OutputStreamWriter(baos, StandardCharsets.UTF_8);
            jw = fillStreamWithInitData(osw);
        } finally {
            Utils.close(jw);
            Utils.close(osw);
            Utils.close(baos);
        }
        response = new WebResourceResponse(MIME_HTML, "UTF-8",
                new ByteArrayInputStream(baos.toByteArray()));
        return response;
    }

    /**
     * The user comes from the last active context rather than contextId. Additional user fields
     * are written as extra top-level keys beside user and displayName. The result looks like
     * {"user":..., "displayName":..., "item":title, "id":slug, "parentId":..., "lastUpdated":...,
     * "osType":"Android", ..., "environmentId":...}. The invokedFrom keys appear only when an
     * invocation context was set, with the slug for folders and collections and the term for
     * search.
     */
    private JsonWriter fillStreamWithInitData(OutputStreamWriter osw) throws IOException {
        JsonWriter jw;
        jw = new JsonWriter(new BufferedWriter(osw));
        jw.beginObject();
        User user = contentSourceManager.getDefaultContentSource().getUserByName(settingsManager.getLastActiveContextId().getUserId());
        jw.name("user").value(user.getAccountName());
        jw.name("displayName").value(user.getDisplayName());
        Map<String, String> additionalFields = user.getAdditionalFields();
        if (additionalFields != null && !additionalFields.isEmpty()) {
            for (Map.Entry<String, String> entry : additionalFields.entrySet()) {
                jw.name(entry.getKey()).value(entry.getValue());
            }
        }
        jw.name("item").value(title);
        jw.name("id").value(itemId.getItemSlug());
        try {
            MediaItem mediaItem = mediaManager.getMediaItem(itemId);
            jw.name("parentId").value(getParentId(mediaItem));
            jw.name("lastUpdated").value(Utils.timestampToGmtUtc(mediaItem.getModifiedAt()));
        } catch (ItemNotFoundException e) {
            L.e(e);
        }
        jw.name("osType").value("Android");
        jw.name("osVersion").value(Build.VERSION.RELEASE);
        try {
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            jw.name("appVersion").value(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            L.e("App version not found");
        }
        jw.name("environmentId").value(contextId.getContentSourceSlug());
        if (this.invocationContext != null) {
            InvocationContext.InvocationTarget target = invocationContext.getTarget();
            if (target != InvocationContext.InvocationTarget.SEARCH) {
                jw.name("invokedFrom").value(target == InvocationContext.InvocationTarget.FOLDER ? "folder" : "collection");
                jw.name("invokedFromSlug").value(invocationContext.getSlug());

            } else {
                jw.name("invokedFrom").value("search");
                jw.name("invokedFromTerm").value(invocationContext.getQuery());
            }

        }
        jw.endObject();
        jw.flush();
        return jw;
    }

    /**
     * Takes the id of the last entry in the item's hierarchy array as the parent. When the
     * hierarchy can't be parsed or that entry has no id, it falls back to the content source slug.
     */
    private String getParentId(MediaItem mediaItem) {
        try {
            JSONArray jsonArray = new JSONArray(mediaItem.getHierarchy());
            return jsonArray.getJSONObject(jsonArray.length() - 1).getString("id");
        } catch (JSONException e) {
            return mediaItem.contentSourceSlug;
        }
    }

    /**
     * Does nothing when there is nothing to report, before the main-thread check. Otherwise it
     * builds "mflySync(<changed channels and items>)" with the shared terminator and evaluates it
     * through View.post on the UI thread.
     */
    private void runMflySyncCall(Collection<ChannelNode> channels, Collection<MediaItem> mediaItems) {
        if (Utils.isEmpty(channels) && Utils.isEmpty(mediaItems))
            return;
        Utils.preventRunningOnMainThread();
        String function;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(OUTPUT_STREAM_SIZE);
        try {
            BufferedWriter uncloseable = new BufferedWriter(new OutputStreamWriter(baos, StandardCharsets.UTF_8));
            uncloseable.append("mflySync(");
            final JsonWriter jw = new JsonWriter(uncloseable);
            channelManager.buildChannelsJson(channels, mediaItems, jw, false, terminator, scheme, getVersion());
            jw.flush();
            uncloseable.append(")");
            uncloseable.close();
            function = baos.toString();
            post(() -> runFunction(function));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (IOException | JSONException e) {
            L.w(e);
        } finally {
            Utils.close(baos);
        }
    }

    public void showErrorMessage(String errorMessageText) {
        Toast.makeText(getContext(), errorMessageText, Toast.LENGTH_SHORT).show();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInvocationContext(InvocationContext invocationContext) {
        this.invocationContext = invocationContext;
    }

    public void setQueryParams(String queryParams){
        this.queryParams = queryParams;
    }


    /**
     * Shown only for a live activity, and run on its UI thread because request interception calls
     * it from a background thread. Confirming closes the dialog and finishes the activity.
     */
    private void showErrorDialog() {
        final Activity activity = (Activity) getContext();
        if (activity != null && !activity.isFinishing())
            activity.runOnUiThread(() -> {
                new AlertDialog.Builder(activity).setCancelable(false)
                        .setTitle(InteractiveViewerView.this.title).setMessage(R.string.item_open_failed)
                        .setPositiveButton(activity.getString(android.R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                            activity.finish();
                        }).create().show();
            });
    }


    /**
     * When location permission isn't granted, a synchronous caller gets status 102 "Waiting" so it
     * can retry after the permission result, and an asynchronous caller gets the error page. A
     * granted request without a fix also gets the error page. Otherwise the answer is
     * {"latitude":..., "longitude":...}.
     */
    private WebResourceResponse getCurrentLocationJsonResponse(boolean isSync) {
        Pair<Boolean, Location> response = controller.getLocation(isSync);
        boolean isPermGranted = response.first;
        Location location = response.second;

        if (!isPermGranted) {
            if (isSync)
                return new WebResourceResponse(MIME_HTML, null, 102, "Waiting",
                        null, new ByteArrayInputStream("empty".getBytes(StandardCharsets.UTF_8)));
            return respondErrorPage(getResources().getString(R.string.location_not_available));
        }

        if (location == null) {
            return respondErrorPage(getResources().getString(R.string.location_not_available));
        }

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        JSONObject obj = new JSONObject();
        try {
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
        } catch (JSONException e) {
            L.e(e);
        }
        return new WebResourceResponse("application/json", "UTF-8",
                new ByteArrayInputStream(obj.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Tells the page which host features it may use. The GPS flag follows the device's location
     * feature, and both email flags depend on an installed app accepting HTML sends. The other
     * flags are fixed.
     */
    private WebResourceResponse getSystemInfoJsonResponse() {
        JSONObject obj = new JSONObject();
        boolean supportsGeolocation = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        boolean supportsEmail = isEmailClientPresent();
        try {
            obj.put("supportsDownloader", true);
            obj.put("supportsDownloads", true);
            obj.put("supportsEmail", supportsEmail);
            obj.put("supportsComposeEmail", supportsEmail);
            obj.put("supportsGetGpsCoordinates", supportsGeolocation);
            obj.put("supportsGetOnlineStatus", true);
            obj.put("supportsGetSyncStatus", true);
            obj.put("supportsOpenWindow", false);
            obj.put("supportsRefresh", true);
            obj.put("supportsShowAddToCollection", false);
            obj.put("supportsShowAnnotations", false);
            obj.put("supportsShowCollections", true);
            obj.put("supportsShowControlBars", true);
            obj.put("supportsShowNotificationManager", false);
            obj.put("supportsShowSearch", false);
            obj.put("supportsShowSecondScreenOptions", false);
            obj.put("supportsShowSettings", true);
            obj.put("supportsShowUserManagement", true);
            obj.put("supportsTakeAndEmailScreenshot", false);
            obj.put("supportsDownloadUrl", false);
        } catch (JSONException e) {
            L.e(e);
        }
        return new WebResourceResponse("application/json", "UTF-8",
                new ByteArrayInputStream(obj.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * True when at least one activity can handle ACTION_SEND with type text/html.
     */
    private boolean isEmailClientPresent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/html");
        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

        return list.size() != 0;
    }

    /**
     * Offline, the URL is an empty string. Online, it asks the upload manager for a presigned URL
     * for ?key=.
     */
    @NonNull
    private WebResourceResponse getSystemUploadUrlJsonResponse(Uri uri) {
        String uid = uri.getQueryParameter("key");
        String urlString = app.isOffline() ? "" : uploadManager.getPresignedUrl(uid).toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", urlString);
        } catch (JSONException e) {
            L.e(e);
        }
        return new WebResourceResponse("application/json", "UTF-8",
                new ByteArrayInputStream(jsonObject.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The counting runs on the shared thread pool while this thread waits. If the wait fails, the
     * error text prepared beforehand is returned. A result without data also gets the error text
     * as its body.
     */
    private WebResourceResponse getDownloadStatusJsonResponse() {
        final Future<WebResourceResponse> future = Zenveria.getThreadPoolExecutor().submit(() -> new WebResourceResponse("text/html", "UTF-8",
                new ByteArrayInputStream(getDownloadStatusJsonString().getBytes(StandardCharsets.UTF_8))));

        WebResourceResponse response = null;
        response = new WebResourceResponse("text/html", null,
                new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
        try {
            response = future.get();
            if (response.getData() == null) {
                response.setData(new ByteArrayInputStream(getResources().getString(R.string.error).getBytes(StandardCharsets.UTF_8)));
            }
        } catch (InterruptedException | ExecutionException e) {
            L.e(e);
        }
        return response;
    }

    /**
     * Progress is downloaded over downloadable media, with no downloadable media counting as
     * complete. 3 of 4 gives 0.75, and 0 of 0 gives 1. storageExceeded appears only when non-zero.
     * An empty string is returned before load() sets a context.
     */
    private String getDownloadStatusJsonString() {
        if (contextId == null)
            return "";

        int mediaMax = databaseManager.countDownloadableMedia();
        int mediaProgress = databaseManager.countDownloadedMedia();

        int mediaFailed = databaseManager.countFailedMedia();
        int mediaNoStorageSpace = databaseManager.countExceededMedia();

        JSONObject obj = new JSONObject();
        try {
            obj.put("progress", (mediaMax == 0) ? 1 : (float) mediaProgress / mediaMax);
            obj.put("fails", mediaFailed);
            if (mediaNoStorageSpace != 0)
                obj.put("storageExceeded", mediaNoStorageSpace);
        } catch (JSONException e) {
            L.e(e);
        }
        return obj.toString();
    }

    /**
     * Accepts .../<slug>/status as well as a trailing slug. Progress is bytes over content length,
     * 0 when the length is unknown, and it is reported under "progress", "storageExceeded" or
     * "fails" depending on status. An unknown entry or any other status yields "{}".
     */
    private WebResourceResponse getDownloadStatusJsonResponse(Uri uri) {
        String itemSlug = uri.getLastPathSegment();
        if (STATUS.equals(itemSlug)) {
            List<String> segments = uri.getPathSegments();
            itemSlug = segments.get(segments.size() - 2);
        }

        ItemId downloadItemId = ItemId.make(itemSlug, contextId);
        MediaEntry mediaEntry = mediaManager.getMediaEntry(downloadItemId);

        JSONObject obj = new JSONObject();
        if (mediaEntry != null) {
            float progress = mediaEntry.getContentLength() == 0 ? 0 : (float) mediaEntry.getBytesDownloaded() / mediaEntry.getContentLength();
            String statusValue = null;
            if (mediaEntry.isDownloadSuccessStatus() || mediaEntry.isDownloadingStatus())
                statusValue = "progress";
            else if (mediaEntry.isStatusEqual(MediaEntry.DownloadStatus.NO_SPACE)) {
                statusValue = "storageExceeded";
            } else if (mediaEntry.isDownloadFailedStatus()) {
                statusValue = "fails";
            }

            if (statusValue != null) {
                try {
                    obj.put(statusValue, progress);
                } catch (JSONException e) {
                    L.e(e);
                }
            }
        }
        return new WebResourceResponse("text/html", "UTF-8",
                new ByteArrayInputStream(obj.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private WebResourceResponse getSyncStatus() {
        return new WebResourceResponse("application/json", "UTF-8",
                new ByteArrayInputStream(getSyncStatusString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The first call on this view also asks the app to refresh its summary, so later calls can
     * report a total. total is included only when positive, e.g.
     * {"isrunning":true,"complete":3,"total":8}.
     */
    private String getSyncStatusString() {
        if (!isSummaryUpdateCalled) {
            isSummaryUpdateCalled = true;
            app.updateSummary(true);
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("isrunning", channelManager.isSyncRunning());
            obj.put("complete", channelManager.getDoneTasksCount());
            int total = app.getSummary().getChannelsCount();
            if (total > 0)
                obj.put("total", total);
        } catch (JSONException e) {
            L.e(e);
        }
        return obj.toString();
    }

    public void runMflySyncStatus() {
        String function = "mflySyncStatus(" + getSyncStatusString() + ")";
        runFunction(function);
    }

    /**
     * Throttled: a status push happens only when more than SYNC_STATUS_RUN_DELAY_NS has passed,
     * measured with System.nanoTime, since the last one. Events between pushes are dropped rather
     * than queued.
     */
    @Subscribe
    public void onChannelSyncResultEvent(ChannelSyncResultEvent event) {
        if (!loadingFinished)
            return;
        if (System.nanoTime() - lastSyncStatusRun > SYNC_STATUS_RUN_DELAY_NS) {
            runMflySyncStatus();
            lastSyncStatusRun = System.nanoTime();
        }
    }

    /**
     * Only first launches are queued as item updates. Any launch after the page has loaded still
     * schedules a sync push, which skips the work if both maps are empty.
     */
    @Subscribe
    public void onMediaItemLaunchEvent(MediaItemLaunchEvent event) {
        if (contextId == null)
            return;
        if (event.isFirstLaunch()) {
            MediaItem mediaItem = event.getMediaItem();
            updatedMediaItems.put(mediaItem.getItemId(), mediaItem);
        }
        if (loadingFinished)
            post(mflySyncRunnable);
    }

    /**
     * A created item is queued itself. For creations and deletions alike, its parent channel node
     * is queued too, so the page can refresh the folder listing. A push is scheduled only when the
     * parent channel is found in the tree.
     */
    @Subscribe
    public void onCreateDeleteMediaItemEvent(CreateDeleteMediaItemEvent event) {
        if (contextId == null)
            return;
        MediaItem mediaItem = event.getMediaItem();
        if (event.isCreated())
            updatedMediaItems.put(mediaItem.getItemId(), mediaItem);
        ChannelsTreeModel channelTreeModel = channelManager.getChannelsTreeModel(contextId);
        if (channelTreeModel != null) {
            ChannelNode channelNode = channelTreeModel.findChannelNode(mediaItem.parentSlug);
            if (channelNode != null) {
                updatedChannels.put(channelNode.getChannelId(), channelNode);
                if (loadingFinished)
                    post(mflySyncRunnable);
            }
        }
    }

    /**
     * The counts are read on a background thread, and the resulting mflyDownloadStatus(...) call
     * runs in onPostExecute on the UI thread.
     */
    public void runMflyDownloadStatus() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... filenames) {
                return getDownloadStatusJsonString();
            }

            @Override
            protected void onPostExecute(String downloadStatusString) {
                String function = "mflyDownloadStatus(" + downloadStatusString + ")";
                runFunction(function);
            }
        }.execute();
    }

    /**
     * Throttled like sync events, using DOWNLOAD_STATUS_RUN_DELAY_NS and lastDownloadStatusRun.
     */
    @Subscribe
    public void onDownloadingEvent(DownloadingEvent event) {
        if (!loadingFinished)
            return;
        if (System.nanoTime() - lastDownloadStatusRun > DOWNLOAD_STATUS_RUN_DELAY_NS) {
            runMflyDownloadStatus();
            lastDownloadStatusRun = System.nanoTime();
        }
    }

    /**
     * Turns any response into a 404 whose reason phrase and body are both the message, replacing
     * the previous body.
     */
    public static void setErrorMessage(WebResourceResponse response, String message) {
        response.setStatusCodeAndReasonPhrase(404, message);
        response.setData(new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8)));
    }

    /** release webview memory */
    public void clearView() {
        // Signals the terminator first so in-flight tree builds can stop. Loading about:blank
        // leads onPageFinished to resume a paused channel sync before the WebView reference is
        // dropped.
        terminator.countDown();
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(false);
            webView.loadUrl("about:blank");

            webView.removeAllViews();
            webView = null;
        }
        removeAllViews();
    }

    /**
     * InteractivesSearchFilter is created on the UI thread via post, and the caller polls every
     * 100 ms until it appears. Callers must therefore run off the UI thread, as request
     * interception does, or the post could never run.
     */
    private InteractivesSearchFilter getSearchFilter() {
        if (searchFilter == null) {
            post(() -> searchFilter = new InteractivesSearchFilter());
        }
        InteractivesSearchFilter filter;
        while ((filter = searchFilter) == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                L.w(e);
            }
        }
        return filter;
    }

    private List<AbstractElement> getOnlineFilterResults(Map<String, String> params, int limit, int offset) {
        List<AbstractElement> elements = networkManager.getFilterResult(params, limit, offset);
        return elements;
    }

    /**
     * Only Channel and MediaItem elements are written, each as its own object. Other element types
     * are skipped.
     */
    private void writeOnlineAbstractElements(JsonWriter jw, List<AbstractElement> elements) throws IOException, JSONException {
        for (AbstractElement abstractElement : elements) {
            if (abstractElement instanceof Channel) {
                jw.beginObject();
                ChannelsTreeModel.fillChannelObject(jw, (Channel) abstractElement, scheme);
                jw.endObject();
            } else if (abstractElement instanceof MediaItem) {
                jw.beginObject();
                MediaItem.fillItemObject(jw, (MediaItem) abstractElement, scheme, getVersion());
                jw.endObject();
            }
        }
    }

    /**
     * An explicit ?version= wins. Without it the view's own version applies: "v5" minus its first
     * character is 5, which is above 4. So version=4 is needed to get the older output format.
     */
    private boolean isVersionHigher4(Uri uri) {
        int version = getIntegerParam(uri, "version");
        if (version == -1)
            version = Integer.valueOf(getVersion().substring(1));
        return version > 4;
    }

    private static int getLimit(Uri uri) {
        return getIntegerParam(uri, "limit");
    }

    private static int getOffset(Uri uri) {
        return getIntegerParam(uri, "offset");
    }

    public void openExternalLink(String url) {
        getContext().startActivity(WebViewActivity.createIntent(getContext(), url, Uri.parse(url)));
    }

    public void resolveLocationRequests(boolean granted) {
        InteractivesInterface interactivesInterface = this.interactivesInterface;
        if (interactivesInterface != null) {
            interactivesInterface.resolveLocationRequests(granted);
        }
    }

    private String getMflyRoot() {
        return MFLY_ROOT;
    }

    private String getVersion() {
        return "v5";
    }

    /**
     * Shared by all instances because it is static. Console messages without a source id are
     * logged here and marked handled; others go to the base class.
     */
    private static final WebChromeClient webChromeClient = new WebChromeClientEx(TAG) {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage.sourceId() == null) {
                L.d("Console [%s]: %s", consoleMessage.messageLevel(), consoleMessage.message());
                return true;
            }
            return super.onConsoleMessage(consoleMessage);
        }
    };

    private final WebViewClient webViewClient = new WebViewClientEx() {
        @Override
        protected Context getContext() {
            return InteractiveViewerView.this.getContext();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            L.d("onLoadResource(): url=%s", url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            L.e("SSL error: " + error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.d("shouldOverrideUrlLoading(): url=%s", url);
            final Uri uri = Uri.parse(url);
            if (url.startsWith(MFLY_READY_CONTROL)) {
                return true;
            }

            if (url.startsWith(scheme + FOLDER_ROOT + "/")) {
                ChannelId channelId = ChannelId.make(uri.getLastPathSegment(), contextId);
                if (!controller.openFolder(channelId)) {
                    showErrorMessage(getResources().getString(R.string.folder_not_found));
                }
                return true;
            } else if (url.startsWith(scheme + ITEM_ROOT)) {
                ItemId itemId = ItemId.make(uri.getLastPathSegment(), contextId);
                controller.openItem(itemId, 0);
                return true;
            } else if (url.startsWith(MFLY_ITEM_CONTROL /* goto bookmark */)) {
                ItemId itemId = ItemId.make(uri.getLastPathSegment(), contextId);
                String bookmark = uri.getQueryParameter("bookmark");
                if (bookmark == null)
                    bookmark = "0";
                long bookmarkPosition = 0;
                try {
                    bookmarkPosition = Long.parseLong(bookmark);
                } catch (NumberFormatException ignored) {
                }
                controller.openItem(itemId, bookmarkPosition);
                return true;
            } else if (url.startsWith(MFLY_DONE_CONTROL)) {
                controller.done();
                return true;
            } else if (url.startsWith(MFLY_SHOW_CONTROL_BARS_CONTROL)) {
                controller.showControlBars();
                return true;
            } else if (url.startsWith(MFLY_HIDE_CONTROL_BARS_CONTROL)) {
                controller.hideControlBars();
                return true;
            } else if (url.startsWith(MFLY_GET_BOUND_USERS_CONTROL)) {
                String target = uri.getQueryParameter("target");
                if (!TextUtils.isEmpty(target)) {
                    controller.openBoundUser(target);
                } else {
                    showErrorMessage(getResources().getString(R.string.target_not_provided));
                }
                return true;
            } else if (url.startsWith(MFLY_PREVIOUS_CONTROL)) {
                openNearbyItem(false);
                return true;
            } else if (url.startsWith(MFLY_NEXT_CONTROL)) {
                openNearbyItem(true);
                return true;
            } else if (url.startsWith(MFLY_REFRESH_CONTROL)) {
                ChannelSyncManager channelSyncManager = channelManager.getChannelSyncManager();
                channelSyncManager.resume();
                channelManager.enqueueFullSync(contextId);
                return true;
            } else if (url.startsWith(MFLY_GOTO_CONTROL) && !TextUtils.isEmpty(uri.getLastPathSegment())) {
                String slug = uri.getLastPathSegment();
                try {
                    MediaItem currentItem = mediaManager.getMediaItem(itemId);
                    controller.executeGoto(slug, currentItem.parentSlug);
                } catch (ItemNotFoundException e) {
                    L.e(e);
                }
                return true;
            } else if (url.startsWith(MFLY_EMAIL_CONTROL) && !TextUtils.isEmpty(url.substring(MFLY_EMAIL_CONTROL.length()))) {
                String itemSlug = url.substring(MFLY_EMAIL_CONTROL.length());
                controller.email(ItemId.make(itemSlug, contextId));
                return true;
            } else if (url.startsWith(MFLY_SHOW_DOWNLOADER_CONTROL)) {
                controller.openDownloader();
                return true;
            } else if (MFLY_SHOW_SETTINGS_CONTROL.equals(url)) {
                controller.showSettings();
                return true;
            } else if (MFLY_SHOW_USER_MANAGEMENT_CONTROL.equals(url)) {
                controller.showUserManagement();
                return true;
            } else if (url.startsWith(MFLY_SHOW_COLLECTIONS_CONTROL)) {
                controller.showCollection();
                return true;
            } else if (MFLY_LOGOUT_CONTROL.equals(url)) {
                controller.logout();
                return true;
            } else if (url.startsWith(scheme + "control")) {
                showErrorMessage(getResources().getString(R.string.not_supported));
                return true;
            } else if (shouldOverrideRestUrl(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        // Redirects are recognized under the current root and under the fixed HTTPS redirect root,
        // so MFLY pages can use either.
        private boolean shouldOverrideRestUrl(String url) {
            if (url.startsWith(getRoot() + REST_REDIRECT_CONTROL) ||
                    url.startsWith(getRestfulRedirectRoot())) {
                processRedirect(url);
                return true;
            }
            return false;
        }

        // back, previous and next act only when neither collection nor term is given. Other slugs
        // open an item, choosing its invocation context in this order: collection, parentSlug,
        // search, then a bare bookmark. With none of these, the slug is first tried as a folder,
        // then opened as an item with the raw query or at position 0. A non-numeric bookmark
        // throws NumberFormatException.
        private void processRedirect(String url) {
            final Uri uri = Uri.parse(url);
            String slug = uri.getLastPathSegment();
            String collection = uri.getQueryParameter("collection");
            String search = uri.getQueryParameter("term");
            if (BACK.equals(slug)) {
                if (collection == null && search == null)
                    controller.done();
            } else if (PREVIOUS.equals(slug)) {
                if (collection == null && search == null)
                    openNearbyItem(false);
            } else if (NEXT.equals(slug)) {
                if (collection == null && search == null)
                    openNearbyItem(true);
            } else if (LOGOUT.equals(slug)) {
                controller.logout();
            } else {
                String bookmark = uri.getQueryParameter("bookmark");
                ItemId itemId = ItemId.make(slug, contextId);
                collection = uri.getQueryParameter("collection");
                if (collection != null) {
                    controller.openItem(itemId, (bookmark != null ? Long.parseLong(bookmark) : 0),
                            new InvocationContext(InvocationContext.InvocationTarget.COLLECTION, collection, null));
                } else {
                    String parentSlug = uri.getQueryParameter("parentSlug");

                    if (parentSlug != null) {
                        controller.openItem(itemId, (bookmark != null ? Long.parseLong(bookmark) : 0),
                                new InvocationContext(InvocationContext.InvocationTarget.FOLDER, parentSlug, null));
                    } else {
                        search = uri.getQueryParameter("search");
                        if (search != null) {
                            controller.openItem(itemId, (bookmark != null ? Long.parseLong(bookmark) : 0),
                                    new InvocationContext(InvocationContext.InvocationTarget.SEARCH, null, search));
                        } else if (bookmark != null) {
                            controller.openItem(itemId, Long.parseLong(bookmark));
                        } else {
                            ChannelId channelId = ChannelId.make(slug, contextId);
                            if (!controller.openFolder(channelId)) {
                                String query = uri.getQuery();
                                if (query != null)
                                    controller.openItem(itemId, query);
                                else
                                    controller.openItem(itemId, 0);
                            }
                        }
                    }
                }
            }
        }

        // A missing file gives the item-not-found page. Other I/O or JSON failures on the start
        // page show the error dialog and an empty page, while on later requests the default
        // WebView handling takes over. In both cases allowBack lets the user leave. The finally
        // block ensures only the first request after a load counts as the start page.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
            L.d("shouldInterceptRequest(): url=%s", request.getUrl());
            WebResourceResponse response = null;
            try {
                response = (DELETE.equals(request.getMethod())) ? shouldInterceptDeleteRequest(webView, request) : shouldInterceptGetRequest(webView, request);
            } catch (FileNotFoundException e) {
                L.w(e.getMessage());
                if (requestingStartPage)
                    setGoBack(true);
                response = respondErrorPage(getResources().getString(R.string.item_not_found));
            } catch (IOException | JSONException e) {
                L.w(e);
                if (requestingStartPage) {
                    setGoBack(true);
                    showErrorDialog();
                    response = respondErrorPage("");
                } else
                    response = super.shouldInterceptRequest(webView, request);
            } catch (NoBindingException e) {
                L.e(e);
                handleNoBoundError(e);
                response = super.shouldInterceptRequest(webView, request);
            } finally {
                requestingStartPage = false;
            }
            return response;
        }

        // An unrecognized DELETE URL is passed to the default handling. The info key is always
        // empty here, so info deletes carry no extra path segment.
        @Nullable
        private WebResourceResponse shouldInterceptDeleteRequest(WebView webView, WebResourceRequest request) throws IOException {
            String interceptedUrl = request.getUrl().toString();
            WebResourceResponse response = processDelete(interceptedUrl, "");
            if (response == null) {
                response = super.shouldInterceptRequest(webView, request);
            }
            return response;
        }

        private WebResourceResponse shouldInterceptGetRequest(WebView webView, WebResourceRequest request) throws IOException, JSONException, NoBindingException {
            String url = request.getUrl().toString();
            L.d("INTERCEPT GET " + url);
            WebResourceResponse response = processGet(url, false);
            if (response == null) {
                response = super.shouldInterceptRequest(webView, request);
            }
            return response;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            L.d("onPageStarted(): url=%s", url);
        }

        // Any load error allows leaving the page via back.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            L.w(MessageFormat.format("Web client error: url={1}, description={0}", description, failingUrl));
            setGoBack(true);
        }

        // about:blank is what clearView loads, so its completion resumes a paused channel sync.
        // For the embed page, loadingFinished enables status pushes, a pending resume is
        // delivered, and data init then the channel-tree init run in that order on a background
        // task. All of this is skipped without a context or when the activity has finished.
        @Override
        public void onPageFinished(WebView view, String url) {
            L.d("onPageFinished(): url=%s", url);

            // Finished loading about:blank page, resume channel sync process
            if (url != null && url.equals("about:blank")) {
                ChannelSyncManager channelSyncManager = channelManager.getChannelSyncManager();
                if (channelSyncManager.isPaused())
                    channelSyncManager.resume();
            }

            // Finished loading interactive item
            if (url != null && url.startsWith(getRootUrl(EMBED_ROOT))) {
                if (InteractiveViewerView.this.contextId == null) {
                    return;
                }
                Activity activity = (Activity) getContext();
                if (!(activity instanceof ZenveriaActivity) || ((ZenveriaActivity) activity).isFinished())
                    return;

                if (!loadingFinished) {
                    loadingFinished = true;
                }
                if (pendingMflyResume) {
                    runFunction("mflyResume()");
                    pendingMflyResume = false;
                }
                Zenveria.executeAsync(() -> {
                    runMflyDataInit();
                    runMflyInit();
                });
            }
        }
    };

}
