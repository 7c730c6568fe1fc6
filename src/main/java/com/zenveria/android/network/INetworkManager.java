/*
 * Declares the client's calls to the server: content source binding and user authentication,
 * subscriptions, media urls and downloads, notes, collections and their shares, interactive data,
 * search and SMS verification. HttpUrlConnectionUtil receives an implementation by injection, and
 * ContentSource uses it for binding and subscriptions, taking the String "ok" from subscribe,
 * unsubscribe and unbindContentSourceUser as success. NetworkManager.ApiUrlHolder links several
 * calls: getChannelContentUrlHolder returns one, and openHttpPostConnection, handlePostRequest and
 * authenticateUserForSource take one. Methods returning an okhttp3 Response hand its open body to
 * the caller, who must close it.
 */
package com.zenveria.android.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenveria.android.enums.AccessType;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.exception.NoBindingException;
import com.zenveria.android.exception.OfflineException;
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
import com.zenveria.android.network.handler.ContentUpdatesResponse;
import com.zenveria.android.network.handler.PostResponse;
import com.zenveria.android.network.parser.UserParser.UserResponse;
import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.Note;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.store.ImageStore;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.http.client.HttpClient;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Access to the Zenveria server API (XML 3.4 calls, images and plain downloads); implemented by {@link NetworkManager}.
 */
public interface INetworkManager {

    /**
     * This returns nothing, so its only result is the OfflineException it throws.
     */
    void restrictIfOffline() throws OfflineException;

    AbstractDocumentEpisode getDocumentEpisodeInformation(String documentEpisodeSlug, String contentSourceSlug, String username);

    ArrayList<ContentSource> getBoundContentSources();

    /**
     * ContentSource.subscribeUserToEpisode passes the episode's slug, with its parentSlug as the
     * channel, and counts only a result equal to "ok" as accepted.
     */
    String subscribe(String contentSourceSlug, String username, String episodeSlug, String channelSlug);

    /**
     * ContentSource.unsubscribeUserFromEpisode passes the episode's content source slug, falling
     * back to its own slug when that is null.
     */
    String unsubscribe(String contentSourceSlug, String username, String episodeSlug);

    String removeFavoriteFromUser(Episode episode);

    String getUserAssociationCode(String indent);

    String pollAssociationCode(String associationCode);

    /**
     * This declares only OfflineException, while the image and file download methods below declare
     * IOException.
     */
    Bitmap getImageFromUrl(String url, Options options) throws OfflineException;

    Response getImageResponseFromUrl(String url) throws IOException;

    /**
     * Of the three downloadImage overloads only this one takes a size and returns a Bitmap. The
     * last overload adds a timeout whose TimeUnit may be null.
     */
    Bitmap downloadImage(String url, int width, int height, ImageStore bitmapStore) throws IOException;

    void downloadImage(String url, ImageStore bitmapStore) throws IOException;

    void downloadImage(String url, ImageStore bitmapStore, long timeout, @Nullable TimeUnit timeUnit) throws IOException;

    void downloadFile(String url, OutputStream os) throws IOException;

    PostResponse postAction(ItemId itemId, String type, String action, String url, long time, long length, Referrer referrer);

    Response postEvents(String eventType, String propertyMap, String username, String contentSourceSlug) throws IOException;

    /**
     * Failure can show either as a false result or as an IOException. Address lists and
     * attachments are each passed as one String.
     */
    boolean sendEmail(String emailAddresses, String subject, String emailContent, String emailAddressesCc, String emailAddressesBcc, String attachments, String username, String contentSourceSlug) throws IOException;

    boolean sendCompanyCodes(String emailAddresses) throws IOException;

    void startPostActionsWhenOnlineThread();

    ContentSource addContentSource(String associationCode);

    /**
     * ContentSource.unlinkBoundUser only logs a warning when the result is not "ok", and still
     * forgets the user on the device.
     */
    String unbindContentSourceUser(String contentSourceSlug, String accountName);

    UserResponse bindContentSourceUser(String contentSourceSlug, String username, String password, String pin) throws IOException;

