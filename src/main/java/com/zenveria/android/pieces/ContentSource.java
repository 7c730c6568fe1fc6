package com.zenveria.android.pieces;

import android.content.ContentValues;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.pieces.user.UserName;
import com.zenveria.android.utils.Parsers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

import org.xml.sax.Attributes;

/**
 * A content source: the publisher whose channels the application shows. It is described by the server
 * ("contentSource" element) and kept in the {@code contentsources} table, with its binding methods
 * (how a user binds an account to it) in the {@code bindingmethods} table. It knows the users bound
 * to it ({@code boundusers} table, refreshed from the server) and the features it supports.
 */
public class ContentSource {

    private static final Logger L = Logger.getLogger(ContentSource.class);

    /** slug of the built-in content source */
    private static final String DEFAULT_CONTENT_SOURCE_SLUG = "__zenveria__";

    @Inject transient IZenveria app;
    @Inject transient SecretManager secretManager;
    @Inject transient IDatabaseManager databaseManager;
    @Inject transient INetworkManager networkManager;
    @Inject transient BaseMediaManager mediaManager;

    public String slug;
    public String mCode;

    private String title;
    private String description;
    private String provider;
    private String imageUrl;
    private boolean requiresAuth;
    private boolean allowsUnboundUsers;
    private boolean supportsUserBindings;
    private boolean usernameRequired;
    private boolean passwordRequired;
    private boolean passwordEncryptionRequired;
    private String passwordHash;
    private String login;
    private String encryptionType;
    private String encryptionKey;
    private String encryptionKeyType;
    private boolean searchable;
    private boolean requiresSSL = true;
    private boolean supportsRatings;
    private boolean supportsFavorites;
    private boolean supportsSubscriptions;
    private boolean supportsExperiences;
    private Boolean contentCachingAllowed;
    private String manageAccountUrl;
    private long lastUpdated;
    private boolean supportsCollections;
    private boolean supportsSharedCollections;
    private boolean supportsSharedCollectionsPublic;
    private boolean supportsSharedCollectionsPassword;
    private boolean supportsSharedCollectionsPermissions;
    private boolean supportsNotes;
    private String registerAccountUrl;
    private String contactSupport;
    private boolean disableScreenshots;
    private boolean allowEmailLinksToCollectionItems;
    private boolean supportsLayoutDesigner;

    private final List<BindingMethod> bindingMethods = new ArrayList<BindingMethod>();

    /** users bound to this content source; null until read from the database or the server */
    private volatile List<User> boundUsers;

    private volatile UserName activeUserName;

    ContentSource(String slug) {
        Zenveria.getComponent().inject(this);
        this.slug = slug;
    }

    /**
     * A way for a user to bind an account to a content source ("UsernamePassword", "UsernamePasswordPin",
     * "AssociationCode", "Url", ...) with its data (the url of the "AssociationCode" and "Url" methods).
     */
    public static class BindingMethod {
        public final String type;
        public final String data;

        public BindingMethod(String type) {
            this(type, null);
        }

        public BindingMethod(String type, String data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String toString() {
            return "BindingMethod[" + type + (data == null ? "" : "," + data) + "]";
        }
    }

    /**
     * Reading and writing of content sources: from the server's attributes, from and to the database.
     */
    public static class ContentSources {

        private ContentSources() {
        }

