/*
 * Implements the device's client for a signed form-POST HTTP API: each call builds an ApiUrlHolder
 * from an action name and parameters, sends it through OkHttp, and passes the response stream to a
 * dedicated parser or handler. Most authenticated calls first check the shared static token and
 * refresh it once it is older than the validity window. A response with the session-expiry code
 * triggers extendAuthenticationSession and then the same request again. User actions, events and
 * emails that cannot be sent are written to the database and replayed later by a background
 * thread. init must run first, because it injects the collaborators and builds the shared OkHttp
 * client.
 */
package com.zenveria.android.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.AccessType;
import com.zenveria.android.enums.ConnectionType;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.enums.SendEmailStatus;
import com.zenveria.android.enums.StatusCode;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.exception.NoBindingException;
import com.zenveria.android.exception.OfflineException;
import com.zenveria.android.exception.UnexpectedResponseException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.media.viewer.MmpmPage;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.MediaUrl;
import com.zenveria.android.model.SubscribedChannelInfo;
import com.zenveria.android.model.Summary;
import com.zenveria.android.model.collections.CollectionInfo;
import com.zenveria.android.model.collections.CollectionShare;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.model.collections.SharePermission;
import com.zenveria.android.network.collections.sync.UserCollectionsSynchronizer;
import com.zenveria.android.network.handler.ContentSourcesHandler;
import com.zenveria.android.network.handler.ContentUpdatesResponse;
import com.zenveria.android.network.handler.GetStatusHandler;
import com.zenveria.android.network.handler.GetUserAssociationCodeHandler;
import com.zenveria.android.network.handler.InteractiveDataHandler;
import com.zenveria.android.network.handler.MfaHandler;
import com.zenveria.android.network.handler.MmpmHandler;
import com.zenveria.android.network.handler.NotesHandler;
import com.zenveria.android.network.handler.NotificationSlugHandler;
import com.zenveria.android.network.handler.NotificationsListHandler;
import com.zenveria.android.network.handler.PollAssociationCodeHandler;
import com.zenveria.android.network.handler.PostHandler;
import com.zenveria.android.network.handler.PostResponse;
import com.zenveria.android.network.handler.SummaryParser;
import com.zenveria.android.network.handler.TokenHandler;
import com.zenveria.android.network.parser.AbstractContentListParser;
import com.zenveria.android.network.parser.CollectionSharesParser;
import com.zenveria.android.network.parser.ContentListParser;
import com.zenveria.android.network.parser.CredentialsParser;
import com.zenveria.android.network.parser.GetContentInfoParser;
import com.zenveria.android.network.parser.GetEpisodeInfoParser;
import com.zenveria.android.network.parser.MediaCollectionParser;
import com.zenveria.android.network.parser.SearchResultParser;
import com.zenveria.android.network.parser.ShareCollectionResponseParser;
import com.zenveria.android.network.parser.ShareGroupsParser;
import com.zenveria.android.network.parser.ShareUsersParser;
import com.zenveria.android.network.parser.StatusParser;
import com.zenveria.android.network.parser.UserParser;
import com.zenveria.android.network.parser.UserParser.UserResponse;
import com.zenveria.android.network.rest.ZenveriaApiService;
import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings.NotificationType;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.Note;
import com.zenveria.android.pieces.SupportingItem;
import com.zenveria.android.pieces.media.BestMediaMode;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.media.MediaMode;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.postaction.Referrer.ReferType;
import com.zenveria.android.store.ImageStore;
import com.zenveria.android.utils.Hasher;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.WillClose;
import javax.inject.Inject;

import net.sqlcipher.Cursor;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HTTP;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Per-instance state is the bound-users cache, the lazily built HTTP clients and the replay thread
 * reference. token and tokenID are static, so every instance shares them. Token refresh and the
 * replay passes synchronize on this instance, so those run one at a time.
 */
public class NetworkManager implements INetworkManager {

    private static final Logger L = Logger.getLogger(NetworkManager.class);
    public static final boolean LOG = false;
    private static final boolean DEBUG = false;

    /**
     * The parsed response body that counts as success for posted actions. postAction and the
     * replay loop compare against it to decide whether to queue or delete a stored action.
     */
    public static final String STATUS_OK = "ok";
    public static final String STATUS_FAIL = "fail";

    public static final int ERR_IOEXCEPTION = 4000;
    public static final int ERR_FILENOTFOUNDEXCEPTION = 4002;
    public static final int ERR_SAXEXCEPTION = 4001;
    public static final int ERR_GENERALEXCEPTION = 4004;

    private static final int ONE_SEC = 1000;
    private static final int ONE_MIN = 60 * ONE_SEC;
    /**
     * Page size that getSearchResult uses when the caller passes a negative limit.
     */
    private static final int FILTER_MAX_SIZE = 100;

    /**
     * Token lifetime in milliseconds: 3,000,000 ms is 50 minutes. isTokenValid treats a token
     * refreshed longer ago than this as expired. getContentSourceBoundUsers uses the same span as
     * the lifetime of its bound-users cache.
     */
    private static final int VALID_TOKEN_TIMEOUT = 3000000;


    /**
     * Requests go to PREFIX unless a system property overrides it; only postAction uses
     * PREFIX_POST_ACTION. Both end in the version path and a slash, so ApiUrlHolder.getUrl can
     * append the action name directly.
     */
    private static final String VERSION = "/rest/3.4";
    private static final String PREFIX = "https://api.service.example/api" + VERSION + '/';
    private static final String PREFIX_POST_ACTION = "https://actionsapi.service.example/api" + VERSION + '/';

    /**
     * Sorts HTTP status codes into the four outcomes that the request methods switch on.
     */
    public enum ResponseCodeResult {
        SUCCESS,
        ERROR,
        AUTHENTICATION_EXPIRE,
        REDIRECT;

        /**
         * Maps 200, 201 and 206 to SUCCESS, 301 to 303 to REDIRECT and 315 to
         * AUTHENTICATION_EXPIRE. Everything else is ERROR, including 304, 307 and 500. So a
         * partial-content reply to a Range request counts as success, but a 307 redirect does not.
         */
        public static ResponseCodeResult getFromResponseCode(int responseCode) {
            switch (responseCode) {
                case 200:
                case 201:
                case 206:
                    return SUCCESS;

                case 301:
                case 302:
                case 303:
                    return REDIRECT;

                // Code 315 is the one status the request methods answer by calling
                // extendAuthenticationSession and repeating the request.
                case 315:
                    return AUTHENTICATION_EXPIRE;

                default:
                    return ERROR;
            }
        }
    }


    /**
     * Tags passed to TrafficStats.setThreadStatsTag, so the network usage of image fetches,
     * downloads and action posts is counted separately. Each user of a tag sets it before the
     * request and clears it in a finally block, so a reused thread does not keep the tag.
     */
    private static final int TRAFFIC_TAG_GET_IMAGE_FROM_URL = 2;
    public static final int TRAFFIC_TAG_DOWNLOAD_IMAGE = 1;
    private static final int TRAFFIC_TAG_POST_ACTION_OR_IMPRESSION = 0xA;
    public static final int TRAFFIC_TAG_CHANNEL_SYNC = 0xC;
    public static final int TRAFFIC_TAG_DOWNLOAD_THREAD = 0xD;


    /**
     * These collaborators are filled by init through the component's inject call. They are null
     * until then, so any method that uses app, the database or settings needs init first.
     */
    @Inject
    transient IZenveria app;
    @Inject
    transient IDatabaseManager databaseManager;
    @Inject
    transient ISettingsManager settingsManager;
    @Inject
    transient BaseContentSourceManager contentSourceManager;

    /**
     * tokenID goes only into the call signature built in ApiUrlHolder.getUrl, while token is sent
     * as the token parameter. Both are static and volatile, so every instance and thread sees the
     * last value refreshToken wrote. An empty token makes isTokenValid return false.
     */
    public static volatile String tokenID = "";
    public static volatile String token = "";

    /**
     * Reference to the running replay thread. startPostActionsWhenOnlineThread starts a new thread
     * only while this is null, and the thread clears it as its last step.
     */
    private Thread postActionsWhenOnlineThread = null;

    /**
     * Single-entry cache for getContentSourceBoundUsers: the slug, its user list and the expiry in
     * epoch milliseconds. A lookup hits only when the slug matches, so the bind, unbind,
     * authenticate and refresh methods invalidate the cache by setting cachedContentSource to
     * null.
     */
    private String cachedContentSource = null;
    private List<User> cachedContentSourceBoundUsers = null;
    private long cachedContentSourceExpiry = 0;
    /**
     * httpClient is the legacy Apache client, built on first use by getHttpClient. okHttpClient is
     * the shared client built in init; every request without a custom timeout uses it.
     */
    private volatile HttpClient httpClient;
    private volatile OkHttpClient okHttpClient;

