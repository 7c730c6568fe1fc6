/*
 * Wraps one private SharedPreferences file whose name depends on the app's MCode. It gives typed
 * reads with fixed defaults and writes that commit one key per edit. The file is fixed for the
 * life of the instance, so a later MCode change does not move an existing store to another file.
 */
package com.zenveria.android;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

/**
 * The preferences store stores values
 */
public class PreferencesStore
{
    /**
     * These strings are the stored key names; changing one leaves values saved under the old name
     * unread.
     */
    static final String PREFERENCES_KEY_LASTVERSIONCODE = "lastversioncode";
    /** PREFERENCES KEYS */
    static final String PREFERENCES_KEY_DEFAULTMCODE = "defaultmcode";
    static final String PREFERENCES_KEY_CUSTOMIZATION_MCODE = "PREFERENCES_KEY_CUSTOMIZATION_MCODE";
    static final String PREFERENCES_KEY_DEFAULTCONTENTSOURCESLUG = "defaultcontentsourceslug";
    static final String PREFERENCES_KEY_DEFAULTUSER = "defaultuser";
    static final String PREFERENCES_KEY_DEBUGINFO = "debuginfo";
    static final String PREFERENCES_KEY_DATA_WIPED = "preferencesKeyDataWiped";
    static final String PREFERENCES_KEY_TRIGGERDBCLEANUPONNEXTLAUNCH = "triggerdbcleanup";
    static final String PREFERENCES_KEY_PROMPT_FOR_MCODE = "PREFERENCES_KEY_PROMPT_FOR_MCODE";
    static final String PREFERENCES_KEY_ADD_MCODE_AT_ROOT = "PREFERENCES_KEY_ADD_MCODE_AT_ROOT";
    static final String PREFERENCE_KEY_UPDATEAUTODOWNLOADCONFIG = "updatedownloadconfig";
    static final String PREFERENCES_KEY_UPDATE_DIALOG_SHOWN = "preferencesKeyUpdateDialogShown";
    static final String PREFERENCES_KEY_NUMPLEASEDOWNLOADSHOWN = "numPleaseDownloadShown";
    static final String PREFERENCES_KEY_WENT_OFFLINE_TIMESTAMP = "preferencesKeyWentOfflineTimestamp";
    static final String PREFERENCES_KEY_DEVICE_ID = "deviceId";

    @Inject transient IZenveria app;
    private final SharedPreferences settings;

    PreferencesStore(final Context context)
    {
        // Must come before the next line, since getPrefsName dereferences app.
        Zenveria.getComponent().inject(this);
        settings = context.getSharedPreferences(getPrefsName(),Context.MODE_PRIVATE);
    }

    /** Preferences file name, separate per mcode */
    private String getPrefsName()
    {
        final String mcode;

        mcode = app.getMCode().getMCode();
        // Example: MCode "abc" yields "abcMobilePrefs" and a null MCode yields
        // "ZenveriaMobilePrefs", so each MCode keeps separate values.
        return (mcode == null ? "Zenveria" : mcode) + "MobilePrefs";
    }


    boolean getBoolean(final String name)
    {
        // Absent keys read as false here, and as 0L, 0 or null in the other one-argument getters.
        // Reading a key stored with another type throws ClassCastException.
        return settings.getBoolean(name, false);
    }

    boolean getBoolean(final String name, final boolean flag)
    {
        return settings.getBoolean(name, flag);
    }

    long getLong(final String name)
    {
        return settings.getLong(name, 0L);
    }

    long getLong(final String name, final long flag)
    {
        return settings.getLong(name, flag);
    }

    String getString(final String name)
    {
        return settings.getString(name, null);
    }

    int getInt(final String name)
    {
        return settings.getInt(name, 0);
    }

    void putLong(final String name, final long l)
    {
        // commit() writes to disk synchronously on the calling thread, and its success result is
        // dropped. Every put is its own edit and write.
        settings.edit().putLong(name, l).commit();
    }

    void putBoolean(final String name, final boolean b)
    {
        settings.edit().putBoolean(name, b).commit();
    }

    void putInt(final String name, int n)
    {
        settings.edit().putInt(name, n).commit();
    }

    void putString(final String name, final String value)
    {
        settings.edit().putString(name, value).commit();
    }

    /**
     * Removes a setting
     * 
     * @param name name of setting
     */
    void remove(final String name)
    {
        // Later reads of the name return the getter's default.
        settings.edit().remove(name).commit();
    }
}