        /**
         * @return the content source described by the attributes of a "contentSource" element
         */
        public static ContentSource parseFromAttributes(Attributes attributes) {
            final ContentSource cs = new ContentSource(attributes.getValue("slug"));
            final String mCode = attributes.getValue("mcode");
            cs.mCode = mCode != null ? mCode : cs.slug;
            cs.title = attributes.getValue("title");
            cs.description = attributes.getValue("description");
            cs.provider = attributes.getValue("provider");
            cs.imageUrl = attributes.getValue("imageUrl");
            cs.requiresAuth = Parsers.parseBoolean(attributes, "requiresAuthentication", false);
            cs.allowsUnboundUsers = Parsers.parseBoolean(attributes, "allowsUnboundUsers", false);
            cs.supportsUserBindings = Parsers.parseBoolean(attributes, "supportsUserBindings", false);
            cs.usernameRequired = Parsers.parseBoolean(attributes, "usernameRequired", false);
            cs.passwordRequired = Parsers.parseBoolean(attributes, "passwordRequired", false);
            cs.passwordEncryptionRequired = Parsers.parseBoolean(attributes, "passwordEncryptionRequired", false);
            cs.encryptionType = attributes.getValue("encryptionType");
            cs.encryptionKey = attributes.getValue("encryptionKey");
            cs.encryptionKeyType = attributes.getValue("encryptionKeyType");
            cs.searchable = Parsers.parseBoolean(attributes, "isSearchable", false);
            cs.requiresSSL = Parsers.parseBoolean(attributes, "requiresSSL", true);
            cs.supportsRatings = Parsers.parseBoolean(attributes, "supportsRatings", false);
            cs.supportsFavorites = Parsers.parseBoolean(attributes, "supportsFavorites", false);
            cs.supportsSubscriptions = Parsers.parseBoolean(attributes, "supportsSubscriptions", false);
            cs.supportsExperiences = Parsers.parseBoolean(attributes, "supportsExperiences", false);
            final String contentCachingAllowed = attributes.getValue("contentCachingAllowed");
            cs.contentCachingAllowed = contentCachingAllowed == null ? null
                    : Parsers.parseBoolean(attributes, "contentCachingAllowed", false);
            cs.manageAccountUrl = attributes.getValue("manageAccountUrl");
            cs.supportsCollections = Parsers.parseBoolean(attributes, "supportsCollections", false);
            cs.supportsSharedCollections = Parsers.parseBoolean(attributes, "supportsSharedCollections", false);
            cs.supportsSharedCollectionsPublic = Parsers.parseBoolean(attributes, "supportsSharedCollectionsPublic", false);
            cs.supportsSharedCollectionsPassword = Parsers.parseBoolean(attributes, "supportsSharedCollectionsPassword", false);
            cs.supportsSharedCollectionsPermissions = Parsers.parseBoolean(attributes, "supportsSharedCollectionsPermissions", false);
            cs.supportsNotes = Parsers.parseBoolean(attributes, "supportsNotes", false);
            cs.registerAccountUrl = attributes.getValue("registerAccountUrl");
            cs.contactSupport = attributes.getValue("contactSupport");
            cs.disableScreenshots = Parsers.parseBoolean(attributes, "disableScreenshots", false);
            cs.allowEmailLinksToCollectionItems = Parsers.parseBoolean(attributes, "allowEmailLinksToCollectionItems", false);
            cs.supportsLayoutDesigner = Parsers.parseBoolean(attributes, "supportsLayoutDesigner", false);
            cs.lastUpdated = System.currentTimeMillis();
            return cs;
        }

