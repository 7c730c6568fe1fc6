/*
 * Builds the settings screen entirely in code and fills each entry from the values that
 * settingsManager currently holds. onCreate injects the dependencies, then buildScreen decides
 * whether the screen is restricted, creates the categories, and adds the entries through the
 * create methods. List entries store their choice under their key and show the chosen entry as
 * their summary. The three auto-download check boxes share one comma separated value, which they
 * edit through settingsManager, and each change restarts auto-download for the active context.
 * Reset clears the preferences, applies the content source's defaults again, and rebuilds the
 * whole screen so every entry shows the new values.
 */
package com.zenveria.android.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.PlayerMode;
import com.zenveria.android.logger.LogSender;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.manager.SettingsManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.ui.activity.DownloadManagerActivity;
import com.zenveria.android.ui.activity.NotificationSubscribedChannelsActivity;

import javax.inject.Inject;

/**
 * The settings. They are kept in the default shared preferences under the keys {@link SettingsManager} reads
 * ("browse_model", "player_mode", "cellular_limit" and the auto-download types). In restricted mode (no user
 * signed in) the entries that need a user (accounts, notifications, downloads) are left out.
 */
public class PreferencesActivity extends PreferenceActivity {

    /**
     * Boolean extra read by buildScreen; when it is absent it counts as false.
     */
    private static final String EXTRA_RESTRICTED = "restrictedMode";

    /**
     * List entries with these keys persist their chosen value under the key; the three values
     * after them are not keys but the parts of the joined auto-download value.
     */
    private static final String KEY_BROWSE_MODEL = "browse_model";
    private static final String KEY_PLAYER_MODE = "player_mode";
    private static final String KEY_CELLULAR_LIMIT = "cellular_limit";
    private static final String KEY_DISPLAY_SETTINGS = "display_settings";
    private static final String AUTOPRELOAD_IMAGES = "images";
    private static final String AUTOPRELOAD_MEDIA = "media";
    private static final String AUTOPRELOAD_DOCUMENTS = "documents";

    @Inject
    transient IZenveria app;
    /**
     * Gives the current values the entries show, and receives the auto-download and reset edits.
     */
    @Inject
    transient ISettingsManager settingsManager;
    @Inject
    transient IDatabaseManager databaseManager;
    @Inject
    transient INetworkManager networkManager;
    @Inject
    transient BaseContentSourceManager contentSourceManager;
    /**
     * Used only to restart auto-download after a check box changes.
     */
    @Inject
    transient ChannelsManager channelsManager;

    /**
     * @param restricted show only the settings that do not need a signed-in user
     */
    public static Intent createIntent(Context context, boolean restricted) {
        // Passing false still gives a restricted screen when no context is active.
        return new Intent(context, PreferencesActivity.class).putExtra(EXTRA_RESTRICTED, restricted);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before buildScreen, which reads settingsManager at once; done
        // after it, the injected fields would still be null there.
        Zenveria.getComponent().inject(this);
        setTitle(R.string.settings);
        buildScreen();
    }