    /**
     * ContentSource.fillBoundUsers calls this only when the source supports user bindings and the
     * app is online. On an IOException it logs the error, on a null list it skips storing, and in
     * every case it then reads the users back from the database. refillBoundUsers calls
     * clearBoundUsersCache right before it.
     */
    List<User> getContentSourceBoundUsers(String contentSourceSlug) throws IOException;

    /** Forgets the bound users read last, which changed on the server (a user's service linked on its page). */
    void clearBoundUsersCache();

    /**
     * This returns a String and declares no checked exception. The four UserResponse methods that
     * follow all declare IOException.
     */
    String authenticateContentSource(ContentSource contentSource, String accountName, String password);

    UserResponse authenticateUserForSourceWithPin(ContentSource contentSource, String name, String password) throws IOException;

    UserResponse authenticateUserForSourceWithPassword(ContentSource contentSource, String username, String password) throws IOException;

    UserResponse authenticateUserForSource(ContentSource contentSource, NetworkManager.ApiUrlHolder holder) throws IOException;

    UserResponse setUserAuthenticationForSource(ContentSource contentSource, String userSlug, String userPin) throws IOException;

    /**
     * None of the three token methods declares an exception, so each reports failure only through
     * its boolean.
     */
    boolean refreshToken();

    boolean isTokenValid();

    boolean ensureTokenValid();

    Response openHttpPostConnection(NetworkManager.ApiUrlHolder apiUrlBuilder) throws IOException;

    Response openHttpPostConnection(NetworkManager.ApiUrlHolder apiUrlBuilder, boolean canTryPost) throws IOException;

    void init() throws IOException;

    /**
     * The four openHttpConnection overloads differ only in which of bytesAlreadyLoaded,
     * maxConnectionAttempts and a timeout with a nullable TimeUnit the caller supplies.
     */
    Response openHttpConnection(String url, long bytesAlreadyLoaded, int maxConnectionAttempts) throws IOException;

    Response openHttpConnection(String url, int maxConnectionAttempts) throws IOException;

    Response openHttpConnection(String url) throws IOException;

    /**
     * Unlike buildOkHttpClient, this is marked NonNull and declares no exception.
     */
    @NonNull OkHttpClient getOkHttpClient();

    OkHttpClient buildOkHttpClient(long readTimeout, @Nullable TimeUnit timeUnit) throws IOException;

    Response openHttpConnection(String url, long bytesAlreadyLoaded, int maxConnectionAttempts, long timeout, @Nullable TimeUnit timeUnit) throws IOException;

    NetworkManager.ApiUrlHolder getChannelContentUrlHolder(String contentSourceSlug, String slug, String username, boolean adaptive);

    /**
     * SAXException is declared beside IOException, so a malformed XML reply surfaces apart from a
     * network failure.
     */
    List<MmpmPage> getMmpmFile(ItemId itemId, String url) throws SAXException, IOException;

    MediaUrl getContentBestUrl(ItemId itemId, boolean download) throws IOException, AuthenticationException, NoBindingException;

    /**
     * neededDocType may be null. The two-argument overload takes no document type at all.
     */
    MediaUrl getContentBestUrl(ItemId itemId, boolean download, @Nullable DocumentType neededDocType) throws IOException, AuthenticationException, NoBindingException;

    MediaItem getMediaItem(ItemId itemId) throws AuthenticationException, IOException, NoBindingException;

    /**
     * All four note calls on one item take its ItemId and may throw AuthenticationException or
     * IOException.
     */
    List<Note> synchronizeNotes(ItemId itemId) throws AuthenticationException, IOException;

    Note addNote(String noteText, ItemId itemId) throws AuthenticationException, IOException;

    void editNote(Note note, String noteText, ItemId itemId) throws AuthenticationException, IOException;

    void deleteNote(Note note, ItemId itemId) throws AuthenticationException, IOException;

    List<String> getNotesUpdate(String contentSourceSlug, String username, String sinceTime) throws AuthenticationException, IOException;

