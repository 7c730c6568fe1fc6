/*
 * Keeps the app's user settings in the default SharedPreferences and caches parsed values in
 * fields. Getters fill these caches from storage, setters write to storage, and a change listener
 * registered in the constructor clears or reloads the matching cache whenever a key changes.
 * Device defaults from DeviceSettings are applied only to keys the user has not stored. The active
 * context id is stored as JSON and announced through enter and exit events, and every context
 * change starts a background load of that context's DeviceSettings from the database.
 */
package com.zenveria.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.enums.PlayerMode;
import com.zenveria.android.event.ContextAuthEvent;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.MediaFilter;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.utils.Parsers;
import com.zenveria.android.utils.Utils;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class SettingsManager implements ISettingsManager {
    /**
     * Preference keys shared by the listener, the getters and resetPreferences; the browse model,
     * cellular limit and player mode keys are written as string literals in the methods below.
     */
    public interface Settings {
        String LAST_CONTEXT_ID = "last-context-id";
        String MEDIA_FILTER = "media-filter-json";
        String AUTOPRELOAD_TYPES = "autopreload-types";
    }

    /**
     * Both injected fields are filled by the inject call at the start of the constructor and must
     * be set before app is read.
     */
    @Inject
    transient IDatabaseManager databaseManager;

    @Inject
    transient IZenveria app;

    private final SharedPreferences preferences;
    /** held here: the preferences keep their listeners only weakly */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferencesListener;
    private final boolean isDeviceTablet;

    /**
     * Cached values where null means not loaded yet; the listener sets them back to null so the
     * next getter re-reads the stored value.
     */
    private volatile MediaFilter mediaFilter;
    private volatile BrowseModel browseModel;
    private PlayerMode playerMode;
    /**
     * Cellular download limit, compared with file sizes in whole MiB; zero or below refuses every
     * cellular download.
     */
    private long cellularMaxValue;

    /**
     * Mirrors of the stored autopreload-types string, each true when its word appears in that
     * string.
     */
    private boolean autoPreloadImages;
    private boolean autoPreloadMedia;
    private boolean autoPreloadDocuments;

    /**
     * Cached active context; lastActiveDeviceSettings is written by the background task in
     * changeLastActiveContextId, so it can lag behind a context change.
     */
    private volatile ContextId lastActiveContextId;
    private volatile DeviceSettings lastActiveDeviceSettings;
    /**
     * Held only in memory and never stored, so it starts false for each new instance.
     */
    private boolean isNotificationEnabled;

    private final Resources resources;

    public SettingsManager() {
        // Injection must come first, because app supplies the resources and context used below.
        Zenveria.getComponent().inject(this);
        resources = app.getResources();
        final Context context = app.getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Each branch either clears a cached value so its getter reloads it, or reloads the value
        // at once.
        preferences.registerOnSharedPreferenceChangeListener(preferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (Settings.MEDIA_FILTER.equals(key)) {
                    synchronized (this) {
                        mediaFilter = null;
                    }
                } else if (Settings.AUTOPRELOAD_TYPES.equals(key)) {
                    loadAutopreloadPreference();
                } else if ("browse_model".equals(key)) {
                    browseModel = null;
                } else if ("cellular_limit".equals(key)) {
                    // A missing limit reads as "0": after resetPreferences removes the key, the
                    // limit becomes 0 and cellular downloads are refused.
                    cellularMaxValue = Long.parseLong(sharedPreferences.getString("cellular_limit", "0"));
                } else if ("player_mode".equals(key)) {
                    playerMode = null;
                }
            }
        });
        isDeviceTablet = resources.getBoolean(R.bool.isTablet);
        // The autopreload flags and the cellular limit are loaded eagerly, because
        // shouldAutoPreload and canDownloadOnCellular read the fields and never load them lazily.
        loadAutopreloadPreference();
        loadCellularMaxSize();
    }

    /**
     * Builds one key per content source and user, e.g. slug "demo" and user id 7 give
     * "terms-of-use-accepted-url.demo.7", so acceptance is tracked separately for each pair.
     */
    private static String getTermsOfUsePreferenceKey(ContextId contextId) {
        return "terms-of-use-accepted-url." + contextId.getContentSourceSlug() + "."
                + contextId.getUserId();
    }

    @Override
    public SharedPreferences getPreferences() {
        return preferences;
    }

    @Override
    public SharedPreferences.Editor editPreferences() {
        return preferences.edit();
    }

    @Override
    public synchronized MediaFilter getMediaFilter() {
        if (mediaFilter != null) {
            return mediaFilter;
        }
        String mediaFilterJson = preferences.getString(Settings.MEDIA_FILTER, null);
        mediaFilter = mediaFilterJson != null ? MediaFilter.deserialize(mediaFilterJson)
                : MediaFilter.getDefault();
        return mediaFilter;
    }

    @Override
    public synchronized void setMediaFilter(MediaFilter mediaFilter) {
        // The cache is set before the write; the commit then fires the listener, which clears the
        // cache, so the next get re-parses what was stored.
        this.mediaFilter = mediaFilter;
        final String mediaFilterJson = mediaFilter.serializeToString();
        preferences.edit()
                .putString(Settings.MEDIA_FILTER, mediaFilterJson)
                .commit();
    }

    @Override
    public BrowseModel getBrowseModel() {
        return getBrowseModel(true);
    }

    @Override
    public void setBrowseModel(BrowseModel browseModel) {
        // Only the stored value is written; the listener clears the cached field so getBrowseModel
        // picks up the new value.
        preferences.edit()
                .putString("browse_model",
                        browseModel != null ? browseModel.getStringId() : null)
                .commit();
    }

    @Override
    public BrowseModel getBrowseModel(boolean loadDefault) {
        if (browseModel != null) {
            return browseModel;
        }
        // With loadDefault the resource default is used when nothing is stored; without it, a
        // missing key passes null to BrowseModel.valueOf.
        String defaultBrowseModelId = loadDefault ? resources.getString(R.string.default_browse_model) : null;
        String browseModelId = preferences.getString("browse_model", defaultBrowseModelId);
        browseModel = BrowseModel.valueOf(browseModelId, null);
        return browseModel;
    }

    @Override
    public boolean isDeviceTablet() {
        return isDeviceTablet;
    }

    @Override
    public boolean canDownloadOnCellular(long fileSize) {
        // A limit of zero or less refuses every file. Otherwise the size in bytes is divided by
        // 1048576, giving whole MiB rounded down, and must be strictly below the limit. With a
        // limit of 10, 5000000 bytes gives 4 and is allowed, while 10485760 bytes gives 10 and is
        // refused.
        if (cellularMaxValue <= 0) {
            return false;
        } else {
            return this.cellularMaxValue > fileSize / 1048576;
        }
    }

    @Override
    public void setDownloadCellularMaxSize(long maxSize) {
        // The field is set directly, and the stored string is also written; the listener parses it
        // back to the same value.
        this.cellularMaxValue = maxSize;
        preferences.edit()
                    .putString("cellular_limit", String.valueOf(maxSize))
                    .commit();
    }

    @Override
    public void resetPreferences() {
        // Removes the user-set keys so their getters fall back to defaults; player mode,
        // terms-of-use entries and the last context id are kept.
        preferences.edit()
                .remove("browse_model")
                .remove(Settings.MEDIA_FILTER)
                .remove(Settings.AUTOPRELOAD_TYPES)
                .remove("cellular_limit")
                .commit();
    }

    @Override
    public void setDefaultPlayerMode(PlayerMode playerMode) {
        // Fills the cache only when no mode is cached, so a mode already read or set wins; a later
        // setPlayerMode clears the cache through the listener, and then the stored tag is used.
        if (this.playerMode == null) this.playerMode = playerMode;
    }

    @Override
    public void setPlayerMode(PlayerMode playerMode) {
        preferences.edit()
                .putString("player_mode", playerMode.getTag())
                .commit();
    }

    @Override
    public PlayerMode getPlayerMode() {
        // Parses the stored tag on first use and caches the result until the listener clears it.
        if (playerMode == null) {
            String playerModeTag = preferences.getString("player_mode", null);
            playerMode = PlayerMode.parse(playerModeTag);
        }
        return playerMode;
    }

    @Override
    public void setAcceptedTermsOfUseUrl(ContextId contextId, String url) {
        editPreferences().putString(getTermsOfUsePreferenceKey(contextId), url).commit();
    }

    @Override
    public boolean isTermsOfUseAccepted(ContextId contextId, String url) {
        String savedUrl = preferences.getString(getTermsOfUsePreferenceKey(contextId), null);
        // With nothing stored the saved value is null, so the result is false; url must not be
        // null.
        return url.equals(savedUrl);
    }

    @Override
    public boolean isTermsOfUseAccepted(String url) {
        // Without an active context no acceptance can be looked up, so the answer is false.
        ContextId contextId = getLastActiveContextId();
        if (contextId == null) return false;
        return isTermsOfUseAccepted(contextId, url);
    }

    @Override
    public boolean shouldAutoPreload(MediaItemType type) {
        // Web and YouTube items are never preloaded and interactive items always are; any type not
        // listed falls under the documents flag.
        switch (type) {
            case WWW:
            case YOUTUBE:
                return false;
            case IMAGE:
                return autoPreloadImages;
            case VIDEO:
            case AUDIO:
                return autoPreloadMedia;
            case INTERACTIVE:
                return true;
            default:
                return autoPreloadDocuments;
        }
    }

    @Override
    public void setDefaultValues(DeviceSettings deviceSettings) {
        setDefaultGeneralValues(deviceSettings);
        setDefaultPreloadValues(deviceSettings);
    }

    @Override
    public void setDefaultGeneralValues(DeviceSettings deviceSettings) {
        // The device default applies only when the user has no stored limit; otherwise the stored
        // value is reloaded into the field.
        if (!isCellularMaxValueSet()) {
            setDownloadCellularMaxSize(deviceSettings.getCellularDownloadMaxSize());
        } else {
            loadCellularMaxSize();
        }
    }

    @Override
    public void setDefaultPreloadValues(DeviceSettings deviceSettings) {
        // The same rule holds for the autopreload flags: device defaults are taken and stored only
        // when the key is absent.
        if (!isAutoPreloadPreferenceSet()) {
            autoPreloadImages = deviceSettings.isAutoPreloadImages();
            autoPreloadMedia = deviceSettings.isAutoPreloadMedia();
            autoPreloadDocuments = deviceSettings.isAutoPreloadDocuments();
            storeAutopreloadPreference();
        } else {
            loadAutopreloadPreference();
        }
    }

    private synchronized void storeAutopreloadPreference() {
        // Builds the stored list from the enabled names with a ',' separator. When all flags are
        // off the string is empty, but the key still exists, so isAutoPreloadPreferenceSet reports
        // it as set.
        final StringBuilder builder = new StringBuilder();
        if (autoPreloadImages) {
            Utils.append(builder,"images", ",", false);
        }
        if (autoPreloadMedia) {
            Utils.append(builder,"media", ",", false);
        }
        if (autoPreloadDocuments) {
            Utils.append(builder,"documents", ",", false);
        }
        editPreferences()
                .putString(Settings.AUTOPRELOAD_TYPES, builder.toString())
                .commit();
    }

    private synchronized void loadAutopreloadPreference() {
        // Substring checks make order and separators irrelevant; a missing key reads as empty and
        // turns all three flags off.
        final String autopreloadTypes = preferences.getString(Settings.AUTOPRELOAD_TYPES, "");
        autoPreloadImages = autopreloadTypes.contains("images");
        autoPreloadMedia = autopreloadTypes.contains("media");
        autoPreloadDocuments = autopreloadTypes.contains("documents");
    }

    private synchronized void loadCellularMaxSize() {
        this.cellularMaxValue = Long.valueOf(preferences.getString("cellular_limit", "0"));
    }

    private boolean isAutoPreloadPreferenceSet() {
        return preferences.contains(Settings.AUTOPRELOAD_TYPES);
    }

    private boolean isCellularMaxValueSet() {
        return preferences.contains("cellular_limit");
    }

    @Override
    public void setActiveContextId(@Nullable ContextId contextId) {
        // An exit event goes out for the previous context only when it is non-null and differs
        // from the new one. An enter event and a stored JSON copy follow only when the new context
        // is non-null and differs. Null removes the stored key.
        ContextId lastContextId = getLastActiveContextId();
        final boolean notEqual = Utils.notEqual(contextId, lastContextId);
        if(lastContextId != null && notEqual)
            app.postEvent(ContextAuthEvent.exit(lastContextId));
        changeLastActiveContextId(contextId);
        if(contextId != null) {
            if (notEqual) {
                // apply() writes asynchronously, unlike the commit() calls elsewhere in this
                // class.
                editPreferences().putString(Settings.LAST_CONTEXT_ID, Parsers.toJson(contextId))
                    .apply();
                app.postEvent(ContextAuthEvent.enter(contextId));
            } // contextId changed
        } else {
            editPreferences().remove(Settings.LAST_CONTEXT_ID).apply();
        }
    }

    @Override
    public ContextId getLastActiveContextId() {
        // Reads the stored JSON when nothing is cached; if none is stored the cache stays null, so
        // every such call reads again and starts another device settings load.
        if (lastActiveContextId == null) {
            loadContextIdPreference();
        }
        return lastActiveContextId;
    }

    private void loadContextIdPreference() {
        final String lastContextIdJson = preferences.getString(Settings.LAST_CONTEXT_ID, null);
        // An empty or missing string counts as no context.
        if (!TextUtils.isEmpty(lastContextIdJson)) {
            changeLastActiveContextId(Parsers.parseJson(lastContextIdJson, ContextId.class));
        } else {
            changeLastActiveContextId(null);
        }
    }

    private void changeLastActiveContextId(ContextId contextId) {
        this.lastActiveContextId = contextId;
        // The background task reads the field when it runs rather than the argument, so after two
        // quick changes both tasks load settings for the newer context.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                lastActiveDeviceSettings = lastActiveContextId == null ? null
                        : databaseManager.getDeviceSettings(lastActiveContextId.getContentSourceSlug());
                return null;
            }
        }.execute();
    }

    @Override
    public DeviceSettings getLastActiveDeviceSettings() {
        // Null when no context is active, and possibly stale until the background load finishes.
        return lastActiveDeviceSettings;
    }

    @Override
    public boolean isNotificationEnabled() {
        return isNotificationEnabled;
    }

    @Override
    public void setNotificationEnabled(boolean notificationEnabled) {
        isNotificationEnabled = notificationEnabled;
    }

    @Override
    public boolean isMmpmFormatPreferred() {
        return true;
    }
}