        /**
         * Reads every row of the cursor (which is closed) as a content source, with its binding methods.
         */
        public static List<ContentSource> parseContentSourcesFromDbCursor(Cursor c) {
            final List<ContentSource> result = new ArrayList<ContentSource>();
            if (c == null) {
                return result;
            }
            try {
                while (c.moveToNext()) {
                    final ContentSource cs = new ContentSource(c.getString(c.getColumnIndex("slug")));
                    cs.mCode = c.getString(c.getColumnIndex("mcode"));
                    cs.title = c.getString(c.getColumnIndex("title"));
                    cs.description = c.getString(c.getColumnIndex("description"));
                    cs.provider = c.getString(c.getColumnIndex("provider"));
                    cs.imageUrl = c.getString(c.getColumnIndex("imageurl"));
                    cs.requiresAuth = getBoolean(c, "requiresauth");
                    cs.allowsUnboundUsers = getBoolean(c, "allowsunboundusers");
                    cs.supportsUserBindings = getBoolean(c, "supportsuserbindings");
                    cs.usernameRequired = getBoolean(c, "usernamerequired");
                    cs.passwordRequired = getBoolean(c, "passwordrequired");
                    cs.passwordEncryptionRequired = getBoolean(c, "passwordencryptionrequired");
                    cs.passwordHash = c.getString(c.getColumnIndex("password_hash"));
                    cs.login = c.getString(c.getColumnIndex("login"));
                    cs.encryptionType = c.getString(c.getColumnIndex("encryptiontype"));
                    cs.encryptionKey = c.getString(c.getColumnIndex("encryptionkey"));
                    cs.encryptionKeyType = c.getString(c.getColumnIndex("encryptionkeytype"));
                    cs.searchable = getBoolean(c, "issearchable");
                    cs.requiresSSL = getBoolean(c, "requiresssl");
                    cs.supportsRatings = getBoolean(c, "supportsratings");
                    cs.supportsFavorites = getBoolean(c, "supportsfavorites");
                    cs.supportsSubscriptions = getBoolean(c, "supportssubscriptions");
                    cs.supportsExperiences = getBoolean(c, "supportsexperiences");
                    final int cachingIndex = c.getColumnIndex("contentcachingallowed");
                    cs.contentCachingAllowed = c.isNull(cachingIndex) ? null : c.getInt(cachingIndex) != 0;
                    cs.manageAccountUrl = c.getString(c.getColumnIndex("manageAccountUrl"));
                    cs.lastUpdated = c.getLong(c.getColumnIndex("lastupdated"));
                    cs.supportsCollections = getBoolean(c, "supportsCollections");
                    cs.supportsSharedCollections = getBoolean(c, "supportsSharedCollections");
                    cs.supportsSharedCollectionsPublic = getBoolean(c, "supportsSharedCollectionsPublic");
                    cs.supportsSharedCollectionsPassword = getBoolean(c, "supportsSharedCollectionsPassword");
                    cs.supportsSharedCollectionsPermissions = getBoolean(c, "supportsSharedCollectionsPermissions");
                    cs.supportsNotes = getBoolean(c, "supportsNotes");
                    cs.registerAccountUrl = c.getString(c.getColumnIndex("registerAccountUrl"));
                    cs.contactSupport = c.getString(c.getColumnIndex("contactSupport"));
                    cs.disableScreenshots = getBoolean(c, "disableScreenshots");
                    cs.allowEmailLinksToCollectionItems = getBoolean(c, "allowEmailLinksToCollectionItems");
                    cs.supportsLayoutDesigner = getBoolean(c, "supportsLayoutDesigner");
                    cs.readBindingMethodsFromDatabase();
                    result.add(cs);
                }
            } finally {
                c.close();
            }
            return result;
        }

        private static boolean getBoolean(Cursor c, String column) {
            return c.getInt(c.getColumnIndex(column)) != 0;
        }

        /**
         * @return the values of the {@code contentsources} row of the content source
         */
        public static ContentValues toContentValues(ContentSource cs) {
            final ContentValues cv = new ContentValues();
            cv.put("slug", cs.slug);
            cv.put("mcode", cs.mCode);
            cv.put("title", cs.title);
            cv.put("description", cs.description);
            cv.put("provider", cs.provider);
            cv.put("imageurl", cs.imageUrl);
            cv.put("requiresauth", cs.requiresAuth ? 1 : 0);
            cv.put("allowsunboundusers", cs.allowsUnboundUsers ? 1 : 0);
            cv.put("supportsuserbindings", cs.supportsUserBindings ? 1 : 0);
            cv.put("usernamerequired", cs.usernameRequired ? 1 : 0);
            cv.put("passwordrequired", cs.passwordRequired ? 1 : 0);
            cv.put("passwordencryptionrequired", cs.passwordEncryptionRequired ? 1 : 0);
            cv.put("password_hash", cs.passwordHash);
            cv.put("login", cs.login);
            cv.put("encryptiontype", cs.encryptionType);
            cv.put("encryptionkey", cs.encryptionKey);
            cv.put("encryptionkeytype", cs.encryptionKeyType);
            cv.put("issearchable", cs.searchable ? 1 : 0);
            cv.put("requiresssl", cs.requiresSSL ? 1 : 0);
            cv.put("supportsratings", cs.supportsRatings ? 1 : 0);
            cv.put("supportsfavorites", cs.supportsFavorites ? 1 : 0);
            cv.put("supportssubscriptions", cs.supportsSubscriptions ? 1 : 0);
            cv.put("supportsexperiences", cs.supportsExperiences ? 1 : 0);
            if (cs.contentCachingAllowed == null) {
                cv.putNull("contentcachingallowed");
            } else {
                cv.put("contentcachingallowed", cs.contentCachingAllowed ? 1 : 0);
            }
            cv.put("manageAccountUrl", cs.manageAccountUrl);
            cv.put("lastupdated", cs.lastUpdated);
            cv.put("supportsCollections", cs.supportsCollections ? 1 : 0);
            cv.put("supportsSharedCollections", cs.supportsSharedCollections ? 1 : 0);
            cv.put("supportsSharedCollectionsPublic", cs.supportsSharedCollectionsPublic ? 1 : 0);
            cv.put("supportsSharedCollectionsPassword", cs.supportsSharedCollectionsPassword ? 1 : 0);
            cv.put("supportsSharedCollectionsPermissions", cs.supportsSharedCollectionsPermissions ? 1 : 0);
            cv.put("supportsNotes", cs.supportsNotes ? 1 : 0);
            cv.put("registerAccountUrl", cs.registerAccountUrl);
            cv.put("contactSupport", cs.contactSupport);
            cv.put("disableScreenshots", cs.disableScreenshots ? 1 : 0);
            cv.put("allowEmailLinksToCollectionItems", cs.allowEmailLinksToCollectionItems ? 1 : 0);
            cv.put("supportsLayoutDesigner", cs.supportsLayoutDesigner ? 1 : 0);
            return cv;
        }
    }

