package com.zenveria.android.utils.io;

import android.os.Environment;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.utils.Utils;

import java.io.File;

import javax.inject.Inject;

/**
 * <pre>
 * Wipes the data of the application: downloads, stored media and caches, the database content,
 * the user settings and the secrets. The channels are synchronized again when a context is entered.
 * </pre>
 */
public class CleanupUtil {

    private static final Logger L = Logger.getLogger(CleanupUtil.class);

    @Inject
    transient IZenveria app;

    @Inject
    transient ISettingsManager settingsManager;

    @Inject
    transient IDatabaseManager databaseManager;

    @Inject
    transient BaseMediaManager mediaManager;

    @Inject
    transient SecretManager secretManager;

    public CleanupUtil() {
        Zenveria.getComponent().inject(this);
    }

    /**
     * Wipes everything; must not run on the main thread.
     */
    public void cleanupAll() {
        Utils.preventRunningOnMainThread();
        L.w("Cleaning up all application data");

        // nothing may be written while the files are removed
        DownloadService.cleanDownloaderItems();
        app.resetAutodownload();

        // Only the contents are removed; the directories themselves stay.
        deleteContent(app.getContentExternalDirectory());
        deleteContent(app.getContentInternalDirectory());
        deleteContent(app.getContentCacheDirectory());
        // The downloads folder on shared external storage is emptied too.
        deleteContent(new File(Environment.getExternalStorageDirectory(), Zenveria.FILE_PATH_DOWNLOADS));
        app.clearImageCache();
        app.resetMmpmCacher();

        databaseManager.cleanup();
        BaseMediaManager.reset();
        mediaManager.refreshEpisodeMedia();

        settingsManager.resetPreferences();
        secretManager.clear();

        // channels are synchronized again on the next context entry
        app.cleanupPreferences();
    }

    /**
     * Removes the children of the directory and keeps the directory itself. Null or a
     * non-directory does nothing; a file that can't be deleted is logged and the rest are still
     * deleted.
     */
    private static void deleteContent(File directory) {
        File[] children = directory != null && directory.isDirectory() ? directory.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    Utils.cleanupDirectory(child, true);
                } else if (!child.delete()) {
                    L.w("Can't delete " + child);
                }
            }
        }
    }
}