    /**
     * Reads the active network from ConnectivityManager. Wi-Fi maps to WIFI, WiMAX to MOBILE_4G,
     * and any other connected type to MOBILE. A null or disconnected network gives NONE. This
     * method never returns MOBILE_3G.
     */
    public static ConnectionType getNetworkConnectionType() {
        final ConnectivityManager cm = Zenveria.getConnectivityManager();
        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return ConnectionType.WIFI;
                case ConnectivityManager.TYPE_WIMAX:
                    return ConnectionType.MOBILE_4G;
                default:
                    return ConnectionType.MOBILE;
            }
        }
        return ConnectionType.NONE;
    }

    /**
     * @return true if connected over a mobile network
     */
    public static boolean isCellularConnection(){
        // Of the values getNetworkConnectionType returns, MOBILE and MOBILE_4G make this true, and
        // WIFI and NONE make it false.
        final ConnectionType type = getNetworkConnectionType();
        return type == ConnectionType.MOBILE
                || type == ConnectionType.MOBILE_3G
                || type == ConnectionType.MOBILE_4G;
    }

    /**
     * The app identifier that ApiUrlHolder.getUrl appends as app_id to every request URL.
     */
    private static String getAppId() {
        return Zenveria.getAppId();
    }


    /**
     * Guard at the top of the download methods. It throws OfflineException before any connection
     * opens when the app reports it is offline.
     */
    @Override
    public void restrictIfOffline() throws OfflineException {
        if (app.isOffline()) {
            throw new OfflineException();
        }
    }

    //**************************************
    // ContentSources methods
    //**************************************
    @Override
    public AbstractDocumentEpisode getDocumentEpisodeInformation(String documentEpisodeSlug, String contentSourceSlug, String username) {
        // Most authenticated calls begin with this check: a token that is empty or older than the
        // validity window is renewed first. The refresh result is not checked, so the request
        // still goes out with whatever token is set afterwards.
        if (!isTokenValid()) {
            refreshToken();
        }
        ApiUrlHolder requestHolder = new ApiUrlHolder("Zenveria.Episodes.GetEpisodeInfo").addParam("token", token)
                .addParam("episodeSlug", documentEpisodeSlug)
                .addParam("source", contentSourceSlug)
                .addParam("newlineFormat", "CRLF");

        try {
            final Response responseOK = openHttpPostConnection(requestHolder, true);
            // The body is parsed with the source slug and username, so the episode is tied to that
            // context. An IOException is logged and the method returns null.
            return new GetEpisodeInfoParser(contentSourceSlug, username).parseGetEpisodeInfoResponse(responseOK.body().byteStream());
        } catch (IOException e) {
            L.e(e);
        }
        return null;
    }

    @Override
    public ArrayList<ContentSource> getBoundContentSources() {
        if (!isTokenValid()) {
            refreshToken();
        }

        final ApiUrlHolder getContentSourcesUrl = new ApiUrlHolder("Zenveria.ContentSources.GetContentSources").addParam("token", token);
        final ContentSourcesHandler contentSourcesHandler = new ContentSourcesHandler();
        // The handler sends the request itself. Its isSuccess flag separates a failed call, which
        // returns null, from a successful one, whose list is returned as parsed.
        final ArrayList<ContentSource> contentSources = contentSourcesHandler.getContentSources(getContentSourcesUrl);

        return !contentSourcesHandler.isSuccess() ? null : contentSources;
    }

    @Override
    public String subscribe(String contentSourceSlug, String username, String episodeSlug, String channelSlug) {
        if (!isTokenValid()) {
            refreshToken();
        }
        final ApiUrlHolder subscribeUrl = new ApiUrlHolder("Zenveria.Subscriptions.Subscribe").addParam("token", token)
                .addParam("user_context", username)
                .addParam("source", contentSourceSlug)
                .addParam("subscriptionType", "episode")
                .addParam("slug", episodeSlug);
        // channelSlug is optional and is sent only when non-null.
        if (channelSlug != null) {
            subscribeUrl.addParam("channelSlug", channelSlug);
        }
        // postUrl passes a limit of two attempts to PostHandler. The parsed body string goes back
        // to the caller unchanged, with no local check of its value.
        return postUrl(subscribeUrl).getBodyParsed();
    }

    @Override
    public String unsubscribe(String contentSourceSlug, String username, String episodeSlug) {
        if (!isTokenValid()) {
            refreshToken();
        }

        final ApiUrlHolder unsubscribeUrl = new ApiUrlHolder("Zenveria.Subscriptions.Unsubscribe").addParam("token", token)
                .addParam("user_context", username)
                .addParam("source", contentSourceSlug)
                .addParam("subscriptionType", "episode")
                .addParam("slug", episodeSlug);
        return postUrl(unsubscribeUrl).getBodyParsed();
    }

    @Override
    public String removeFavoriteFromUser(Episode episode) {
        if (!isTokenValid()) {
            refreshToken();
        }

        // The user context, source and slug all come from the episode, so the call acts for
        // whichever user the episode belongs to.
        final ApiUrlHolder unfavoriteEpisodeUrl = new ApiUrlHolder("Zenveria.Episodes.RemoveFavoriteEpisode").addParam("token", token)
                .addParam("user_context", episode.getUser())
                .addParam("source", episode.contentSourceSlug)
                .addParam("episodeSlug", episode.slug);
        return postUrl(unfavoriteEpisodeUrl).getBodyParsed();
    }

    @Override
    public String getUserAssociationCode(String indent) {
        if (!isTokenValid()) {
            refreshToken();
        }

        final ApiUrlHolder associationCodeUrl = new ApiUrlHolder("Zenveria.ContentSources.GetAssociationCode")
                .addParam("token", token)
                .addParam("indent", indent);
        // The association-code handlers send the request and parse the answer themselves; this
        // method only builds the parameters.
        final GetUserAssociationCodeHandler getAssociationCodeHandler = new GetUserAssociationCodeHandler();
        return getAssociationCodeHandler.getCode(associationCodeUrl);
    }

    @Override
    public String pollAssociationCode(String associationCode) {
        if (!isTokenValid()) {
            refreshToken();
        }

        final ApiUrlHolder pollAssociationCodeUrl = new ApiUrlHolder("Zenveria.ContentSources.PollAssociationCode")
                .addParam("token", token)
                .addParam("associationCode", associationCode);

        final PollAssociationCodeHandler pollAssociationCodeHandler = new PollAssociationCodeHandler();
        // Returns the status string the poll handler parses; this method adds no retry or waiting.
        return pollAssociationCodeHandler.getAssociationCodeStatus(pollAssociationCodeUrl);

    }

    @Override
    public Bitmap getImageFromUrl(String url, Options options) throws OfflineException {
        // When offline, the exception is thrown before the traffic tag is set, so the finally
        // block below does not run in that case.
        restrictIfOffline();

        Response response = null;
        try {
            // The tag is set before the request and cleared in finally, so only this fetch is
            // counted under it.
            TrafficStats.setThreadStatsTag(TRAFFIC_TAG_GET_IMAGE_FROM_URL);
            response = openHttpConnection(url);
            // The whole body is read into memory before decoding. The method returns null when
            // BitmapFactory cannot decode the body, on an I/O failure, and on the
            // IllegalArgumentException that OkHttp raises for a malformed URL.
            final byte[] imageBytes = response.body().bytes();
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        } catch (IOException e) {
            L.w("NetworkManager.getImageFromUrl: IOException: ", e);
        } catch (IllegalArgumentException e) {
            L.w("NetworkManager.getImageFromUrl: IllegalArgumentException: ", e);
        } finally {
            // The response is closed in every case, including after a successful decode, because
            // the bytes are already in memory by then.
            Utils.close(response);
            TrafficStats.clearThreadStatsTag();
        }
        return null;
    }

    @Override
    public Response getImageResponseFromUrl(String url) throws IOException {
        restrictIfOffline();
        TrafficStats.setThreadStatsTag(TRAFFIC_TAG_GET_IMAGE_FROM_URL);
        // The response is returned open, so the caller owns it and must close it. An
        // IllegalArgumentException from an invalid URL is logged and reported as a plain
        // IOException at the end.
        try {
            return openHttpConnection(url);
        } catch (IllegalArgumentException e) {
            L.e("NetworkManager.getImageFromUrl: IllegalArgumentException: ", e);
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
        // Reached only after the IllegalArgumentException branch: a successful call returns, and
        // other IOExceptions propagate.
        throw new IOException();
    }

    /**
     * Downloads image from web.
     *
     * @param url             image url
     * @param width           new width (zero to preserve the original scale)
     * @param height          new height (zero to preserve the original scale)
     * @param bitmapStore     bitmap store
     * @throws IOException    in case of an I/O error or lower
     * @return                the downloaded bitmap
     */
    @Override
    public Bitmap downloadImage(String url, int width, int height, ImageStore bitmapStore) throws IOException {
        restrictIfOffline();
        TrafficStats.setThreadStatsTag(TRAFFIC_TAG_DOWNLOAD_IMAGE);
        try {
            // The store consumes the body stream. The bitmap is then read back from the store at
            // the requested size, so the result is the stored copy, not the network bytes.
            Response response = openHttpConnection(url);
            try {
                bitmapStore.storeImage(url, response, true);
                return bitmapStore.loadBitmap(url, width, height);
            } catch (OutOfMemoryError e) {
                app.clearMemory();
                throw Utils.newIOException(e);
            } finally {
                Utils.close(response);
            }
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
    }
    
    /**
     * Downloads image from web.
     *
     * @param url         image url
     * @param bitmapStore bitmap store
     * @throws IOException one of the following exceptions:
     *                          <ul><li>IOException - in case of an I/O error or lower
     *                          <li>OfflineException - if the method has been invoked being
     *                          offline (no exception in the middle of download)
     */
    @Override
    public void downloadImage(String url, ImageStore bitmapStore) throws IOException {
        // A zero timeout and a null unit select the shared client, so this overload uses its
        // one-minute read timeout.
        downloadImage(url, bitmapStore, 0, null);
    }

    @Override
    public void downloadImage(String url, ImageStore bitmapStore, long timeout, @Nullable TimeUnit timeUnit) throws IOException {
        restrictIfOffline();
        TrafficStats.setThreadStatsTag(TRAFFIC_TAG_DOWNLOAD_IMAGE);
        try {
            // A null store returns without a request, but the offline check above still runs
            // first.
            if (bitmapStore == null) {
                return;
            }

            // One attempt with no Range header. A positive timeout makes openHttpConnection build
            // a separate client with that read timeout.
            Response response = openHttpConnection(url, 0, 1, timeout, timeUnit);
            try {
                bitmapStore.storeImage(url, response, true);
            } catch (OutOfMemoryError e) {
                app.clearMemory();
                throw Utils.newIOException(e);
            } finally {
                Utils.close(response);
            }
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
    }

    /**
     * Once the offline check passes, os is closed in the outer finally whether the copy succeeds
     * or fails, so the caller hands over ownership of the stream. The response is closed first, in
     * the inner finally.
     */
    @WillClose
    @Override
    public void downloadFile(String url, OutputStream os) throws IOException {
        restrictIfOffline();

        try {
            final Response response = openHttpConnection(url);
            try {
                Utils.writeResponseToOutput(response, os);
            } finally {
                Utils.close(response);
            }
        } finally {
            os.close();
        }
    }

    /**
     * Posts user action to server and stores it in database to post it later.
     *
     * @param itemId      content item identifier
     * @param type        media item type (audio, video, document, episode)
     * @param action      action type
     * @param url         url of the item
     * @param time        the event time
     * @param length      time interval of the event
     * @param referrer    referrer
     * @return the response of the request or null if it was not sent
     */
    @Override
    public PostResponse postAction(ItemId itemId, String type, String action, String url, long time, long length, Referrer referrer) {
        // The public entry point stamps the current time and asks for the action to be stored if
        // it cannot be posted.
        return postAction(itemId, type, action, url, time, length, null, true, referrer);
    }

    /**
     * Shared by the public call and the replay loop. The replay passes the stored time string and
     * false for saveInDbIfNotPosted, so a replayed action that fails is not written a second time.
     */
    private PostResponse postAction(ItemId itemId, String type, String action, String url, long time, long length,
                                    String ajTime, boolean saveInDbIfNotPosted, Referrer referrer) {
        // Without a stored time, the current UTC time is formatted as an RFC 3339 string. A queued
        // action therefore keeps the time it happened, not the time it is replayed.
        if (ajTime == null) {
            final Time timeValue = new Time("UTC");
            timeValue.setToNow();
            ajTime = timeValue.format3339(false);
        }

        PostResponse postResponse = null;
        // Posting is skipped when offline or when the token is not currently valid; this method
        // never refreshes the token. A skipped post leaves postResponse null, so the action is
        // queued below.
        if (!app.isOffline() && isTokenValid()) {
            String userId = itemId.getUserId();
            // For share-link users, the first four characters of the user id are dropped before
            // the id is sent as the user context.
            if (ZenveriaApiService.Companion.isShareLinkUser(userId)) {
                userId = itemId.getUserId().substring(4);
            }
            // Actions go to the separate actions base URL, which a system property can override.
            // Empty slug, type, action and time values are left out.
            final ApiUrlHolder request = new ApiUrlHolder("Zenveria.Experience.PostAction", System.getProperty("zenveria.actions.url", PREFIX_POST_ACTION))
                    .addParam("token", token)
                    .addParam("user_context", userId)
                    .addParam("source", itemId.getContentSourceSlug())
                    .addParamIfNotEmpty("slug", itemId.getItemSlug())
                    .addParamIfNotEmpty("type", type)
                    .addParamIfNotEmpty("action", action)
                    .addParamIfNotEmpty("time", ajTime);

            // At most one referrer parameter is sent, chosen by the referrer type; other types add
            // nothing.
            if (referrer != null) {
                switch (referrer.getType()) {
                    case CHANNEL_SLUG:
                        request.addParam("channelSlug", referrer.getValue());
                        break;
                    case SHOW_SLUG:
                        request.addParam("showSlug", referrer.getValue());
                        break;
                    case SEARCH_TERM:
                        request.addParam("searchTerm", referrer.getValue());
                        break;
                }
            }
            // time and length mean different things per action. For view they are the page number
            // and page count, sent only when non-zero. For searchresultclick, time is the result
            // position. Otherwise both are milliseconds sent as whole seconds: time 90500 and
            // length 3000 give position 90 and length 3.
            if ("view".equals(action)) {
                request.addParamIfNotZero("page", time);
                request.addParamIfNotZero("numberOfPages", length);
            } else if ("searchresultclick".equals(action)) {
                request.addParam("position", (int) time);
            } else {
                // The cast binds tighter than the division, so time is narrowed to int and then
                // divided. Values above 2^31 - 1 ms (about 24.8 days) wrap before dividing.
                if (time > 0)
                    request.addParam("position", (int) time / 1000);
                if (length > 0)
                    request.addParam("length", (int) length / 1000);
            }

            try {
                // Tagged as action traffic and sent with a single attempt, because a failure is
                // handled by queueing rather than retrying.
                TrafficStats.setThreadStatsTag(TRAFFIC_TAG_POST_ACTION_OR_IMPRESSION);
                postResponse = postUrl(request, 1);
            } finally {
                TrafficStats.clearThreadStatsTag();
            }
        }
        // An action counts as delivered only when the parsed body equals STATUS_OK. updateAction
        // gets the first chance to rewrite a stored row, and createAction runs only when
        // updateAction reports zero rows changed.
        if (saveInDbIfNotPosted && (postResponse == null || !STATUS_OK.equals(postResponse.getBodyParsed()))) {
            // save for later posting
            if (databaseManager.updateAction(itemId, type, action, url, time, length, ajTime) == 0)
                databaseManager.createAction(itemId, type, action, url, time, length, ajTime, referrer);
        }
        return postResponse;
    }

    /**
     * Posts event to server and stores it in the database to post it later.
     *
     * @param eventType   event type
     * @param propertyMap property map
     * @param username
     * @return the response of the request or null if it was not sent
     */
    @Override
    public Response postEvents(String eventType, String propertyMap, String username, String contentSourceSlug) throws IOException {
        Response response = null;
        // Like postAction, this sends only when online with a currently valid token, and never
        // refreshes the token. A missing source slug is replaced with a fixed default slug.
        if (!app.isOffline() && isTokenValid()) {
            final ApiUrlHolder request = new ApiUrlHolder("Zenveria.Events.PostEvent")
                    .addParam("token", token)
                    .addParam("key", eventType)
                    .addParam("properties", propertyMap)
                    .addParam("user_context", username)
                    .addParam("source", contentSourceSlug == null ? "__zenveria__" : contentSourceSlug);
            response = openHttpPostConnection(request);
        }
        // Without a SUCCESS status the event is stored for replay, including the offline case
        // where nothing was sent. openHttpPostConnection throws on error codes, so the else branch
        // is reached for redirect codes. A thrown IOException leaves the method before anything is
        // stored.
        if (response == null) {
            databaseManager.createEvent(eventType, propertyMap, username, contentSourceSlug);
        } else {
            final ResponseCodeResult result = ResponseCodeResult.getFromResponseCode(response.code());
            if (result != ResponseCodeResult.SUCCESS) {
                databaseManager.createEvent(eventType, propertyMap, username, contentSourceSlug);
            }
        }
        return response;
    }

    /**
     * Sends an email with the specified parameters.
     *
     * @param emailAddresses   required
     * @param subject          optional
     * @param emailContent     optional
     * @param emailAddressesCc optional
     * @param emailAddressesBcc optional
     * @param attachments optional
     * @param username
     * @param contentSourceSlug
     * @return <b>true</b> on success, <b>false</b> on failure
     */
    @Override
    public boolean sendEmail(String emailAddresses, String subject,
                             String emailContent, String emailAddressesCc, String emailAddressesBcc,
                             String attachments, String username, String contentSourceSlug) throws IOException {
        Response response = null;

        // Empty recipients return false before any request is made.
        if (TextUtils.isEmpty(emailAddresses)) {
            return false;
        }

        // No token refresh here: with a stale token, or when offline, nothing is sent and the
        // method reports failure. Optional fields are left out when empty, and the source defaults
        // as in postEvents.
        if (!app.isOffline() && isTokenValid()) {
            final ApiUrlHolder request = new ApiUrlHolder("Zenveria.Email.SendEmail")
                    .addParam("token", token)
                    .addParam("user_context", username)
                    .addParam("source", contentSourceSlug == null ? "__zenveria__" : contentSourceSlug)
                    .addParam("to", emailAddresses)
                    .addParamIfNotEmpty("subject", subject)
                    .addParamIfNotEmpty("body", emailContent)
                    .addParamIfNotEmpty("cc", emailAddressesCc)
                    .addParamIfNotEmpty("bcc", emailAddressesBcc)
                    .addParamIfNotEmpty("attachmentJson", attachments);
            response = openHttpPostConnection(request);
        }

        // success is true only for a SUCCESS status. An error status makes openHttpPostConnection
        // throw instead, and that propagates to the caller.
        boolean success = false;
        if (response != null) {
            final ResponseCodeResult result = ResponseCodeResult.getFromResponseCode(response.code());
            success = result == ResponseCodeResult.SUCCESS;
        }

        if (!success) L.e("Error sending email");
        return success;
    }

    /**
     * Sends an email with the codes for the specified parameters.
     *
     * @param emailAddresses   required
     * @return <b>true</b> on success, <b>false</b> on failure
     */
    @Override
    public boolean sendCompanyCodes(String emailAddresses) throws IOException {
        Response response = null;

        // Unlike sendEmail, a missing address is an error rather than false, and the token is
        // refreshed before sending when online.
        if (TextUtils.isEmpty(emailAddresses)) {
            throw new IOException("Email required");
        }

        if (!app.isOffline()) {
            if (!isTokenValid()) {
                refreshToken();
            }

            final ApiUrlHolder request = new ApiUrlHolder("Zenveria.Authentication.SendLoginEmail")
                    .addParam("token", token)
                    .addParam("email", emailAddresses);
            response = openHttpPostConnection(request);
        }

        boolean success = false;
        if (response != null) {
            final ResponseCodeResult result = ResponseCodeResult.getFromResponseCode(response.code());
            success = result == ResponseCodeResult.SUCCESS;
        }

        if (!success) L.e("Error sending company codes email");
        return success;
    }

    /**
     * Posts stored user actions, events, interactive data, collections and emails in a separate thread.
     */
    @Override
    public void startPostActionsWhenOnlineThread() {
        // While the field is set, further calls do nothing, so only one replay thread runs at a
        // time. The passes run in a fixed order on a background-priority thread, actions first and
        // emails last, and each reads its own queue from the database.
        if (postActionsWhenOnlineThread == null) {
            postActionsWhenOnlineThread = new Thread(() -> {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                postUserExperienceActions();
                postEvents();
                // post not synchronized data
                InteractiveDataHandler interactiveData = new InteractiveDataHandler(NetworkManager.this);
                interactiveData.postNotSynchronizedData();
                postNotSynchronizedCollections();
                postEmails();

                // Clearing the reference lets the next call start a fresh pass.
                postActionsWhenOnlineThread = null;
            }, "PostExpWhenOnline");
            postActionsWhenOnlineThread.start();
        }
    }

    /**
     * Delegates to the collections synchronizer. It is synchronized like the other replay passes,
     * so they do not overlap on this instance.
     */
    private synchronized void postNotSynchronizedCollections() {
        final UserCollectionsSynchronizer collectionsSynchronizer = new UserCollectionsSynchronizer();
        collectionsSynchronizer.syncAndGetCollections();
    }

    /**
     * Walks the stored actions and posts each with its stored time, deleting the row only when the
     * server answers STATUS_OK. postAction is called with saving turned off, so failed rows simply
     * stay in the table for the next pass.
     */
    private synchronized void postUserExperienceActions() {
        final Cursor cursor = databaseManager.getActions();
        // post actions from db
        final int idIndex = cursor.getColumnIndex("_id");
        final int slugIndex = cursor.getColumnIndex("slug");
        final int contentSourceSlugIndex = cursor.getColumnIndex("contentsource");
        final int userIndex = cursor.getColumnIndex("user");
        final int timeIndex = cursor.getColumnIndex("time");
        final int lengthIndex = cursor.getColumnIndex("length");
        final int typeIndex = cursor.getColumnIndex("type");
        final int actionIndex = cursor.getColumnIndex("action");
        final int urlIndex = cursor.getColumnIndex("url");
        final int whenTimeIndex = cursor.getColumnIndex("whentime");
        final int referrerTypeIndex = cursor.getColumnIndex("referrerType");
        final int referrerIdIndex = cursor.getColumnIndex("referrerValue");
        boolean error = false;
        // The loop ends at the first row whose referrer type is out of range. The error flag is
        // checked after moveToNext, so the remaining rows are left for a later pass.
        while (!cursor.isClosed() && cursor.moveToNext() && !error) {
            final long id = cursor.getLong(idIndex);
            final String slug = cursor.getString(slugIndex);
            final String contentsourceSlug = cursor.getString(contentSourceSlugIndex);
            final String username = cursor.getString(userIndex);
            final long time = cursor.getLong(timeIndex);
            final long length = cursor.getLong(lengthIndex);
            final String type = cursor.getString(typeIndex);
            final String action = cursor.getString(actionIndex);
            final String url = cursor.getString(urlIndex);
            final String whenTime = cursor.getString(whenTimeIndex);

            Referrer referrer = null;

            // A null referrer type means the action was stored without a referrer.
            if (!cursor.isNull(referrerTypeIndex)) {
                final int referrerTypeId = cursor.getInt(referrerTypeIndex);
                final String referrerId = cursor.getString(referrerIdIndex);

                // The stored referrer is a ReferType ordinal. With N constants, the values 0 to
                // N-1 are valid; N or any negative value stops the loop.
                if (referrerTypeId >= ReferType.values().length || referrerTypeId < 0) {
                    // something wrong with cursor
                    error = true;
                    continue;
                }

                final ReferType referrerType = ReferType.values()[referrerTypeId];
                referrer = Referrer.createReferrer(referrerType, referrerId);
            }

            final PostResponse httpResponse = postAction(ItemId.make(slug, contentsourceSlug, username),
                    type, action, url, time, length, whenTime, false, referrer);

            if (httpResponse != null && STATUS_OK.equals(httpResponse.getBodyParsed())) {
                databaseManager.deleteAction(id);
            }
        }
        cursor.close();
    }

    /**
     * Each stored event is replayed through the public postEvents, and its row is deleted whenever
     * that call returns, even if nothing was sent. In that case the public method has already
     * stored a fresh copy, so the event moves to a new row. An IOException keeps the row.
     */
    private synchronized void postEvents() {
        final Cursor cursor = databaseManager.getEvents();
        // post events from db
        final int eventIdIndex = cursor.getColumnIndex("_id");
        final int eventEventIndex = cursor.getColumnIndex("event");
        final int eventPropertiesIndex = cursor.getColumnIndex("properties");
        final int eventUsernameIndex = cursor.getColumnIndex("user");
        final int eventContentSourceSlugIndex = cursor.getColumnIndex("source");
        while (!cursor.isClosed() && cursor.moveToNext()) {
            final long id = cursor.getLong(eventIdIndex);
            final String event = cursor.getString(eventEventIndex);
            final String properties = cursor.getString(eventPropertiesIndex);
            final String contentSourceSlug = cursor.getString(eventContentSourceSlugIndex);
            final String username = cursor.getString(eventUsernameIndex);

            try {
                final Response httpResponse = postEvents(event, properties, username, contentSourceSlug);
                databaseManager.deleteEvent(id);
                final String message = httpResponse == null ? "failed" : httpResponse.message();
                L.d("Offline event posted: " + event + " " + message);
            } catch (IOException e) {
                L.e(e);
            }
        }
        cursor.close();
    }

    /**
     * Emails from getQueuedEmails are resent through sendEmail and marked SENT or FAILED by slug.
     * The status is set either way; only an IOException leaves the row unmarked.
     */
    private synchronized void postEmails() {
        final Cursor cursor = databaseManager.getQueuedEmails();
        // post emails from db
        final int emailSlugIndex = cursor.getColumnIndex("slug");
        final int emailToIndex = cursor.getColumnIndex("emailTo");
        final int emailSubjectIndex = cursor.getColumnIndex("emailSubject");
        final int emailBodyIndex = cursor.getColumnIndex("emailBody");
        final int emailCcIndex = cursor.getColumnIndex("emailCc");
        final int emailBccIndex = cursor.getColumnIndex("emailBcc");
        final int emailAttachmentsIndex = cursor.getColumnIndex("emailAttachments");
        final int usernameIndex = cursor.getColumnIndex("user");
        final int contentSourceSlugIndex = cursor.getColumnIndex("contentsource");
        while (!cursor.isClosed() && cursor.moveToNext()) {
            final String slug = cursor.getString(emailSlugIndex);
            final String emailTo = cursor.getString(emailToIndex);
            final String emailSubject = cursor.getString(emailSubjectIndex);
            final String emailBody = cursor.getString(emailBodyIndex);
            final String emailCc = cursor.getString(emailCcIndex);
            final String emailBcc = cursor.getString(emailBccIndex);
            final String emailAttachments = cursor.getString(emailAttachmentsIndex);
            final String contentSourceSlug = cursor.getString(contentSourceSlugIndex);
            final String username = cursor.getString(usernameIndex);

            try {
                final boolean success = sendEmail(emailTo, emailSubject, emailBody,
                        emailCc, emailBcc, emailAttachments,
                    username, contentSourceSlug);
                databaseManager.setEmailStatus(slug, success ? SendEmailStatus.SENT : SendEmailStatus.FAILED);

            } catch (IOException e) {
                L.e(e);
            }

        }
        cursor.close();
    }

    @Override
    public ContentSource addContentSource(String associationCode) {
        if (!isTokenValid()) {
            refreshToken();
        }

        // A null code returns null without a request. Only the first returned source is kept: it
        // is saved to the database and returned. An empty result gives null.
        if (associationCode != null) {
            final ApiUrlHolder addContentSourceUrl = new ApiUrlHolder("Zenveria.ContentSources.AddContentSource").addParam("token", token)
                    .addParam("code", associationCode);
            final ArrayList<ContentSource> contentSources = new ContentSourcesHandler().getContentSources(addContentSourceUrl);
            if (contentSources.size() > 0) {
                final ContentSource contentSource = contentSources.get(0);
                contentSource.saveToDatabase();
                return contentSource;
            }
        }
        return null;
    }

    @Override
    public String unbindContentSourceUser(String contentSourceSlug, String accountName) {
        if (!isTokenValid()) {
            refreshToken();
        }

        final ApiUrlHolder requestHolder = new ApiUrlHolder("Zenveria.ContentSources.UnbindUser")
                .addParam("token", token)
                .addParam("source", contentSourceSlug)
                .addParam("accountName", accountName);
        cachedContentSource = null; // the bound users change
        return postUrl(requestHolder).getBodyParsed();
    }

    @Override
    public UserResponse bindContentSourceUser(String contentSourceSlug, String username, String password, String pin) throws IOException {
        if (!isTokenValid()) {
            refreshToken();
        }

        // The account name and password are added without URL pre-encoding, the same as plain
        // addParam; the pin is sent only when non-empty. bindUser uses the error-tolerant post, so
        // a rejected binding still yields a parsed UserResponse.
        final ApiUrlHolder getBindingResponse = new ApiUrlHolder("Zenveria.ContentSources.BindUser")
                .addParam("token", token)
                .addParam("source", contentSourceSlug)
                .addParam("accountName", username, false)
                .addParam("password", password, false)
                .addParamIfNotEmpty("pin", pin);


        return bindUser(getBindingResponse, contentSourceSlug);
    }

    @Override
    public List<User> getContentSourceBoundUsers(String contentSourceSlug) throws IOException {
        if (!isTokenValid()) {
            refreshToken();
        }
        // A cache hit needs the same slug and an expiry still in the future. The returned list is
        // the cached instance itself, shared with later callers.
        long now = new Date().getTime();
        if (cachedContentSource != null && cachedContentSource.equals(contentSourceSlug)
            && cachedContentSourceExpiry > now) {
            return cachedContentSourceBoundUsers;
        }

        final ApiUrlHolder getBoundUsersUrl = new ApiUrlHolder("Zenveria.ContentSources.GetBoundUsers").addParam("token", token)
                .addParam("source", contentSourceSlug);

        Response response = null;
        try {
            response = openHttpPostConnection(getBoundUsersUrl);
            List<User> userList = new UserParser().retreiveBoundUsers(response.body().byteStream());
            // Only a non-empty list is cached, so an empty or null answer is fetched again on the
            // next call. The expiry is now plus the 50-minute window.
            if (userList != null && !userList.isEmpty()) {
                cachedContentSource = contentSourceSlug;
                cachedContentSourceBoundUsers = userList;
                cachedContentSourceExpiry = now + VALID_TOKEN_TIMEOUT;
            }
            return userList;
        } finally {
            Utils.close(response);
        }
    }

    /**
     * Nulling the slug is enough to miss the cache. The old list and expiry stay in place but are
     * never returned.
     */
    @Override
    public void clearBoundUsersCache() {
        cachedContentSource = null;
    }

    @Nullable
    @Override
    public String authenticateContentSource(ContentSource contentSource, String accountName, String password) {
        if (contentSource == null) {
            return null;
        }
        // Returns null without a request when both credentials are empty. If only one is given,
        // only that one is sent.
        boolean isStageEmpty = TextUtils.isEmpty(accountName) && TextUtils.isEmpty(password);
        if (isStageEmpty) {
            return null;
        }
        if (!isTokenValid()) {
            refreshToken();
        }
        final String contentSourceSlug = contentSource.slug;
        final ApiUrlHolder authContentSource = new ApiUrlHolder("Zenveria.ContentSources.AuthenticateDeviceForSource").addParam("token", token)
                .addParam("source", contentSourceSlug)
                .addParamIfNotEmpty("username", accountName, false)
                .addParamIfNotEmpty("password", password, false);

        return postUrl(authContentSource).getBodyParsed();
    }

    @Override
    public UserResponse authenticateUserForSourceWithPin(ContentSource contentSource, String name, String password) throws IOException {
        // A null source or PIN returns null. The PIN goes in the pin parameter, and the name
        // serves as both account name and user context. The shared authenticateUserForSource sends
        // the request.
        if (contentSource == null || password == null) {
            return null;
        }
        if (!isTokenValid()) {
            refreshToken();
        }

        final ApiUrlHolder holder = new ApiUrlHolder("Zenveria.ContentSources.AuthenticateUserForSource")
            .addParam("token", token)
            .addParam("source", contentSource.slug)
            .addParam("accountName", name)
            .addParam("pin", password)
            .addParam("user_context", name);
        return authenticateUserForSource(contentSource, holder);
    }

    @Override
    public UserResponse authenticateUserForSourceWithPassword(ContentSource contentSource,
                                                              String username, String password)
            throws IOException {
        // Same as the PIN variant, except the secret goes in the password parameter.
        if (contentSource == null || password == null) {
            return null;
        }
        if (!isTokenValid()) {
            refreshToken();
        }

        final ApiUrlHolder holder = new ApiUrlHolder("Zenveria.ContentSources.AuthenticateUserForSource")
                .addParam("token", token)
                .addParam("source", contentSource.slug)
                .addParam("accountName", username)
                .addParam("password", password)
                .addParam("user_context", username);
        return authenticateUserForSource(contentSource, holder);
    }

    @Override
    public UserResponse authenticateUserForSource(ContentSource contentSource, ApiUrlHolder holder) throws IOException {
        cachedContentSource = null; // the bound users change
        final UserParser parser = new UserParser();
        // The error-tolerant post returns the response even for an error status, so the parser can
        // read a failure body into a UserResponse. Only a successful result saves the bound user
        // locally, and the response is closed in finally.
        Response response = openHttpPostConnectionWithErrorResponse(holder);
        try {
            UserResponse result = parser.bindUser(response.body().byteStream(),
                contentSource.slug);
            if (result.isSuccess()) {
                result.getUser().saveToDatabase();
            }
            return result;
        } finally {
            Utils.close(response);
        }
    }

    @Override
    public UserResponse setUserAuthenticationForSource(ContentSource contentSource, String userSlug, String userPin) throws IOException {
        // Sets a PIN for an existing bound user, identified by userSlug as the user context. A
        // null source or PIN returns null, and parsing and saving mirror
        // authenticateUserForSource.
        if (contentSource == null || userPin == null) {
            return null;
        }
        if (!isTokenValid()) {
            refreshToken();
        }

        final ApiUrlHolder holder = new ApiUrlHolder("Zenveria.ContentSources.SetUserAuthenticationForSource")
            .addParam("token", token)
            .addParam("source", contentSource.slug)
            .addParam("pin", userPin)
            .addParam("user_context", userSlug);
        cachedContentSource = null; // the bound users change
        final UserParser parser = new UserParser();
        Response response = openHttpPostConnectionWithErrorResponse(holder);
        try {
            UserResponse result = parser.bindUser(response.body().byteStream(),
                contentSource.slug);
            if (result.isSuccess()) {
                result.getUser().saveToDatabase();
            }
            return result;
        } finally {
            Utils.close(response);
        }
    }

    //**************************************
    // Token methods
    //**************************************
    @Override
    public synchronized boolean refreshToken() {
        // Every refresh drops the bound-users cache. The method is synchronized, so concurrent
        // callers renew the token one at a time, but each still sends its own request.
        cachedContentSource = null;
        try {
            // Offline clears both token values, so isTokenValid fails until a later refresh
            // succeeds.
            if (app.isOffline()) {
                token = "";
                tokenID = "";
                return false;
            }

            final Context context = app.getContext();
            // If the package lookup fails, the version code stays 0 and is still sent.
            int APP_VERSION_CODE = 0;
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                APP_VERSION_CODE = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // package name is incorrect
            }
            // The token request identifies the device and the app build, and carries no token
            // parameter.
            final ApiUrlHolder getTokenUrl = new ApiUrlHolder("Zenveria.Authentication.GetToken")
                    .addParam("thirdPartyUserId", Zenveria.getUniqueDeviceId())
                    .addParam("osVersion", Build.VERSION.RELEASE)
                    .addParam("deviceName", Build.MODEL)
                    .addParam("appVersion", APP_VERSION_CODE);
            final TokenHandler tokenHandler = new TokenHandler();
            tokenHandler.parse(getTokenUrl);
            // On success, both values and the app-wide refresh time are updated, which restarts
            // the 50-minute validity window. Any other reply empties both values.
            if (tokenHandler.isSuccess()) {
                token = tokenHandler.getToken();
                tokenID = tokenHandler.getTokenId();
                Zenveria.lastTokenRefreshTime = System.currentTimeMillis();
                return true;
            }
            token = "";
            tokenID = "";
            return false;
        } catch (IOException e) {
            // An IOException empties token, which alone is enough to make isTokenValid fail.
            token = "";
            L.e("NetworkManager.refreshToken: IOException: ", e);
            return false;
        }
    }

    @Override
    public boolean isTokenValid() {
        // Valid means refreshed within the last 3,000,000 ms and not empty. A token refreshed at t
        // and checked at t + 3,000,001 ms fails whatever its text.
        long currentTime = System.currentTimeMillis();
        long lastRefresh = Zenveria.lastTokenRefreshTime;
        return currentTime - lastRefresh > VALID_TOKEN_TIMEOUT ? false : !TextUtils.isEmpty(token);
    }

    /**
     * Checks if the current token is valid and refreshes it if it's invalid.
     *
     * @return true if the current token is valid or the operation of refreshing was successful
     */
    @Override
    public boolean ensureTokenValid() {
        // The || short-circuits, so refreshToken runs only when the current token fails the check.
        return isTokenValid() || refreshToken();
    }

//**************************************
// RestClient methods
//**************************************

    private PostResponse postUrl(ApiUrlHolder url) {
        // Default of two attempts; postAction passes one instead.
        return postUrl(url, 2);
    }

    private PostResponse postUrl(ApiUrlHolder url, int maxAttempts) {
        // A new PostHandler is created per call, and it sends the request and parses the body.
        return new PostHandler().post(url, maxAttempts);
    }

    @Override
    public Response openHttpPostConnection(ApiUrlHolder apiUrlBuilder) throws IOException {
        return openHttpPostConnection(apiUrlBuilder, true);
    }

    @Override
    public Response openHttpPostConnection(ApiUrlHolder apiUrlBuilder, boolean canTryPost) throws IOException {
        // The URL is built once for logging. getPostResponse builds it again, with a fresh
        // timestamp and signature.
        final String url = apiUrlBuilder.buildPostUrl();
        L.d("openHttpPostConnection(): url = {%s}", url);
        Response response = null;
        try {
            response = getPostResponse(apiUrlBuilder);
            int responseCode = response.code();
            // Success and redirect hand the open response to the caller, who must close it.
            switch (ResponseCodeResult.getFromResponseCode(responseCode)) {
                case SUCCESS:
                case REDIRECT:
                    return response;
                // After a successful session extension, the same holder is posted again, which
                // rebuilds the URL with a new timestamp and signature. If the extension fails,
                // control falls through to the error case, which throws
                // UnexpectedResponseException with the status code.
                case AUTHENTICATION_EXPIRE:
                    if (extendAuthenticationSession()) {
                        return openHttpPostConnection(apiUrlBuilder, canTryPost);
                    }
                case ERROR:
                default:
                    throw new UnexpectedResponseException(responseCode);
            }
        } catch (InterruptedIOException e) {
            // An interruption is passed on untouched. Any other IOException closes the response
            // first, so no connection is left open.
            throw e;
        } catch (IOException e) {
            Utils.close(response);
            throw e;
        }
    }

    /**
     * Parameters travel in the form body; the URL carries only timestamp, app_id and call_sig.
     * buildPostUrl leaves the parameters out of both the URL and its signature.
     */
    private Response getPostResponse(ApiUrlHolder apiUrlBuilder) throws IOException {
        final Request request = new Request.Builder()
            .url(apiUrlBuilder.buildPostUrl())
            .post(apiUrlBuilder.getRequestBody())
            .build();

        return getOkHttpClient().newCall(request).execute();
    }

    /**
     * Unlike openHttpPostConnection, an error status is returned rather than thrown, so callers
     * can parse error bodies such as failed bindings. The caller owns the response. On 315 with a
     * failed extension, the 315 response itself is returned.
     */
    private Response openHttpPostConnectionWithErrorResponse(ApiUrlHolder apiUrlBuilder) throws IOException {
        apiUrlBuilder.buildPostUrl();
        apiUrlBuilder.buildParametersQuery();
        Response response = getPostResponse(apiUrlBuilder);
        int responseCode = response.code();
        switch (ResponseCodeResult.getFromResponseCode(responseCode)) {
            case SUCCESS:
                return response;
            case AUTHENTICATION_EXPIRE:
                if (extendAuthenticationSession()) {
                    return openHttpPostConnectionWithErrorResponse(apiUrlBuilder);
                }
        }
        return response;
    }

    @Override
    public void init() throws IOException {
        // Injection comes first so the collaborators are set; then the shared client is built with
        // a one-minute read timeout. Call init before any request, because getOkHttpClient returns
        // the field as it is.
        Zenveria.getComponent().inject(this);
        initOkHttpClient();
    }

    /**
     * The client is built only once; a second init keeps the existing one.
     */
    private void initOkHttpClient() throws IOException {
        if (okHttpClient == null) {
            okHttpClient = buildOkHttpClient(1, TimeUnit.MINUTES);
        }
    }

    @Override
    public Response openHttpConnection(String url, long bytesAlreadyLoaded, int maxConnectionAttempts) throws IOException {
        return openHttpConnection(url, bytesAlreadyLoaded, maxConnectionAttempts, 0, null);
    }

    @Override
    public Response openHttpConnection(String url, int maxConnectionAttempts) throws IOException {
        return openHttpConnection(url, 0, maxConnectionAttempts, 0, null);
    }

    @Override
    public Response openHttpConnection(String url) throws IOException {
        // One attempt, no resume offset, and the shared client.
        return openHttpConnection(url, 0, 1, 0, null);
    }

    @Override
    @NonNull
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    @NonNull
    private OkHttpClient getOkHttpClientWithTimeout(long timeout, @Nullable TimeUnit timeUnit) throws IOException {
        // Builds a fresh client on every call, so each timed request gets its own client and
        // connection pool.
        return buildOkHttpClient(timeout, timeUnit);
    }

    @NonNull
    @Override
    public OkHttpClient buildOkHttpClient(long readTimeout, @Nullable TimeUnit timeUnit) throws IOException {
        // Every client built here has a 30-second connect timeout and follows HTTP and HTTPS
        // redirects itself; only the read timeout varies.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(readTimeout, timeUnit)
            .connectTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true);
        return builder.build();
    }

    @Override
    public Response openHttpConnection(String url, long bytesAlreadyLoaded, int maxConnectionAttempts,
                                       long timeout, @Nullable TimeUnit timeUnit) throws IOException {
        final Request.Builder requestBuilder = new Request.Builder().url(url);

        // A positive offset adds an open-ended Range header starting one byte before it: 500 bytes
        // already loaded gives bytes=499-. A 206 reply counts as SUCCESS.
        if (bytesAlreadyLoaded > 0) {
            requestBuilder.addHeader("Range", String.format(Locale.ENGLISH, "bytes=%d-", bytesAlreadyLoaded - 1));
        }

        final Request request = requestBuilder.build();

        // Tries up to maxConnectionAttempts times with no wait between tries, reusing the same
        // Request each time. With zero or fewer attempts the loop never runs.
        for (int num = 1; num <= maxConnectionAttempts; num++) {
            Response response = null;
            try {
                // A positive timeout builds a dedicated client for this try; otherwise the shared
                // client is used.
                OkHttpClient okHttpClient = timeout > 0 ? getOkHttpClientWithTimeout(timeout, timeUnit) : getOkHttpClient();
                response = okHttpClient.newCall(request).execute();

                int responseCode = response.code();
                switch (ResponseCodeResult.getFromResponseCode(responseCode)) {
                    case SUCCESS:
                    case REDIRECT:
                        return response;

                    // After a successful extension, the whole method restarts with the full
                    // attempt count. Otherwise control falls through to the error case.
                    case AUTHENTICATION_EXPIRE:
                        if (extendAuthenticationSession()) {
                            return openHttpConnection(url, bytesAlreadyLoaded, maxConnectionAttempts, timeout, timeUnit);
                        }

                    case ERROR:
                    default:
                        throw new UnexpectedResponseException(responseCode);
                }
            } catch (InterruptedIOException e) {
                // an interruption must not be retried
                throw e;
            } catch (IOException e) {
                // The failed response is closed before the next try or the final rethrow.
                Utils.close(response);

                if (num == maxConnectionAttempts) {
                    // After the last of two or more failed attempts, a status probe picks the
                    // connectivity event to post: ONLINE_WIFI if the status call succeeds, OFFLINE
                    // otherwise. A single-attempt call posts no event.
                    if (num >= 2) {
                        StatusEvent.Status status;
                        if (getIsOnlineStatus()) {//got ok response
                            status = StatusEvent.Status.ONLINE_WIFI;
                        } else {//got no response or 500 internal error
                            status = StatusEvent.Status.OFFLINE;
                        }
                        app.postEvent(new StatusEvent(status));
                    }
                    // rethrow only when all attempts have failed
                    throw e;
                }
            }
        }
        // Reached only when maxConnectionAttempts is below 1, because every try either returns or,
        // on the last attempt, throws.
        return null;
    }

    @Override
    public ApiUrlHolder getChannelContentUrlHolder(String contentSourceSlug, String slug, String username, boolean adaptive) {
        // Builds, but does not send, the holder for fetching one item as audio, video or document.
        // The token is read when the holder is built, with no validity check.
        return new ApiUrlHolder("Zenveria.Content.GetItem")
                .addParam("token", token)
                .addParam("slug", slug)
                .addParam("newlineFormat", "CRLF")
                .addParam("user_context", username)
                .addParam("source", contentSourceSlug == null ? "__zenveria__" : contentSourceSlug)
                .addParam("mediaType", "audio,video,document");
    }

    @Override
    public List<MmpmPage> getMmpmFile(ItemId itemId, String url) throws SAXException, IOException {
        // A fresh MmpmHandler fetches and parses the page list for the item.
        final MmpmHandler handler = new MmpmHandler();
        return handler.getMmpmFile(itemId, url);
    }

    @Override
    public MediaUrl getContentBestUrl(ItemId itemId, boolean download) throws IOException, AuthenticationException, NoBindingException {
        // Without a needed document type, the best URL of any format is chosen.
        return getContentBestUrl(itemId, download, null);
    }

    @Override
    public MediaUrl getContentBestUrl(ItemId itemId, boolean download,
                                      @Nullable DocumentType neededDocType) throws IOException, AuthenticationException, NoBindingException {
        if (!isTokenValid()) {
            refreshToken();
        }
        // The download flag picks the download-info or streaming-info action.
        // addAuthTokenMandatory throws AuthenticationException only when token is null.
        final ApiUrlHolder holder = new ApiUrlHolder(download ? "Zenveria.Content.GetContentDownloadInfo" : "Zenveria.Content.GetContentStreamingInfo")
                .addAuthTokenMandatory()
                .addParam("source", itemId.getContentSourceSlug())
                .addParam("slug", itemId.getItemSlug())
                .addParam("includeShow", "no");

        String userId = itemId.getUserId();
        // Share-link users are marked with identityMode SSI and sent with the first four
        // characters of the id removed. The parser below still receives the full id.
        if (ZenveriaApiService.Companion.isShareLinkUser(itemId)) {
            holder.addParam("identityMode", "SSI");
            userId = itemId.getUserId().substring(4);
        }
        holder.addParam("user_context", userId);

        Response response = openHttpPostConnection(holder);
        try {
            GetContentInfoParser getContentInfoParser = new GetContentInfoParser(itemId.getContentSourceSlug(), itemId.getUserId());
            AbstractElement abstractElement = getContentInfoParser.parseGetContentInfoResponse(response.body().byteStream());
            if (abstractElement != null) {
                // For an episode, the best media mode from the parser's modes is used when it has
                // a URL; otherwise the episode's own URL is returned.
                if (abstractElement.isEpisode()) {
                    Episode episode = (Episode) abstractElement;
                    final MediaMode mediaMode = new BestMediaMode().get(episode,
                        getContentInfoParser.getMediaModes(), download);
                    if (mediaMode != null && mediaMode.url != null) {
                        return MediaUrl.make(mediaMode, episode.getDocType());
                    }
                    return MediaUrl.make(episode.getUrl());
                } else if (abstractElement.isDocument()) {
                    Document document = (Document) abstractElement;
                    // With no needed type, the best URL of any format is returned with the
                    // document's own type. With a needed type, only a matching format is used; if
                    // none matches, the method ends at the final IOException.
                    if (neededDocType == null) {
                        final String bestUrl = document.getBestUrl(download);
                        return MediaUrl.make(bestUrl, document.getDocType());
                    }
                    final DocumentFormat format = document.getBestDocumentFormat(download,
                        neededDocType);
                    if (format != null) {
                        return MediaUrl.make(format.getUrl(), neededDocType);
                    }
                }
            } else {
                // A null element means no item was parsed. A NO_USER_BINDING status becomes
                // NoBindingException, and anything else becomes IOException.
                if (getContentInfoParser.getStatusCode()  == StatusCode.NO_USER_BINDING.getCode()) {
                    throw new NoBindingException();
                }
                throw new IOException("Unexpected result");
            }
        } finally {
            Utils.close(response);
        }

        // Reached when the element is neither an episode nor a document, or when no format of the
        // needed type exists.
        throw new IOException("Can't get url");
    }

    @Override
    public MediaItem getMediaItem(ItemId itemId) throws AuthenticationException, IOException, NoBindingException {
        if (!isTokenValid()) {
            refreshToken();
        }
        final Response response = openHttpPostConnection(new ApiUrlHolder("Zenveria.Content.GetContentDownloadInfo")
                                    .addAuthTokenMandatory()
                                    .addParam("source", itemId.getContentSourceSlug())
                                    .addParam("user_context", itemId.getUserId())
                                    .addParam("slug", itemId.getItemSlug()));
        try {
            GetContentInfoParser getContentInfoParser = new GetContentInfoParser(itemId.getContentSourceSlug(), itemId.getUserId());
            AbstractElement abstractElement = getContentInfoParser.parseGetContentInfoResponse(response.body().byteStream());
            // The missing-binding check comes before the type check, so it applies even when an
            // element was parsed.
            if (getContentInfoParser.getStatusCode()  == StatusCode.NO_USER_BINDING.getCode()) {
                throw new NoBindingException();
            }
            // Only a MediaItem result is stored. The item, its document formats, its media modes
            // and each supporting item are saved to the database before the item is returned.
            if (abstractElement instanceof MediaItem) {
                MediaItem mediaItem = (MediaItem) abstractElement;
                mediaItem.saveToDatabase();
                databaseManager.saveDocumentFormatsToDatabase(getContentInfoParser.getDocumentFormats());
                MediaMode.emptyInstance().saveToDatabase(getContentInfoParser.getMediaModes());
                for (SupportingItem supportingItem : getContentInfoParser.getSupportingItems()) {
                    supportingItem.saveToDatabase();
                }
                return mediaItem;
            } else {
                throw new IOException("Unexpected result");
            }
        } finally {
            Utils.close(response);
        }
    }

    @Override
    public List<Note> synchronizeNotes(ItemId itemId) throws AuthenticationException, IOException {
        // Each note operation creates a NotesHandler bound to this manager, which sends the
        // requests; no state is kept between calls.
        return new NotesHandler(this).synchronizeNotes(itemId);
    }

    @Override
    public Note addNote(String noteText, ItemId itemId) throws AuthenticationException, IOException {
        return new NotesHandler(this).addNote(noteText, itemId);
    }

    @Override
    public void editNote(Note note, String noteText, ItemId itemId) throws AuthenticationException, IOException {
        new NotesHandler(this).editNote(note, noteText, itemId);
    }

    @Override
    public void deleteNote(Note note, ItemId itemId) throws AuthenticationException, IOException {
        new NotesHandler(this).deleteNote(note, itemId);
    }

    @Override
    public List<String> getNotesUpdate(String contentSourceSlug, String username, String sinceTime) throws AuthenticationException, IOException {
        return new NotesHandler(this).getNotesUpdate(contentSourceSlug, username, sinceTime);
    }

    /**
     * Checks only for null, so an empty token is returned and sent as it is. A null token becomes
     * AuthenticationException.
     */
    private static String getAuthTokenMandatory() throws AuthenticationException {
        if (token != null) {
            return token;
        }
        throw new AuthenticationException("Invalid auth token");
    }

    @Override
    public SubscribedChannelInfo addChannelNotification(Channel channel) {
        // The server list is synced first so the local table is current before adding. A failure
        // there is logged, and the add still goes ahead.
        try {
            updateAndGetNotificationsList(channel.contentSourceSlug, channel.getUser()); // get notifications for
            // user from server to avoid
            // creating duplicates
        } catch (IOException e) {
            L.e(e);
        }
        try {
            // Channel notifications are always added with the email type.
            final Response response = openHttpPostConnection(new ApiUrlHolder("Zenveria.Notifications.AddNotification")
                    .addParam("token", token)
                    .addParam("channelSlug", channel.slug)
                    .addParam("user_context", channel.getUser())
                    .addParam("source", channel.contentSourceSlug == null ? "__zenveria__" : channel.contentSourceSlug)
                    .addParam("type", "email"));

            final NotificationSlugHandler handler = new NotificationSlugHandler();
            try {
                // A SAXException is logged, and the slug is whatever the handler had collected,
                // possibly none. The response is closed either way.
                Utils.parseXml(response.body().byteStream(), handler, true);
            } catch (SAXException e) {
                L.e(e);
            } finally {
                Utils.close(response);
            }

            final SubscribedChannelInfo subscribedChannelInfo = new SubscribedChannelInfo(handler.getNotificationSlug(), channel.slug, NotificationType.EMAIL);

            // The local record is written only after the request returns, so an IOException from
            // the request skips it and the method returns null.
            databaseManager.insertSubscribedChannelInfo(subscribedChannelInfo, channel.getUser());
            return subscribedChannelInfo;
        } catch (IOException e) {
            L.e(e);
        }
        return null;
    }

    @Override
    public boolean removeChannelNotification(Channel channel, String notificationSlug, String itemUsername, String contentSourceSlug) {
        // With a channel, its user and source replace the passed values, and the server list is
        // synced first. Without a channel, the passed notification slug, user and source are used
        // as given.
        if (channel != null) {
            itemUsername = channel.getUser();
            contentSourceSlug = channel.contentSourceSlug;
            try {
                updateAndGetNotificationsList(channel.contentSourceSlug, itemUsername); // get notifications for
                // user from server to avoid
                // creating duplicates
            } catch (IOException e) {
                L.e(e);
            }
            databaseManager.getSubscribedChannelNotificationType(channel.slug, itemUsername);
        }

        try {
            final Response response = openHttpPostConnection(new ApiUrlHolder("Zenveria.Notifications.RemoveNotification")
                    .addParam("token", token)
                    .addParam("slug", notificationSlug)
                    .addParam("user_context", itemUsername)
                    .addParam("source", contentSourceSlug == null ? "__zenveria__" : contentSourceSlug));

            // Local cleanup depends on the call's form: a bare notification row is deleted by
            // slug, and a channel subscription is removed through a record marked NONE. true means
            // only that the request did not throw.
            if (channel == null) {
                databaseManager.deleteNotification(notificationSlug, itemUsername);
            } else {
                databaseManager.deleteSubscribedChannel(
                        new SubscribedChannelInfo(notificationSlug, channel.slug, NotificationType.NONE),
                        itemUsername);
            }
            return true;
        } catch (IOException e) {
            L.e(e);
        }
        return false;
    }

    @Override
    public Collection<SubscribedChannelInfo> updateAndGetNotificationsList(String contentSourceSlug, String itemUsername) throws IOException {
        final Response response = openHttpPostConnection(new ApiUrlHolder("Zenveria.Notifications.GetNotifications")
                .addParam("token", token)
                .addParam("user_context", itemUsername)
                .addParam("source", contentSourceSlug == null ? "__zenveria__" : contentSourceSlug));

        final NotificationsListHandler handler = new NotificationsListHandler();
        try {
            Utils.parseXml(response.body().byteStream(), handler, true);
        } catch (SAXException e) {
            L.e(e);
        } finally {
            Utils.close(response);
        }
        // The parsed subscriptions replace the user's stored ones through
        // updateSubscribedChannelInfo and are also returned. After a SAXException, the handler's
        // partial result is used.
        final Collection<SubscribedChannelInfo> subscribed = handler.getSubscribedChannels();

        databaseManager.updateSubscribedChannelInfo(subscribed, itemUsername);

        return subscribed;
    }

    /**
     * Same request as updateAndGetNotificationsList, filtered by channel_slug, but the result is
     * only returned, not stored.
     */
    @Override
    public Collection<SubscribedChannelInfo> getNotificationsForChannel(String channelSlug, String contentSourceSlug, String itemUsername) throws IOException {
        final Response response = openHttpPostConnection(new ApiUrlHolder("Zenveria.Notifications.GetNotifications")
                .addParam("token", token)
                .addParam("user_context", itemUsername)
                .addParam("channel_slug", channelSlug)
                .addParam("source", contentSourceSlug == null ? "__zenveria__" : contentSourceSlug));
        final NotificationsListHandler handler = new NotificationsListHandler();
        try {
            Utils.parseXml(response.body().byteStream(), handler, true);
        } catch (SAXException e) {
            L.e(e);
        } finally {
            Utils.close(response);
        }
        return handler.getSubscribedChannels();
    }

    @Override
    public String getCredentials(String contentSourceSlug, String itemUsername) throws IOException {
        final Response response = openHttpPostConnection(new ApiUrlHolder("Zenveria.ContentSources.GetCredentials")
            .addParam("token", token)
            .addParam("user_context", itemUsername)
            .addParam("source", contentSourceSlug == null ? "__zenveria__"
                                                           : contentSourceSlug));
        final CredentialsParser parser = new CredentialsParser();

        // Returns null when the parser reports failure; otherwise returns the credentials JSON
        // string the parser extracted.
        if (!parser.parse(response.body().byteStream())) {
            return null;
        }
        return parser.getCredentialsJson();
    }

    @Override
    public void handlePostRequest(ApiUrlHolder postUrlBuilder, DefaultHandler handler, int maxAttempts) throws IOException {
        // Defaults to the throwing variant, so an error status counts as a failed attempt.
        handlePostRequest(postUrlBuilder, handler, maxAttempts, false);
    }

    @Override
    public void handlePostRequest(ApiUrlHolder postUrlBuilder, DefaultHandler handler,
                                     int maxAttempts, boolean isErrorResponseExpected) throws IOException {
        // Tries up to maxAttempts times, checking the offline state before each try and waiting 2
        // seconds before every try after the first. With 3 attempts and two failures, the third
        // try starts about 4 seconds after the first, plus the request times.
        for (int num = 1; num <= maxAttempts; num++) {
            if (app.isOffline()) {
                throw new OfflineException();
            }
            try {
                if (num > 1) {
                    Thread.sleep(2000); // idle before reconnection
                }
                // With isErrorResponseExpected, the handler parses the error body too, instead of
                // the status causing a retry.
                Response response = isErrorResponseExpected ? openHttpPostConnectionWithErrorResponse(postUrlBuilder) : openHttpPostConnection(postUrlBuilder);
                try {
                    // A null response becomes an IOException, so it takes the normal retry path.
                    if (response == null) {
                        throw new IOException();
                    }
                    Utils.parseXml(response.body().byteStream(), handler, true);
                } finally {
                    Utils.close(response);
                }
                return;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt(); // preserve the interrupt status
                // An interrupted wait stops retrying at once, and the interrupt flag is restored
                // for the caller.
                throw new IOException("Can't load and parse. Thread was interrupted.");
            } catch (Exception e) {
                // Any other exception is logged and retried. Only the last attempt's failure is
                // rethrown, wrapped in an IOException with the cause attached.
                L.e(e);
                if (num == maxAttempts) {
                    throw new IOException("Can't load and parse. ", e);
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory frees app memory and waits 3 seconds, on top of the usual
                // 2-second pause before the next try. An interrupt during that wait is recorded,
                // but the loop continues.
                app.clearMemory();
                L.e(e);
                if (num == maxAttempts) {
                    throw new IOException("Can't load and parse.", e);
                }
                try {
                    // wait before the next attempt
                    Thread.sleep(3000);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }


    @Override
    public final HttpClient getHttpClient() {
        // Lazily created: the volatile read skips locking once the client exists, and
        // initHttpClient checks again under its lock, so only one client is made.
        if (httpClient == null) {
            initHttpClient();
        }
        return httpClient;
    }

    private synchronized void initHttpClient() {
        if (httpClient == null) {
            // Plain HTTP on port 80 and TLS on 443, pooled by a thread-safe connection manager so
            // one client can be shared across threads.
            BasicHttpParams params = new BasicHttpParams();
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
    }

    @Override
    public ContentUpdatesResponse getContentUpdates(ContextId contextId, String sinceId)
            throws AuthenticationException, IOException {
        if (!isTokenValid()) {
            refreshToken();
        }

        // revisionId is sent only when sinceId is non-empty.
        final ApiUrlHolder requestUrl = new ApiUrlHolder("Zenveria.Content.Updates")
            .addAuthTokenMandatory()
            .addParam("source", contextId.getContentSourceSlug())
            .addParam("user_context", contextId.getUserId())
            .addParamIfNotEmpty("revisionId", sinceId);


        Response response = openHttpPostConnection(requestUrl);
        try {
            ContentUpdatesResponse result = new ContentUpdatesResponse();

            return result.parseXml(response.body().byteStream());
        } catch (XmlPullParserException e) {
            // Pull-parser errors are rethrown as IOException, so callers handle a single exception
            // type.
            throw Utils.newIOException(e);
        } finally {
            Utils.close(response);
        }
    }

    /**
     * Performs a status request to the server API. Whether <b>true</b> is returned the server is
     * available, otherwise not.
     *
     * @return     whether the server is available for the device
     */
    @Override
    public boolean getIsOnlineStatus() {
        // The status call carries no token and uses the error-tolerant post, so an error body
        // still reaches the handler. Any Throwable, including a network failure, counts as
        // offline. openHttpConnection uses this result to choose its status event.
        final ApiUrlHolder restrictedMethodsUrl = new ApiUrlHolder("Zenveria.Service.GetStatus");
        Response response = null;

        boolean success;
        try {
            response = openHttpPostConnectionWithErrorResponse(restrictedMethodsUrl);
            final GetStatusHandler getStatusHandler = new GetStatusHandler();
            Utils.parseXml(response.body().byteStream(), getStatusHandler);
            success = getStatusHandler.isSuccess();
        } catch (Throwable e) {
            success = false;
        }
        // The close sits after the catch, so it runs on both paths. response is null when the post
        // itself failed.
        Utils.close(response);
        return success;
    }

    /**
     * Performs request to the server API and retrieves content statistics for the last active
     * user and content source.
     *
     * @return         the content statistics
     */
    @Override
    public Summary getContentSummary() {
        if (!isTokenValid()) {
            refreshToken();
        }
        // The summary covers only the last active context. The method returns null when there is
        // no context, when its source is unknown to the content source manager, or on IOException.
        ContextId lastContextId = settingsManager.getLastActiveContextId();
        if (lastContextId == null) {
            return null;
        }
        if (contentSourceManager.getContentSource(lastContextId.getContentSourceSlug()) == null) {
            return null;
        }
        final ApiUrlHolder summaryUrl = new ApiUrlHolder("Zenveria.Content.Summary")
            .addParam("token", token)
            .addParam("source", lastContextId.getContentSourceSlug())
            .addParam("user_context", lastContextId.getUserId());
        Response response = null;
        try {
            response = openHttpPostConnection(summaryUrl);
            return SummaryParser.parseSummary(response.body().byteStream());
        } catch (IOException e) {
            L.e(e);
            return null;
        } finally {
            Utils.close(response);
        }
    }

    @Override
    public List<AbstractElement> getFilterResult(Map<String, String> combinedFilter, int limit, int offset) {
        // Joins the filter into comma-separated key:value pairs in the map's iteration order:
        // {type=video, lang=en} gives type:video,lang:en. The result is run as a search term; an
        // empty map gives an empty term, which getSearchResult answers with an empty list.
        final StringBuilder filterQuery = new StringBuilder();
        for (Map.Entry<String, String> criterion : combinedFilter.entrySet()) {
            if (filterQuery.length() > 0) {
                filterQuery.append(',');
            }
            filterQuery.append(criterion.getKey()).append(':').append(criterion.getValue());
        }

        return getSearchResult(filterQuery.toString(), limit, offset);
    }

    @Override
    public List<AbstractElement> getSearchResult(String queryString, int limit, int offset) {
        // Terms shorter than two characters return an empty list without a request. A missing
        // context returns null instead.
        if (queryString.length() < 2) {
            return Collections.emptyList();
        }
        if (!isTokenValid()) {
            refreshToken();
        }

        final ContextId context = settingsManager.getLastActiveContextId();
        if (context == null) {
            return null;
        }

        // A negative limit becomes FILTER_MAX_SIZE (100) and a negative offset becomes 0; channels
        // are always included.
        final ApiUrlHolder searchUrl = new ApiUrlHolder("Zenveria.Search.Query")
            .addParam("source", context.getContentSourceSlug())
            .addParam("user_context", context.getUserId())
            .addParam("includeChannels", String.valueOf(true))
            .addParam("limit", limit < 0 ? FILTER_MAX_SIZE : limit)
            .addParam("offset", Math.max(offset, 0))
            .addParam("token", token)
            .addParam("term", queryString);

        try {
            // Failures are logged and reported as an empty list, the same as no results.
            return parseContentListResponse(searchUrl, context, new SearchResultParser());
        } catch (IOException e) {
            L.e(e);
        }
        return Collections.emptyList();
    }

    @Override
    public boolean extendAuthenticationSession() {
        // Only the last active user's session is extended. A missing context, source or user
        // returns false without a request.
        ContextId lastActiveContextId = settingsManager.getLastActiveContextId();
        if (lastActiveContextId == null) {
            return false;
        }
        ContentSource contentSource = contentSourceManager.getContentSource(lastActiveContextId.getContentSourceSlug());
        if (contentSource == null) {
            return false;
        }
        User user = contentSource.getUserByName(lastActiveContextId.getUserId());
        if (user == null) {
            return false;
        }
        // Unlike other calls, this request carries no token parameter. The stored refresh token is
        // sent when present.
        final ApiUrlHolder urlHolder = new ApiUrlHolder("Zenveria.ContentSources.ExtendAuthenticationSession")
                .addParam("source", user.getContentSourceSlug())
                .addParam("user_context", user.getAccountName())
                .addParamIfNotEmpty("refreshToken", user.getRefreshToken());
        final UserResponse userResponse;
        try {
            // Reuses bindUser, so the bound-users cache is dropped and an error body still parses.
            // The returned flag drives the request methods: true makes them resend the original
            // request.
            userResponse = bindUser(urlHolder, user.getContentSourceSlug());
            if (userResponse.isSuccess()) {
                userResponse.getUser().saveToDatabase();
            }
            return userResponse.isSuccess();
        } catch (IOException e) {
            L.e("Error in user retreiving!", e);
            return false;
        }
    }

    @Override
    public CollectionInfo addCollection(MediaCollection collection) {
        String collectionName = collection.getName();
        ContextId contextId = settingsManager.getLastActiveContextId();
        if (contextId == null) {
            return null;
        }
        final ApiUrlHolder apiUrlBuilder = new ApiUrlHolder("Zenveria.Collections.AddCollection").addParam("token", token)
                .addParam("name", collectionName)
                .addParam("user_context", contextId.getUserId())
                .addParam("source", contextId.getContentSourceSlug());

        // Items are read from the local database by collection id. With no items, only the server
        // collection is created.
        List<ItemId> contentItems = databaseManager.getDatabaseItemsForCollection(collection.getId());
        if (contentItems.isEmpty()) {
            //create collection only
            return retrieveCollectionInfo(apiUrlBuilder);
        }
        final CollectionInfo collectionInfo = retrieveCollectionInfo(apiUrlBuilder);
        if (collectionInfo == null) {
            //something went wrong
            return null;
        }
        //fill collection with items
        for (ItemId itemId : contentItems) {
            // Each item is added with its own request and the results are ignored, so the count
            // set below is the local item count even if some adds failed.
            addCollectionContent(collectionInfo.getSlug(), itemId.getItemSlug());
        }
        collectionInfo.setItemCount(contentItems.size());

        return collectionInfo;
    }

    @Override
    public List<ItemId> getCollectionItems(String collectionSlug) {
        Response response = null;
        ContextId contextId = settingsManager.getLastActiveContextId();
        if (contextId == null) {
            return null;
        }
        final ApiUrlHolder requestHolder = new ApiUrlHolder("Zenveria.Collections.GetCollection").
                addParam("token", token)
                .addParam("slug", collectionSlug)
                .addParam("user_context", contextId.getUserId())
                .addParam("source", contextId.getContentSourceSlug());

        try {
            response = openHttpPostConnection(requestHolder);
            // Items are parsed with the context, so each ItemId carries its user and source.
            // Failures are logged and give null.
            return new MediaCollectionParser().parseMediaCollectionItemsStream(response.body().byteStream(), contextId);
        } catch (IOException e) {
            L.e(e);
        } finally {
            Utils.close(response);
        }
        return null;
    }

    @Override
    public List<CollectionInfo> getCollections() {
        ContextId contextId = settingsManager.getLastActiveContextId();
        if (contextId == null) {
            return null;
        }
        final ApiUrlHolder requestHolder = new ApiUrlHolder("Zenveria.Collections.GetCollections").
                addParam("token", token)
                .addParam("user_context", contextId.getUserId())
                .addParam("source", contextId.getContentSourceSlug());

        return retrieveCollectionInfoList(requestHolder);
    }

    @Override
    public CollectionInfo updateCollection(MediaCollection collection) {
        ContextId contextId = settingsManager.getLastActiveContextId();
        if (contextId == null) {
            return null;
        }
        final ApiUrlHolder builder = new ApiUrlHolder("Zenveria.Collections.UpdateCollection").addParam("token", token)
                .addParam("name", collection.getName())
                .addParam("slug", collection.getSlug())
                .addParam("user_context", contextId.getUserId())
                .addParam("source", contextId.getContentSourceSlug());
        return retrieveCollectionInfo(builder);
    }

    @Override
    public boolean deleteCollection(String collectionSlug) throws IOException {
        ContextId contextId = settingsManager.getLastActiveContextId();
        if (contextId == null) {
            return false;
        }
        final ApiUrlHolder builder = new ApiUrlHolder("Zenveria.Collections.DeleteCollection").addParam("token", token)
                .addParam("slug", collectionSlug)
                .addParam("user_context", contextId.getUserId())
                .addParam("source", contextId.getContentSourceSlug());

        // retrieveStatus lets an IOException propagate here, unlike the create, update and list
        // calls, which log it and return null.
        return retrieveStatus(builder);
    }

    @Override
    public boolean addCollectionContent(String collectionSlug, String itemSlug) {
        ContextId contextId = settingsManager.getLastActiveContextId();
        if (contextId == null) {
            return false;
        }
        final ApiUrlHolder builder = new ApiUrlHolder("Zenveria.Collections.AddContent").addParam("token", token)
                .addParam("slug", collectionSlug)
                .addParam("contentSlug", itemSlug)
                .addParam("user_context", contextId.getUserId())
                .addParamIfNotEmpty("source", contextId.getContentSourceSlug());
        try {
            return retrieveStatus(builder);
        } catch (IOException e) {
            L.e(e);
        }
        return false;
    }

    @Override
    public boolean reorderCollectionContent(String slug, List<String> contentSlugs) throws IOException {
        ContextId contextId = settingsManager.getLastActiveContextId();
        if (contextId == null) {
            return false;
        }
        // Joins the slugs with commas and drops the trailing one: [a, b, c] gives a,b,c. An empty
        // list makes deleteCharAt(-1) throw StringIndexOutOfBoundsException, so at least one slug
        // is required.
        final StringBuilder itemSlugs = new StringBuilder();
        for (String contentSlug : contentSlugs) {
            itemSlugs.append(contentSlug).append(',');
        }
        itemSlugs.deleteCharAt(itemSlugs.length() - 1);

        String itemSlugsString = itemSlugs.toString();

        final ApiUrlHolder builder = new ApiUrlHolder("Zenveria.Collections.SortCollection").addParam("token", token)
                .addParam("slug", slug)
                .addParam("contentSlugs", itemSlugsString)
                .addParam("user_context", contextId.getUserId())
                .addParamIfNotEmpty("source", contextId.getContentSourceSlug());

        return retrieveStatus(builder);
    }

    @Override
    public boolean removeCollectionContent(String slug, String contentSlug) throws IOException {
        ContextId contextId = settingsManager.getLastActiveContextId();
        if (contextId == null) {
            return false;
        }
        final ApiUrlHolder builder = new ApiUrlHolder("Zenveria.Collections.RemoveContent").addParam("token", token)
                .addParam("slug", slug).addParam("contentSlug", contentSlug)
                .addParam("user_context", contextId.getUserId())
                .addParamIfNotEmpty("source", contextId.getContentSourceSlug());

        return retrieveStatus(builder);
    }

    /**
     * The three retrieve helpers share one shape: post, parse the body, close in finally. The
     * first two log an IOException and return null; retrieveStatus rethrows it.
     */
    private CollectionInfo retrieveCollectionInfo(ApiUrlHolder builder) {
        Response response = null;
        try {
            response = openHttpPostConnection(builder);
            return new MediaCollectionParser().parseSingleMediaCollectionStream(response.body().byteStream());
        } catch (IOException e) {
            L.e(e);
        } finally {
            Utils.close(response);
        }
        return null;
    }

    private List<CollectionInfo> retrieveCollectionInfoList(ApiUrlHolder builder) {
        Response response = null;
        try {
            response = openHttpPostConnection(builder);
            return new MediaCollectionParser().parseMediaCollectionsStream(response.body().byteStream());
        } catch (IOException e) {
            L.e(e);
        } finally {
            Utils.close(response);
        }
        return null;
    }

    private boolean retrieveStatus(ApiUrlHolder builder) throws IOException {
        Response response = null;
        try {
            response = openHttpPostConnection(builder);
            return StatusParser.parseStatus(response.body().byteStream());
        } finally {
            Utils.close(response);
        }
    }

    /**
     * Uses the error-tolerant post so the parser can read rejection bodies. The cache is cleared
     * before the request, whatever the outcome.
     */
    private UserResponse bindUser(ApiUrlHolder builder, String slug) throws IOException {
        cachedContentSource = null; // the bound users change
        Response response = null;
        try {
            response = openHttpPostConnectionWithErrorResponse(builder);
            return new UserParser().bindUser(response.body().byteStream(), slug);
        } finally {
            Utils.close(response);
        }
    }

    @Override
    public List<CollectionInfo> getSharedInCollections() {
        final ContextId context = settingsManager.getLastActiveContextId();
        if (context == null) {
            return null;
        }
        final ApiUrlHolder apiUrlBuilder = new ApiUrlHolder("Zenveria.Collections.GetCollectionsSharedWithCurrentUser")
            .addParam("token", token)
            .addParam("user_context", context.getUserId())
            .addParam("source", context.getContentSourceSlug());
        return retrieveCollectionInfoList(apiUrlBuilder);
    }

    @Override
    public boolean removeSharedInCollection(String collectionSlug) throws IOException {
        final ContextId contextId = settingsManager.getLastActiveContextId();
        if (contextId == null) {
            return false;
        }
        final ApiUrlHolder apiUrlBuilder = new ApiUrlHolder("Zenveria.Collections.RemoveSharedCollection")
                .addParam("token", token)
                .addParam("slug", collectionSlug)
                .addParam("user_context", contextId.getUserId())
                .addParamIfNotEmpty("source", contextId.getContentSourceSlug());
        return retrieveStatus(apiUrlBuilder);
    }

    @Override
    public List<CollectionShare> getCollectionShares(String collectionSlug) {
        final ContextId context = settingsManager.getLastActiveContextId();
        if (context == null) {
            return null;
        }
        final ApiUrlHolder urlHolder = new ApiUrlHolder("Zenveria.Collections.GetShares")
            .addParam("token", token)
            .addParam("user_context", context.getUserId())
            .addParam("source", context.getContentSourceSlug())
            .addParam("collectionSlug", collectionSlug);
        // An IOException is logged and gives null. The parser reads the open stream directly.
        try {
            final Response response = openHttpPostConnection(urlHolder);
            final InputStream responseStream = response.body().byteStream();
            final CollectionSharesParser parser = new CollectionSharesParser();
            return parser.getCollectionShares(responseStream);
        } catch (IOException e) {
            L.e(e);
        }
        return null;
    }

    @Override
    public List<SharePermission> getShareUserPermissions(String searchString, String collectionSlug) {
        final ContextId context = settingsManager.getLastActiveContextId();
        if (context == null) {
            return null;
        }
        // The list starts empty, so a failed request returns an empty list, while a missing
        // context returns null.
        List<SharePermission> list = Collections.emptyList();
        final ApiUrlHolder urlHolder = new ApiUrlHolder("Zenveria.Collections.SearchUsersForShare")
            .addParam("token", token)
            .addParam("user_context", context.getUserId())
            .addParam("source", context.getContentSourceSlug())
            .addParam("collectionSlug", collectionSlug)
            .addParam("term", searchString);
        try {
            final Response usersResponse = openHttpPostConnection(urlHolder);
            list = ShareUsersParser.getUsers(usersResponse.body().byteStream());
        } catch (IOException e) {
            L.e(e);
        }
        return list;
    }

    @Override
    public List<SharePermission> getShareGroupPermissions(String searchString, String collectionSlug) {
        final ContextId context = settingsManager.getLastActiveContextId();
        if (context == null) {
            return null;
        }
        // Same shape as the user search, for groups: an empty list on failure and null without a
        // context.
        List<SharePermission> list = Collections.emptyList();
        final ApiUrlHolder urlHolder = new ApiUrlHolder("Zenveria.Collections.SearchGroupsForShare")
            .addParam("token", token)
            .addParam("user_context", context.getUserId())
            .addParam("source", context.getContentSourceSlug())
            .addParam("collectionSlug", collectionSlug)
            .addParam("term", searchString);
        try {
            final Response groupsResponse = openHttpPostConnection(urlHolder);
            list = ShareGroupsParser.getGroups(groupsResponse.body().byteStream());
        } catch (IOException e) {
            L.e(e);
        }
        return list;
    }

    @Override
    public Pair<String, Boolean> addShare(String collectionSlug, String shareName, long expirationDate,
                                          String body, AccessType accessType, Collection<SharePermission> sharePermissions, String password) {
        // Add and update share one builder path; update only adds the share slug first.
        return postCollectionShareRequest(new ApiUrlHolder("Zenveria.Collections.AddShare"), collectionSlug, shareName, expirationDate, body, accessType, sharePermissions, password);
    }

    @Override
    public Pair<String, Boolean> updateCollectionShare(String collectionSlug, String shareName, String
            collectionShareSlug, long expirationDate, String body, AccessType accessType,
                                                       Collection<SharePermission> sharePermissions, String password) {
        return postCollectionShareRequest(new ApiUrlHolder("Zenveria.Collections.UpdateShare").addParam("collectionShareSlug", collectionShareSlug),
                collectionSlug, shareName, expirationDate, body, accessType, sharePermissions, password);
    }

    private Pair<String, Boolean> postCollectionShareRequest(ApiUrlHolder builder, String collectionSlug, String shareName, long expirationDate,
                                                             String body, AccessType accessType, Collection<SharePermission> sharePermissions, String password) {
        // errorResult is an empty message with false. It is returned when there is no context or
        // when the request throws.
        String message = "";
        boolean success = false;
        Pair<String, Boolean> errorResult = new Pair<>(message, success);

        final ContextId context = settingsManager.getLastActiveContextId();
        if (context == null) {
            return errorResult;
        }
        // access is the lowercase enum name, so AccessType.PASSWORD is sent as password.
        builder.addParam("token", token)
                .addParam("user_context", context.getUserId())
                .addParam("source", context.getContentSourceSlug())
                .addParam("collectionSlug", collectionSlug)
                .addParam("name", shareName)
                .addParam("access", accessType.name().toLowerCase());
        // The password is sent only for password access and only when non-empty. An expiration is
        // sent only when positive, converted by timestampToGmtUtc.
        if (accessType == AccessType.PASSWORD && !TextUtils.isEmpty(password)) {
            builder.addParam("password", password);
        }
        if (expirationDate > 0) {
            builder.addParam("expiration", Utils.timestampToGmtUtc(expirationDate));
        }
        if (!TextUtils.isEmpty(body)) {
            builder.addParam("message", body);
        }
        if (sharePermissions != null && !sharePermissions.isEmpty()) {
            final StringBuilder userIds = new StringBuilder();
            final StringBuilder groupIds = new StringBuilder();

            // Permissions are split into comma-separated user and group id lists: user 7, group 3,
            // user 9 give userIds 7,9 and groupIds 3. A permission that is neither is skipped, and
            // an empty list adds no parameter.
            for (SharePermission permission : sharePermissions) {
                if (permission.isUser()) {
                    if (userIds.length() != 0) {
                        userIds.append(',');
                    }
                    userIds.append(permission.getPermissionId());
                } else if (permission.isGroup()){
                    if (groupIds.length() != 0) {
                        groupIds.append(',');
                    }
                    groupIds.append(permission.getPermissionId());
                }
            }
            if (userIds.length() != 0) {
                builder.addParam("userIds", userIds.toString());
            }
            if (groupIds.length() != 0) {
                builder.addParam("groupIds", groupIds.toString());
            }
        }
        try {
            final ShareCollectionResponseParser parser = new ShareCollectionResponseParser();
            final Response response = openHttpPostConnection(builder);
            if (response == null) {
                return new Pair<>(message, success);
            }
            // A share URL means success. A null URL returns the parser's message with false, so
            // the first member holds either the URL or an error text.
            if ((message = parser.parseShareUrl(response.body().byteStream())) == null) {
                return new Pair<>(parser.getMessage(), success);
            }

            success = true;
            return new Pair<>(message, success);
        } catch (IOException e) {
            L.e(e);
        }
        return errorResult;
    }

    @Override
    public boolean removeShare(String collectionSlug, String shareSlug) {
        final ContextId context = settingsManager.getLastActiveContextId();
        if (context == null) {
            return false;
        }
        final ApiUrlHolder urlHolder = new ApiUrlHolder("Zenveria.Collections.RemoveShare")
            .addParam("token", token)
            .addParam("user_context", context.getUserId())
            .addParam("source", context.getContentSourceSlug())
            .addParam("collectionSlug", collectionSlug)
            .addParam("collectionShareSlug", shareSlug);
        try {
            // true means the post returned a response. Error statuses throw, are logged, and give
            // false.
            return openHttpPostConnection(urlHolder) != null;
        } catch (IOException e) {
            L.e(e);
        }
        return false;
    }

    @Override
    public Map<String, String> getInteractiveDataAll(ContextId contextId) throws AuthenticationException, IOException {
        // Each interactive-data call delegates to a new InteractiveDataHandler bound to this
        // manager.
        return new InteractiveDataHandler(this).getInteractiveDataAll(contextId);
    }

    @Override
    public String getInteractiveData(String key, ContextId contextId) throws AuthenticationException, IOException {
        return new InteractiveDataHandler(this).getInteractiveData(key, contextId);
    }

    @Override
    public Map<String, String> getInteractiveDataByFirstChars(String keyBeginning, ContextId contextId)
        throws AuthenticationException, IOException {
        return new InteractiveDataHandler(this).getInteractiveDataByFirstChars(keyBeginning, contextId);
    }

    @Override
    public Response putInteractiveData(Pair<String, String> data, ContextId contextId) throws AuthenticationException, IOException {
        return new InteractiveDataHandler(this).putInteractiveData(data, contextId);
    }

    @Override
    public boolean deleteInteractiveData(String key, ContextId contextId) throws AuthenticationException, IOException {
        return new InteractiveDataHandler(this).deleteInteractiveData(key, contextId);
    }

    @Override
    public List<AbstractElement> getLastViewedItems() throws IOException {
        // Returns null without a context. Otherwise the list parser builds elements tied to the
        // context's user and source, and an IOException propagates.
        final ContextId context = settingsManager.getLastActiveContextId();
        if (context == null) {
            return null;
        }

        final ApiUrlHolder request = new ApiUrlHolder("Zenveria.Content.LastViewed")
            .addParam("token", token)
            .addParam("user_context", context.getUserId())
            .addParam("source", context.getContentSourceSlug());

        return parseContentListResponse(request, context, new ContentListParser());
    }

    @Override
    public List<AbstractElement> getRecentlyCreatedItems() throws IOException {
        final ContextId context = settingsManager.getLastActiveContextId();
        if (context == null) {
            return null;
        }
        final ApiUrlHolder request = new ApiUrlHolder("Zenveria.Content.RecentlyCreated")
            .addParam("token", token)
            .addParam("user_context", context.getUserId())
            .addParam("source", context.getContentSourceSlug());
        return parseContentListResponse(request, context, new ContentListParser());
    }

    private List<AbstractElement> parseContentListResponse(ApiUrlHolder url, ContextId context,
                                                           AbstractContentListParser parser) throws IOException {
        final Response response = openHttpPostConnection(url);
        // Relatives are set before parsing so the parsed elements carry the user and source; the
        // first argument is passed as null.
        parser.setRelatives(null, context.getUserId(), context.getContentSourceSlug());
        return parser.parseListResponse(response.body().byteStream());
    }

    @Override
    public String setupSmsVerification(String phoneNumber) {
        // The MFA calls catch every Throwable, log it, and answer with an empty string or false.
        try {
            return new MfaHandler(this).setupSmsVerification(phoneNumber);
        } catch (Throwable throwable) {
            L.e(throwable);
        }
        return "";
    }

    @Override
    public String getSmsId() {
        try {
            return new MfaHandler(this).getSmsId();
        } catch (Throwable throwable) {
            L.e(throwable);
        }
        return "";
    }

    @Override
    public boolean sendSmsCode(String smsId, String code) {
        try {
            return new MfaHandler(this).sendSmsCode(smsId, code);
        } catch (Throwable throwable) {
            L.e(throwable);
        }
        return false;
    }

    /**
     * Uses the stored token through addAuthTokenMandatory.
     */
    private <T> T getJsonResponse(String action, Map<String, String> params, TypeToken<JsonResponse<T>> typeToken)
      throws IOException, AuthenticationException {
        return getJsonResponse(action, params, typeToken, null);
    }
    private <T> T getJsonResponse(String action, Map<String, String> params, TypeToken<JsonResponse<T>> typeToken,
                                  String tokenStr)
      throws IOException, AuthenticationException {
        Response response = null;
        // When offline, no request is sent, and the missing response turns into an IOException
        // below. When online, a stale token is refreshed first.
        if (!app.isOffline()) {
            if (!isTokenValid()) {
                refreshToken();
            }
            // formatType json is added before any other parameter. An explicit tokenStr replaces
            // the stored token.
            ApiUrlHolder holder = new ApiUrlHolder(action).withJsonResponse();
            if (tokenStr != null) {
                holder.addParam("token", tokenStr);
            } else {
                holder.addAuthTokenMandatory();
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                holder.addParam(entry.getKey(), entry.getValue());
            }

            response = openHttpPostConnection(holder);
        }
        // Only a SUCCESS status with a body is parsed. A redirect reply, which
        // openHttpPostConnection returns, also ends here as an IOException.
        if (response == null || ResponseCodeResult.getFromResponseCode(response.code()) != ResponseCodeResult.SUCCESS
            || response.body() == null) {
            throw new IOException();
        }

        // string() reads the whole body and closes it. Gson then unwraps the response member of
        // the JsonResponse envelope, using the TypeToken to keep the generic type.
        String string = response.body().string();
        Gson gson = new GsonBuilder().create();
        return gson.<JsonResponse<T>>fromJson(string, typeToken.getType()).response;
    }

    /**
     * Collects one request: the action name, the base URL and an ordered list of parameters, with
     * duplicates kept in insertion order. Parameters travel in the form body, while getUrl builds
     * the URL with a timestamp, the app id and a signature.
     */
    public class ApiUrlHolder {

        private final List<NameValuePair> params = new ArrayList<>();
        private final String apiUrl;
        private final String action;

        /**
         * A null action is rejected. The base URL comes from a system property, with PREFIX as the
         * fallback, read once when the holder is created.
         */
        public ApiUrlHolder(String action) {
            if (action == null)
                throw new IllegalArgumentException("ApiUrlBuilder action mustn't be null");

            this.action = action;
            this.apiUrl = System.getProperty("zenveria.api.url", PREFIX);
        }

        /**
         * Takes an explicit base URL; postAction uses this for the actions endpoint.
         */
        public ApiUrlHolder(String action, String apiUrl) {
            if (action == null)
                throw new IllegalArgumentException("ApiUrlBuilder action mustn't be null");

            this.action = action;
            this.apiUrl = apiUrl;
        }

        public String getAction() {
            return action;
        }

        ApiUrlHolder addParam(String key, int value) {
            return addParam(key, String.valueOf(value));
        }

        public ApiUrlHolder addParam(String key, String value) {
            return addParam(key, value, false);
        }

        /**
         * The value is URL-encoded before storing only when encodeUrl is set and the value is
         * non-empty. Null values are stored as they are. UTF-8 is always available in Java, so the
         * RuntimeException path is not expected to run.
         */
        ApiUrlHolder addParam(String key, String value, boolean encodeUrl) {
            if (encodeUrl && !TextUtils.isEmpty(value)) {
                try {
                    value = URLEncoder.encode(value, HTTP.UTF_8);
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
            params.add(new BasicNameValuePair(key, value));
            return this;
        }

        ApiUrlHolder addParamIfNotEmpty(String key, String value) {
            return addParamIfNotEmpty(key, value, false);
        }

        ApiUrlHolder addParamIfNotEmpty(String key, String value, boolean encodeUrl) {
            if (!TextUtils.isEmpty(value)) {
                addParam(key, value, encodeUrl);
            }
            return this;
        }

        /**
         * Zero values are skipped: page 0 sends nothing, while page 3 sends 3.
         */
        ApiUrlHolder addParamIfNotZero(String key, long value) {
            if (value != 0) {
                addParam(key, String.valueOf(value));
            }
            return this;
        }

        public ApiUrlHolder addAuthTokenMandatory() throws AuthenticationException {
            return addParam("token", getAuthTokenMandatory());
        }

        ApiUrlHolder withJsonResponse() {
            return addParam("formatType", "json");
        }

        /**
         * Builds the URL without request parameters. Every call makes a new timestamp and
         * signature, so two builds of one holder may differ.
         */
        @Nullable
        public String buildPostUrl() {
            return getUrl(false);
        }

        /**
         * Pairs with an empty or null name or value are dropped from the form body, so adding an
         * empty value has the same effect as not adding it.
         */
        RequestBody getRequestBody() {
            FormBody.Builder body = new FormBody.Builder();
            if (params.isEmpty()) {
                return body.build();
            }

            for (NameValuePair param : params) {
                String name = param.getName();
                String value = param.getValue();
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                    body.add(name, value);
                }
            }

            return body.build();
        }

        /**
         * URL-encodes each non-empty pair in UTF-8 and joins the pairs with &: source=a b and
         * slug=x give source=a+b&slug=x. Skipped pairs leave no stray &.
         */
        @NonNull
        public String buildParametersQuery() {
            final StringBuilder query = new StringBuilder();
            if (params.isEmpty()) {
                return "";
            }
            boolean isFirst = true;
            for (NameValuePair param : params) {
                try {
                    final String key = param.getName();
                    final String value = param.getValue();
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            query.append('&');
                        }
                        query.append(URLEncoder.encode(key, HTTP.UTF_8))
                                .append('=')
                                .append(URLEncoder.encode(value, HTTP.UTF_8));
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
            return query.toString();
        }

        @NonNull
        private String getUrl(boolean addAllParameters) {
            // Time() uses the device's default time zone. The formatted time is URL-encoded once
            // and that encoded form is used in both the URL and the hash.
            final Time time = new Time();
            time.setToNow();

            String timestamp3339;
            try {
                timestamp3339 = URLEncoder.encode(time.format3339(false), HTTP.UTF_8);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            // The URL is the base plus action, then ?timestamp=...&app_id=..., then any
            // parameters, with call_sig last.
            final StringBuilder urlBuilder = new StringBuilder(apiUrl)
                .append(action).append('?')
                .append("timestamp").append('=').append(timestamp3339).append('&')
                .append("app_id").append('=').append(getAppId());

            // The signature input starts with the shared secret, then tokenID, then the encoded
            // timestamp, so the signature changes whenever the token is refreshed.
            final StringBuilder toHash = new StringBuilder(Zenveria.getSharedSecret()).append(tokenID).append(timestamp3339);

            // When all parameters are added, each pair is appended raw and its value is hashed,
            // except for app_id and token. For example, token=t, source=s, user_context=u adds s
            // and then u to the hash input. POST requests pass false, so their form parameters are
            // not covered by the signature.
            if (addAllParameters) {
                for (NameValuePair param : params) {
                    final String key = param.getName();
                    final String value = param.getValue();
                    urlBuilder.append('&').append(key).append('=').append(value);
                    if (!key.equals("app_id") && !key.equals("token")) {
                        toHash.append(value);
                    }
                }
            }

            // call_sig is the Hasher digest of the whole input and is appended last.
            final String callSig = Hasher.getHashFromString(toHash.toString());
            urlBuilder.append('&').append("call_sig").append('=').append(callSig);
            return urlBuilder.toString();
        }
    }

}