    /**
     * @return the built-in content source (slug "__zenveria__")
     */
    public static ContentSource createDefaultContentSource() {
        final ContentSource cs = new ContentSource(DEFAULT_CONTENT_SOURCE_SLUG);
        cs.mCode = DEFAULT_CONTENT_SOURCE_SLUG;
        cs.allowsUnboundUsers = true;
        return cs;
    }

    /**
     * @return true if the account name is the one of the default (unbound) user
     */
    public static boolean isDefaultUser(String userName) {
        return UserName.isDefault(userName);
    }

    // ---- database ----

    /**
     * Stores this content source and its binding methods.
     */
    public void saveToDatabase() {
        databaseManager.updateContentSources(Collections.singletonList(this), true);
    }

    /**
     * Takes the credentials of this content source (login and password hash) from its stored row,
     * as the server does not send them.
     */
    public void loadCredentials() {
        final String storedLogin = databaseManager.getFieldForCS(slug, "login");
        if (storedLogin != null) {
            login = storedLogin;
        }
        final String storedPasswordHash = databaseManager.getFieldForCS(slug, "password_hash");
        if (storedPasswordHash != null) {
            passwordHash = storedPasswordHash;
        }
    }

    /**
     * Keeps what only the device knows of the same content source (bound users, active user, credentials)
     * when it is replaced by a fresh copy.
     */
    public void updateUsingOld(ContentSource old) {
        if (old == null || old == this) {
            return;
        }
        if (boundUsers == null) {
            boundUsers = old.boundUsers;
        }
        if (activeUserName == null) {
            activeUserName = old.activeUserName;
        }
        if (login == null) {
            login = old.login;
        }
        if (passwordHash == null) {
            passwordHash = old.passwordHash;
        }
    }

    private void readBindingMethodsFromDatabase() {
        final Cursor c = databaseManager.getBindingMethods(slug);
        if (c == null) {
            return;
        }
        try {
            final int methodIndex = c.getColumnIndex("method");
            final int dataIndex = c.getColumnIndex("data");
            synchronized (bindingMethods) {
                bindingMethods.clear();
                while (c.moveToNext()) {
                    bindingMethods.add(new BindingMethod(c.getString(methodIndex), c.getString(dataIndex)));
                }
            }
        } finally {
            c.close();
        }
    }

    // ---- binding methods ----

    public void addBindingMethod(BindingMethod bindingMethod) {
        synchronized (bindingMethods) {
            bindingMethods.add(bindingMethod);
        }
    }

    /**
     * @return the binding methods of this content source
     */
    public List<BindingMethod> getBindingMethods() {
        synchronized (bindingMethods) {
            return new ArrayList<BindingMethod>(bindingMethods);
        }
    }

    /**
     * @return the binding method of the type, or null if it is not supported
     */
    public BindingMethod getBindingMethod(String type) {
        synchronized (bindingMethods) {
            for (BindingMethod bindingMethod : bindingMethods) {
                if (bindingMethod.type != null && bindingMethod.type.equals(type)) {
                    return bindingMethod;
                }
            }
        }
        return null;
    }

    public boolean supportBindingMethod(String type) {
        return getBindingMethod(type) != null;
    }

    /**
     * @return true if the content source has any binding method
     */
    public boolean supportBindingMethods() {
        synchronized (bindingMethods) {
            return !bindingMethods.isEmpty();
        }
    }

