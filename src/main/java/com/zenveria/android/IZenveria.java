/*
 * Contract for the application object that the injectors supply to ContentSourceManager,
 * MetricsProvider and PreferencesStore as their app field. It combines methods with the same
 * signatures as android.content.Context and the memory callbacks with app-specific operations.
 * These cover the MCode, preferences, offline and update timing, event posting, streaming, media
 * stores and lifecycle. Events go out through postEvent, and the two @Subscribe methods are Otto
 * event handlers.
 */
package com.zenveria.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;

import androidx.fragment.app.FragmentManager;

import com.zenveria.android.controller.ControllerFactory;
import com.zenveria.android.database.DataModel;
import com.zenveria.android.enums.MediaStoreType;
import com.zenveria.android.event.ContextAuthEvent;
import com.zenveria.android.event.IEvent;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.manager.MmpmCacher;
import com.zenveria.android.manager.StreamingHttpServer;
import com.zenveria.android.media.viewer.PdfLoader;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.MCode;
import com.zenveria.android.model.Slug;
import com.zenveria.android.model.Summary;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.storyboard.StoryboardHandler;
import com.zenveria.android.utils.CustomThread;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public interface IZenveria {

    boolean isAddContentSourceMethodAtRoot();

    DataModel getDataModel();

    StoryboardHandler getStoryboardHandler();

    StoryboardHandler getStoryboardHandlerResized();

    MmpmCacher getMmpmCacher();

    /**
     * This and the other Context-named methods here, such as getCacheDir, getSharedPreferences,
     * getResources, openFileInput and getSystemService, share signatures with
     * android.content.Context. An implementor extending a Context subclass can therefore satisfy
     * them through inheritance.
     */
    String getPackageName();

    ApplicationInfo getApplicationInfo();

    Context getApplicationContext();

    AssetManager getAssets();

    File getCacheDir();

    File getExternalCacheDir();

    File getContentExternalDirectory();

    File getContentInternalDirectory();

    File getContentCacheDirectory();

    void clearMemory();

    void clearMemory(int level);

    ContentResolver getContentResolver();

    SharedPreferences getSharedPreferences(String name, int mode);

    boolean isOffline();

    void initApplication();

    void initDependenciesIfDestroyedOnClose();

    void removeDefaultPreferences();

    void setShouldDBCleanupOnNextLaunch(boolean bTrigger);

    void setShowDebugInfo(final boolean b);

    void close();

    MCode accessMCode(ControllerFactory.ZenveriaFriend zenveriaFriend);

    /**
     * ContentSourceManager and PreferencesStore dereference the returned MCode without a null
     * check, so a null here makes them throw. A null value from the MCode's own getMCode is
     * handled by PreferencesStore.
     */
    MCode getMCode();

    void restart();

    void clearImageCache();

    /**
     * @return true if the zenveria service is closed
     */
    boolean isServiceClosed();

    void setIsServiceClosed(final boolean b);

    void cleanupPreferences();

    void updateCollections();

    void saveDefaultMCodeToPrefs(final String mCode);

    void saveDefaultMCodeToPrefs();

    void saveCustomizationMCodeToPrefs(final String slug);

    void saveCustomizationMCodeToPrefs();

    void updateUpdateDialogShownTimestamp();

    void resetAutodownload();

    void updateDownloader();

    boolean showOfflineExpiredIfNecessary(User user, FragmentManager fm);

    void incrementPleaseDownloadShown();

    void updateWentOfflineTimestamp();

    boolean hasUpdateDialogShownDelayExpired();

    long getWentOfflineTimestamp();

    /**
     * Post IEvent
     * @param event {@link IEvent}
     */
    void postEvent(final IEvent event);

    /**
     * Register event listener
     * @param eventListener eventListener
     */
    void registerEventListener(Object eventListener);

    /**
     * Unregister event listener
     * @param eventListener eventListener
     */
    void unregisterEventListener(Object eventListener);

    Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

    void updateChannelsIfWasWiped(ContextId ci);

    void onAccountChanged(Activity context);

    /**
     * Same signatures as ComponentCallbacks2.onTrimMemory and ComponentCallbacks.onLowMemory,
     * which Android calls on a registered component or Application under memory pressure.
     */
    void onTrimMemory(int level);

    void onLowMemory();

    Context getContext();

    boolean isRunningOnMainThread();

    File getFilesDir();

    void saveDefaultContentSourceSlugToPrefs(String slug);

    void saveSummary(Summary summary);

    void updateSummary(boolean force);

    FileOutputStream openFileOutput(String path, int mode) throws FileNotFoundException;

    PackageManager getPackageManager();

    boolean deleteDatabase(String path);

    FileInputStream openFileInput(String name) throws FileNotFoundException;

    Resources getResources();

    ComponentName startService(Intent i);

    Object getSystemService(String name);

    String getString(int resId, Object... formatArgs);

    Summary getSummary();

    void closeApplication(Context context);

    void onApplicationClose();

    @Subscribe
    void onStatusEvent(StatusEvent statusEvent);

    /**
     * Handles the ContextAuthEvent type that ContentSourceManager posts when a context is already
     * authenticated, the case in which no dialog is shown.
     */
    @Subscribe
    void onContextAuthEvent(ContextAuthEvent contextAuthEvent);

    void sendBroadcast(Intent intent);

    String getString(int resId);

    Slug getOpenOnStartSlug();

    void setOpenOnStartSlug(final Slug slug);

    /**
     * ContentSourceManager calls this only with non-null DeviceSettings read from the database,
     * before applying the same settings to the settings manager.
     */
    public void setDefaultContentSourceSettings(DeviceSettings deviceSettings);

    void setMCode(MCode mCode);

    void clearOpenOnStartSlug();

    StreamingHttpServer getStreamingServer();

    void resetStreamingServer();

    MediaStore getMediaStore(MediaStoreType type);

    MediaStore getKeysMediaStore();

    PdfLoader getPdfLoader(MediaEntry me) throws IOException;

    void resetMmpmCacher();

    CustomThread getNotifyDownloadServiceThread();

    Point getDisplaySize();
}