    @SuppressWarnings("deprecation")
    private void buildScreen() {
        // Restricted when the caller asks for it or when no context is active; for example, a
        // false extra with a null last active context still hides the user entries.
        final boolean restricted = getIntent().getBooleanExtra(EXTRA_RESTRICTED, false)
                || settingsManager.getLastActiveContextId() == null;
        final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        // Replaces the whole previous screen, so a second call from reset builds a fresh screen
        // instead of appending duplicate categories.
        setPreferenceScreen(screen);

        final PreferenceCategory general = addCategory(screen, R.string.preferences_general);
        general.addPreference(createBrowseModelPreference());
        general.addPreference(createPlayerModePreference());
        general.addPreference(createDisplaySettingsPreference());

        final PreferenceCategory downloads = addCategory(screen, R.string.preferences_downloads);
        downloads.addPreference(createCellularLimitPreference());
        downloads.addPreference(createAutoPreloadPreference(AUTOPRELOAD_IMAGES, R.string.preferences_autodownload_images));
        downloads.addPreference(createAutoPreloadPreference(AUTOPRELOAD_MEDIA, R.string.preferences_autodownload_media));
        downloads.addPreference(createAutoPreloadPreference(AUTOPRELOAD_DOCUMENTS, R.string.preferences_autodownload_documents));
        // The download manager, accounts and notifications entries all need a signed-in user, so
        // the restricted screen leaves them out.
        if (!restricted) {
            downloads.addPreference(createLinkPreference(R.string.download_manager,
                    new Intent(this, DownloadManagerActivity.class)));
        }

        if (!restricted) {
            final PreferenceCategory account = addCategory(screen, R.string.preferences_account);
            account.addPreference(createLinkPreference(R.string.accounts, new Intent(this, AccountsActivity.class)));
            account.addPreference(createLinkPreference(R.string.notifications,
                    new Intent(this, NotificationSubscribedChannelsActivity.class)));
        }

        final PreferenceCategory about = addCategory(screen, R.string.preferences_about);
        final Preference version = new Preference(this);
        version.setTitle(R.string.preferences_version);
        // Shows an empty summary when the package lookup fails.
        version.setSummary(getVersionName());
        version.setSelectable(false);
        about.addPreference(version);

        final Preference sendLog = new Preference(this);
        sendLog.setTitle(R.string.send_log_title);
        sendLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LogSender.instance().startSendLogIntent(PreferencesActivity.this);
                return true;
            }
        });
        about.addPreference(sendLog);

        final Preference reset = new Preference(this);
        reset.setTitle(R.string.preferences_reset);
        reset.setSummary(R.string.preferences_reset_summary);
        reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Resetting alone would drop the content source defaults, so they are set again
                // from the last active device settings when there are any.
                settingsManager.resetPreferences();
                // the content source's defaults (folder view, download limit, auto-download types) apply again
                final DeviceSettings deviceSettings = settingsManager.getLastActiveDeviceSettings();
                if (deviceSettings != null) {
                    settingsManager.setDefaultValues(deviceSettings);
                    if (deviceSettings.getDefaultBrowseModel() != null) {
                        // The default browse model is applied only when the device settings define
                        // one; otherwise the browse model stays reset.
                        settingsManager.setBrowseModel(deviceSettings.getDefaultBrowseModel());
                    }
                }
                // Each create method reads its value only once, so the screen is rebuilt to show
                // the reset values.
                buildScreen();
                return true;
            }
        });
        about.addPreference(reset);
    }

    @SuppressWarnings("deprecation")
    private PreferenceCategory addCategory(PreferenceScreen screen, int titleId) {
        final PreferenceCategory category = new PreferenceCategory(this);
        category.setTitle(titleId);
        screen.addPreference(category);
        return category;
    }

    @SuppressWarnings("deprecation")
    private Preference createBrowseModelPreference() {
        final ListPreference preference = new ListPreference(this);
        preference.setKey(KEY_BROWSE_MODEL);
        preference.setTitle(R.string.preferences_browse_model);
        preference.setDialogTitle(R.string.preferences_browse_model);
        preference.setEntries(new CharSequence[]{getString(R.string.preferences_browse_grid),
                getString(R.string.preferences_browse_list)});
        // The entry values are the browse models' string ids, listed in the same order as the
        // labels above them.
        preference.setEntryValues(new CharSequence[]{BrowseModel.GRID.getStringId(), BrowseModel.LIST.getStringId()});
        // only the user's choice: else the channel's view hint applies, and choosing the default must be kept
        final BrowseModel browseModel = settingsManager.getBrowseModel(false);
        // With no choice stored yet no value is set, so the list shows nothing selected and
        // getEntry gives a null summary.
        if (browseModel != null) {
            preference.setValue(browseModel.getStringId());
        }
        bindSummary(preference);
        return preference;
    }

    @SuppressWarnings("deprecation")
    private Preference createPlayerModePreference() {
        final ListPreference preference = new ListPreference(this);
        preference.setKey(KEY_PLAYER_MODE);
        preference.setTitle(R.string.preferences_player_mode);
        preference.setDialogTitle(R.string.preferences_player_mode);
        preference.setEntries(new CharSequence[]{getString(R.string.preferences_player_exo),
                getString(R.string.preferences_player_exo_surface), getString(R.string.preferences_player_media)});
        preference.setEntryValues(new CharSequence[]{PlayerMode.EXO_PLAYER.getTag(),
                PlayerMode.EXO_PLAYER_SURFACE.getTag(), PlayerMode.MEDIA_PLAYER.getTag()});
        preference.setValue(settingsManager.getPlayerMode().getTag());
        bindSummary(preference);
        return preference;
    }

    /**
     * On a presentation display the viewers show their content (second screen) or the device's screen is mirrored;
     * CompatiblePresentationHelper reads the entry itself.
     */
    @SuppressWarnings("deprecation")
    private Preference createDisplaySettingsPreference() {
        final ListPreference preference = new ListPreference(this);
        preference.setKey(KEY_DISPLAY_SETTINGS);
        preference.setTitle(R.string.preferences_display_settings);
        preference.setDialogTitle(R.string.preferences_display_settings);
        // The localized labels serve as both entries and values, so the stored value is the label
        // text itself.
        final CharSequence[] entries = {getString(R.string.second), getString(R.string.mirror)};
        preference.setEntries(entries);
        preference.setEntryValues(entries);
        // When nothing is stored, the "second" label is preselected.
        preference.setValue(settingsManager.getPreferences().getString(KEY_DISPLAY_SETTINGS, getString(R.string.second)));
        bindSummary(preference);
        return preference;
    }

    @SuppressWarnings("deprecation")
    private Preference createCellularLimitPreference() {
        final ListPreference preference = new ListPreference(this);
        preference.setKey(KEY_CELLULAR_LIMIT);
        preference.setTitle(R.string.preferences_cellular_limit);
        preference.setDialogTitle(R.string.preferences_cellular_limit);
        // Entry 0 gets the "never" label; every other entry formats its number into the "up to"
        // label, for example "50" becomes that label with 50.
        final String[] values = {"0", "10", "50", "100", "500"};
        final CharSequence[] entries = new CharSequence[values.length];
        entries[0] = getString(R.string.preferences_cellular_never);
        for (int i = 1; i < values.length; i++) {
            entries[i] = getString(R.string.preferences_cellular_up_to, values[i]);
        }
        preference.setEntries(entries);
        preference.setEntryValues(values);
        final String current = settingsManager.getPreferences().getString(KEY_CELLULAR_LIMIT, "0");
        // A stored value outside the list, such as "20", is shown as "0" rather than leaving no
        // entry selected.
        preference.setValue(preference.findIndexOfValue(current) >= 0 ? current : "0");
        bindSummary(preference);
        return preference;
    }

    /**
     * The auto-download types are kept together as one comma separated value; each check box edits its part.
     */
    @SuppressWarnings("deprecation")
    private Preference createAutoPreloadPreference(final String type, int titleId) {
        final CheckBoxPreference preference = new CheckBoxPreference(this);
        // Not persistent, because the stored form is the joined string and not a boolean per box;
        // setAutoPreloadType writes it instead.
        preference.setPersistent(false);
        preference.setTitle(titleId);
        // A substring test on the joined value, as setAutoPreloadType also uses.
        preference.setChecked(getAutoPreloadTypes().contains(type));
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                // A check box passes its new state as a Boolean; anything else counts as
                // unchecked.
                setAutoPreloadType(type, Boolean.TRUE.equals(newValue));
                // the channels already synced: their items of the types now ticked download at once
                final ContextId contextId = settingsManager.getLastActiveContextId();
                if (contextId != null) {
                    // The channel work runs asynchronously, away from the UI thread, with the
                    // context read at change time.
                    Zenveria.executeAsync(() -> {
                        channelsManager.resetFullDownload();
                        channelsManager.enqueueFullAutoDownload(contextId);
                    });
                }
                // Returning true lets the box take the new state, although nothing persists it.
                return true;
            }
        });
        return preference;
    }

    private String getAutoPreloadTypes() {
        return settingsManager.getPreferences().getString(SettingsManager.Settings.AUTOPRELOAD_TYPES, "");
    }

    private void setAutoPreloadType(String type, boolean enabled) {
        final String current = getAutoPreloadTypes();
        final StringBuilder builder = new StringBuilder();
        // Rebuilds the value in a fixed order whatever order it had before; for example, a current
        // value of "media" with images switched on becomes "images,media".
        for (String existing : new String[]{AUTOPRELOAD_IMAGES, AUTOPRELOAD_MEDIA, AUTOPRELOAD_DOCUMENTS}) {
            // Only the type being changed takes the new state; the other two keep whatever the
            // current value holds.
            final boolean on = existing.equals(type) ? enabled : current.contains(existing);
            if (on) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(existing);
            }
        }
        // commit writes synchronously, so the next read of the types, including the one in the
        // change listener's download work, sees the new value.
        settingsManager.editPreferences()
                .putString(SettingsManager.Settings.AUTOPRELOAD_TYPES, builder.toString())
                .commit();
    }

    @SuppressWarnings("deprecation")
    private Preference createLinkPreference(int titleId, Intent intent) {
        final Preference preference = new Preference(this);
        preference.setTitle(titleId);
        preference.setIntent(intent);
        return preference;
    }

    /**
     * Shows the chosen entry of a list as its summary.
     */
    private static void bindSummary(final ListPreference preference) {
        // Shows the current entry at once, before any change.
        preference.setSummary(preference.getEntry());
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                // The summary is updated by hand because the listener runs before the new value is
                // stored; returning true then lets the preference store it.
                final int index = preference.findIndexOfValue(String.valueOf(newValue));
                // A value that is not in the list clears the summary.
                preference.setSummary(index >= 0 ? preference.getEntries()[index] : null);
                return true;
            }
        });
    }

    private String getVersionName() {
        try {
            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // No fragment is ever accepted, since the screen is built from preferences added directly.
        return false;
    }
}