    /**
     * @return true if no account is bound yet and the content source cannot be used without one
     */
    public boolean isRequireBinding() {
        return !allowsUnboundUsers && (requiresAuth || supportsUserBindings) && getUserCount() == 0;
    }

    // ---- bound users ----

    /**
     * Refreshes the users bound to this content source: from the server when online (the stored users are
     * updated to match it), otherwise from the database.
     */
    public void fillBoundUsers() {
        if (supportsUserBindings && !app.isOffline()) {
            try {
                final List<User> serverUsers = networkManager.getContentSourceBoundUsers(slug);
                if (serverUsers != null) {
                    synchronized (ContentSource.class) { // a fill on another thread would add the new users again
                        storeBoundUsers(serverUsers);
                    }
                }
            } catch (IOException e) {
                L.w("Can't get the bound users of " + slug, e);
            }
        }
        boundUsers = databaseManager.getBoundUsersForContentSource(slug);
    }

    /**
     * As fillBoundUsers(), with the users as the server holds them now: their services changed on a service's page.
     */
    public void refillBoundUsers() {
        networkManager.clearBoundUsersCache();
        fillBoundUsers();
    }

    private void storeBoundUsers(List<User> serverUsers) {
        final Set<String> names = new HashSet<String>();
        for (User user : serverUsers) {
            names.add(user.getAccountName());
        }
        for (User stored : databaseManager.getBoundUsersForContentSource(slug)) {
            if (!names.contains(stored.getAccountName())) {
                databaseManager.deleteBoundUser(stored.getContextId());
            }
        }
        for (User user : serverUsers) {
            user.saveToDatabase();
        }
    }

    /**
     * @return the bound users (as last filled, or as stored)
     */
    public List<User> getBoundUsers() {
        List<User> users = boundUsers;
        if (users == null) {
            users = databaseManager.getBoundUsersForContentSource(slug);
            boundUsers = users;
        }
        return new ArrayList<User>(users);
    }

    public User getBoundUserAt(int index) {
        return getBoundUsers().get(index);
    }

    public int getUserCount() {
        return getBoundUsers().size();
    }

    /**
     * @return the bound user with the account name, or null
     */
    public User getUserByName(String accountName) {
        if (accountName == null) {
            return null;
        }
        for (User user : getBoundUsers()) {
            if (accountName.equals(user.getAccountName())) {
                return user;
            }
        }
        return null;
    }

    public boolean needsToAuthBoundUser(String accountName) {
        return needsToAuthBoundUser(accountName, false);
    }

    /**
     * @param fetchIfNeeded whether to refresh the bound users when the user is not known
     * @return true if the user must (re)authenticate before its content is shown: it is not bound,
     * or it requires authentication and is not authenticated. The default user never has to.
     */
    public boolean needsToAuthBoundUser(String accountName, boolean fetchIfNeeded) {
        if (accountName == null || UserName.isDefault(accountName)) {
            return false;
        }
        User user = getUserByName(accountName);
        if (user == null && fetchIfNeeded) {
            fillBoundUsers();
            user = getUserByName(accountName);
        }
        if (user == null) {
            return true;
        }
        return user.requiresAuthentication() && !user.isAuthenticated();
    }

    /**
     * Forgets the bound user on the device (its stored data and its PIN salt).
     */
    public void removeUser(String accountName) {
        final User user = getUserByName(accountName);
        if (user != null) {
            user.removeFromDatabaseSync();
        } else {
            databaseManager.deleteBoundUser(ContextId.make(slug, accountName));
        }
        secretManager.clearPinSalt(ContextId.make(slug, accountName));
        final List<User> users = boundUsers;
        if (users != null) {
            final List<User> remaining = new ArrayList<User>(users.size());
            for (User u : users) {
                if (!u.getAccountName().equals(accountName)) {
                    remaining.add(u);
                }
            }
            boundUsers = remaining;
        }
    }

    /**
     * Unbinds the user from this content source on the server and forgets it on the device.
     */
    public void unlinkBoundUser(User user) {
        final String result = networkManager.unbindContentSourceUser(slug, user.getAccountName());
        if (!"ok".equals(result)) {
            L.w("Unbinding %s from %s: %s", user.getAccountName(), slug, result);
        }
        removeUser(user.getAccountName());
    }

