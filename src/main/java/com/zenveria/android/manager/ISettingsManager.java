/*
 * Declares the settings the rest of the code reads and writes: media filter, browse model, player
 * mode, cellular download limit, accepted terms of use, preload and notification flags, and the
 * active context with its device settings. Typed accessors sit beside raw access to the
 * preferences. It is injected into ChannelsManager and MmpmCacher through their member injectors.
 */
package com.zenveria.android.manager;

import android.content.SharedPreferences;

import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.enums.PlayerMode;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.MediaFilter;
import com.zenveria.android.pieces.DeviceSettings;

import javax.annotation.Nullable;

/**
 * User and device settings kept in the default shared preferences; implemented by {@link SettingsManager}.
 */
public interface ISettingsManager {

    SharedPreferences getPreferences();

    /**
     * The returned editor changes nothing stored until apply or commit is called on it.
     */
    SharedPreferences.Editor editPreferences();

    MediaFilter getMediaFilter();

    void setMediaFilter(MediaFilter mediaFilter);

    BrowseModel getBrowseModel();

    void setBrowseModel(BrowseModel browseModel);

    BrowseModel getBrowseModel(boolean loadDefault);

    boolean isDeviceTablet();

    boolean canDownloadOnCellular(long fileSize);

    void setDownloadCellularMaxSize(long maxSize);

    void resetPreferences();

    void setDefaultPlayerMode(PlayerMode playerMode);

    void setPlayerMode(PlayerMode playerMode);

    PlayerMode getPlayerMode();

    /**
     * Acceptance is recorded per context and terms URL; the overload of the check without a
     * context takes only the URL.
     */
    void setAcceptedTermsOfUseUrl(ContextId contextId, String url);

    boolean isTermsOfUseAccepted(ContextId contextId, String url);

    boolean isTermsOfUseAccepted(String url);

    boolean shouldAutoPreload(MediaItemType type);

    void setDefaultValues(DeviceSettings deviceSettings);

    void setDefaultGeneralValues(DeviceSettings deviceSettings);

    void setDefaultPreloadValues(DeviceSettings deviceSettings);

    /**
     * Null is an allowed argument here, as the annotation marks.
     */
    void setActiveContextId(@Nullable ContextId contextId);

    ContextId getLastActiveContextId();

    DeviceSettings getLastActiveDeviceSettings();

    boolean isNotificationEnabled();

    void setNotificationEnabled(boolean notificationEnabled);

    boolean isMmpmFormatPreferred();
}