    SubscribedChannelInfo addChannelNotification(Channel channel);

    boolean removeChannelNotification(Channel channel, String notificationSlug, String itemUsername, String contentSourceSlug);

    Collection<SubscribedChannelInfo> updateAndGetNotificationsList(String contentSourceSlug, String itemUsername) throws IOException;

    Collection<SubscribedChannelInfo> getNotificationsForChannel(String channelSlug, String contentSourceSlug, String itemUsername) throws IOException;

    String getCredentials(String contentSourceSlug, String itemUsername) throws IOException;

    /**
     * This returns nothing, so the reply reaches the caller only through the SAX DefaultHandler it
     * passes in, read after the call returns.
     */
    void handlePostRequest(NetworkManager.ApiUrlHolder postUrlBuilder, DefaultHandler handler, int maxAttempts) throws IOException;

    void handlePostRequest(NetworkManager.ApiUrlHolder postUrlBuilder, DefaultHandler handler, int maxAttempts, boolean isErrorResponseExpected) throws IOException;

    HttpClient getHttpClient();

    ContentUpdatesResponse getContentUpdates(ContextId contextId, String sinceId) throws AuthenticationException, IOException;

    boolean getIsOnlineStatus();

    Summary getContentSummary();

    List<AbstractElement> getFilterResult(Map<String, String> combinedFilter, int limit, int offset);

    List<AbstractElement> getSearchResult(String queryString, int limit, int offset);

    boolean extendAuthenticationSession();

    CollectionInfo addCollection(MediaCollection collection);

    List<ItemId> getCollectionItems(String collectionSlug);

    List<CollectionInfo> getCollections();

    CollectionInfo updateCollection(MediaCollection collection);

    /**
     * deleteCollection, reorderCollectionContent, removeCollectionContent and
     * removeSharedInCollection declare IOException. The other collection calls report only through
     * their results.
     */
    boolean deleteCollection(String collectionSlug) throws IOException;

    boolean addCollectionContent(String collectionSlug, String itemSlug);

    boolean reorderCollectionContent(String slug, List<String> contentSlugs) throws IOException;

    boolean removeCollectionContent(String slug, String contentSlug) throws IOException;

    List<CollectionInfo> getSharedInCollections();

    boolean removeSharedInCollection(String collectionSlug) throws IOException;

    List<CollectionShare> getCollectionShares(String collectionSlug);

    List<SharePermission> getShareUserPermissions(String searchString, String collectionSlug);

    List<SharePermission> getShareGroupPermissions(String searchString, String collectionSlug);

    Pair<String, Boolean> addShare(String collectionSlug, String shareName, long expirationDate, String body, AccessType accessType, Collection<SharePermission> sharePermissions, String password);

    Pair<String, Boolean> updateCollectionShare(String collectionSlug, String shareName, String collectionShareSlug, long expirationDate, String body, AccessType accessType, Collection<SharePermission> sharePermissions, String password);

    boolean removeShare(String collectionSlug, String shareSlug);

    /**
     * All five interactive-data calls take a ContextId and may throw AuthenticationException or
     * IOException. Only putInteractiveData returns a Response to close.
     */
    Map<String, String> getInteractiveDataAll(ContextId contextId) throws AuthenticationException, IOException;

    String getInteractiveData(String key, ContextId contextId) throws AuthenticationException, IOException;

    Map<String, String> getInteractiveDataByFirstChars(String keyBeginning, ContextId contextId) throws AuthenticationException, IOException;

    Response putInteractiveData(Pair<String, String> data, ContextId contextId) throws AuthenticationException, IOException;

    boolean deleteInteractiveData(String key, ContextId contextId) throws AuthenticationException, IOException;

    /**
     * Both recent-item lists declare IOException, while getFilterResult and getSearchResult
     * declare none.
     */
    List<AbstractElement> getLastViewedItems() throws IOException;

    List<AbstractElement> getRecentlyCreatedItems() throws IOException;

    String setupSmsVerification(String phoneNumber);

    String getSmsId();

    boolean sendSmsCode(String smsId, String code);
}