    /**
     * @return the user to make active: the one set, else the default or only bound user, else the
     * default (unbound) user if the content source allows it, else {@link UserName#NULL}
     */
    public UserName suggestActiveUserName() {
        final UserName active = activeUserName;
        if (active != null) {
            return active;
        }
        final List<User> users = getBoundUsers();
        if (!users.isEmpty()) {
            User chosen = users.get(0);
            for (User user : users) {
                if (user.isDefault()) {
                    chosen = user;
                    break;
                }
            }
            return new UserName(chosen.getAccountName(), chosen.getDisplayName());
        }
        if (allowsUnboundUsers || !supportsUserBindings) {
            return UserName.DEFAULT;
        }
        return UserName.NULL;
    }

    public void setActiveUserName(UserName activeUserName) {
        this.activeUserName = activeUserName;
    }

    /**
     * @return true if the user is a bound user that can sign out
     */
    public boolean canLogoutUser(String accountName) {
        return accountName != null && !UserName.isDefault(accountName) && getUserByName(accountName) != null;
    }

    /**
     * @return true if the content source is used through its bound accounts only and has some
     */
    public boolean canLogoutSource() {
        return !allowsUnboundUsers && getUserCount() > 0;
    }

    /**
     * @return true if the user is not a bound user and accounts can be bound to the content source
     */
    public boolean canLoginUser(String accountName) {
        return supportsUserBindings
                && (accountName == null || UserName.isDefault(accountName) || getUserByName(accountName) == null);
    }

    /**
     * @return true if the content source cannot be used before an account is bound
     */
    public boolean canLoginSource() {
        return isRequireBinding();
    }

    /**
     * Subscribes the bound user to the episode (in the episode's channel).
     *
     * @return true if the server accepted it
     */
    public boolean subscribeUserToEpisode(User user, Episode episode) {
        return "ok".equals(networkManager.subscribe(slug, user.getAccountName(), episode.slug, episode.parentSlug));
    }

    /**
     * Removes the subscription of the episode's user to the episode.
     *
     * @return true if the server accepted it
     */
    public boolean unsubscribeUserFromEpisode(Episode episode) {
        final String contentSourceSlug = episode.contentSourceSlug != null ? episode.contentSourceSlug : slug;
        return "ok".equals(networkManager.unsubscribe(contentSourceSlug, episode.getUser(), episode.slug));
    }

    // ---- features ----

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getManageAccountUrl() {
        return manageAccountUrl;
    }

    public String getRegisterAccountUrl() {
        return registerAccountUrl;
    }

    public String getContactSupport() {
        return contactSupport;
    }

    /**
     * @return true if the content source requires authentication (shown locked)
     */
    public boolean isLocked() {
        return requiresAuth;
    }

    public boolean isAllowsUnboundUsers() {
        return allowsUnboundUsers;
    }

    public boolean isSupportsUserBindings() {
        return supportsUserBindings;
    }

    public boolean isSupportsSubscriptions() {
        return supportsSubscriptions;
    }

    public boolean isSupportsCollections() {
        return supportsCollections;
    }

    public boolean isSupportsSharedCollectionsPublic() {
        return supportsSharedCollectionsPublic;
    }

    public boolean isSupportsSharedCollectionsPassword() {
        return supportsSharedCollectionsPassword;
    }

    public boolean isSupportsSharedCollectionsPermissions() {
        return supportsSharedCollectionsPermissions;
    }

    public boolean isSupportsNotes() {
        return supportsNotes;
    }

    public boolean isSupportsLayoutDesigner() {
        return supportsLayoutDesigner;
    }

    public boolean getAllowEmailLinksToCollectionItems() {
        return allowEmailLinksToCollectionItems;
    }

    public boolean requiresSSL() {
        return requiresSSL;
    }

    /**
     * @param defaultValue the answer when the server did not say whether content may be cached
     * @return true if the content of this content source may be downloaded automatically
     */
    public boolean requireAutodownload(boolean defaultValue) {
        final Boolean allowed = contentCachingAllowed;
        return allowed == null ? defaultValue : allowed;
    }

    @Override
    public String toString() {
        return "ContentSource[slug=" + slug + ",mCode=" + mCode + ",title=" + title + ",bindingMethods="
                + getBindingMethods() + "]";
    }
}
