/*
 * Builds a support e-mail that carries the app's log, and offers it to the user through the system
 * chooser. startSendLogIntent drives the whole flow. On a background thread it reads the log text
 * from the database and writes it as a single entry into log.zip under the app's external files
 * directory. It then turns that file into a content URI and fills the subject and body from
 * device, app and last-active-context details. Back on the UI thread it starts the chooser; the
 * collaborators are injected in the private constructor of the one shared instance.
 */
package com.zenveria.android.logger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.provider.ZenveriaFileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;

public final class LogSender {
    private static final Logger L = Logger.getLogger(LogSender.class);

    /**
     * Eager singleton created when the class loads, so the constructor's inject call needs the app
     * component to be available the first time LogSender is touched.
     */
    private static final LogSender instance = new LogSender();
    public static final int MAX_ROWS_COUNT = 1000;
    public static final int EXCESS_ROWS_COUNT = 20;

    private LogSender() {
        Zenveria.getComponent().inject(this);
    }

    public static LogSender instance() {
        return instance;
    }

    @Inject transient IZenveria app;
    @Inject transient ISettingsManager settingsManager;
    @Inject transient IDatabaseManager databaseManager;
    @Inject transient BaseContentSourceManager contentSourceManager;

    public void startSendLogIntent(final Context context) {
        final Resources res = context.getResources();
        // doInBackground runs off the main thread, so the database read and the zip write do not
        // block the UI. onPostExecute then runs on the main thread, where starting an activity and
        // showing a Toast are allowed.
        new AsyncTask<Void, Void, Intent>() {
            @Override
            protected Intent doInBackground(Void... params) {
                File logFile = LogSender.this.createZipFromLog(context);
                Uri uri = ZenveriaFileProvider.getUri(context, logFile);

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, LogSender.this.getSendLogTitle(res));
                intent.putExtra(Intent.EXTRA_TEXT, LogSender.this.getBodyText());
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Lets the app picked in the chooser read the attached content URI. setFlags
                // replaces rather than adds, so any flag set earlier on this intent would be lost.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return intent;
            }

            @Override
            protected void onPostExecute(Intent intent) {
                // If no installed app can handle the send action, starting the chooser throws
                // ActivityNotFoundException, and the user sees a short message instead.
                try {
                    context.startActivity(Intent.createChooser(intent, res.getString(R.string.send_log_title)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, R.string.no_email_clients_message, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Builds the e-mail text as three blocks separated by blank lines: the feedback prompt, a
     * device line of model and manufacturer, and an app block. The app block has one line per
     * item: the app label (or "(unknown)" when no ApplicationInfo is available), a fixed string,
     * the default content source title when one exists, and the last active user id when a context
     * id exists. For example, with no content source but an active context, the app block has
     * three lines.
     */
    private String getBodyText() {
        String deviceInfo = Build.MODEL + ", " + Build.MANUFACTURER;

        PackageManager pm = app.getApplicationContext().getPackageManager();
        final String title;
        ApplicationInfo ai = app.getApplicationInfo();
        title = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

        StringBuilder appInfoBuilder = new StringBuilder(title).append('\n').append("saleskit1407");

        ContentSource contentSource = contentSourceManager.getDefaultContentSource();

        if (contentSource != null) {
            appInfoBuilder.append('\n').append(contentSource.getTitle());
        }

        ContextId contextId = settingsManager.getLastActiveContextId();
        if (contextId != null) {
            appInfoBuilder.append('\n').append(contextId.getUserId());
        }
        String appInfo = appInfoBuilder.toString();

        String body = app.getString(R.string.send_log_body_start_feedback)
                + "\n\n\n"
                + app.getString(R.string.send_log_body_start_device_information)
                + "\n"
                + deviceInfo
                + "\n\n"
                + app.getString(R.string.send_log_body_start_app_information)
                + "\n"
                + appInfo;
        return body;
    }

    /**
     * Writes the whole log text into log.zip as its only entry, log.txt, replacing any earlier
     * contents because the stream opens with append false. I/O errors are only logged, so the same
     * file path is returned whether or not the write succeeded.
     */
    private File createZipFromLog(Context context) {
        final String logText = getLogText();
        ZipOutputStream zos = null;
        OutputStream os = null;
        File zipFile = new File(context.getExternalFilesDir(null), "log.zip");
        try {
            if (!zipFile.exists()) {
                zipFile.createNewFile();
            }
            os = new FileOutputStream(zipFile, false);
            zos = new ZipOutputStream(new BufferedOutputStream(os));
            // getBytes without a charset uses the platform default encoding.
            byte[] data = logText.getBytes();
            ZipEntry entry = new ZipEntry("log.txt");
            zos.putNextEntry(entry);
            zos.write(data);
            zos.closeEntry();
        } catch (FileNotFoundException e) {
            L.e(e);
        } catch (IOException e) {
            L.e(e);
        } finally {
            // Closing the zip stream flushes the buffer and writes the zip's central directory;
            // the archive cannot be read until this runs.
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    L.e(e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    L.e(e);
                }
            }
        }
        return zipFile;
    }

    /**
     * Full log as stored in the database. It is read on the caller's thread, which is the
     * background thread when reached through startSendLogIntent.
     */
    public String getLogText() {
        return databaseManager.getLoggerText();
    }

    /**
     * Builds the subject line. With no active context it is the plain send_log_title string.
     * Otherwise it is the log_from label, a space, the user's display name with the account name
     * in parentheses, then device model, SDK level and the current time with zone offset, such as
     * "<log_from> Name(acct), Model, 34, <time>+0200".
     */
    private String getSendLogTitle(Resources resources) {
        ContextId contextId = settingsManager.getLastActiveContextId();
        if (contextId == null) {
            return resources.getString(R.string.send_log_title);
        }
        String slug = contextId.getContentSourceSlug();
        // The user is found in two steps: the context's content source is looked up by slug, then
        // the user is looked up in it by the context's user id.
        ContentSource contentSource = contentSourceManager.getContentSource(slug);
        User user = contentSource.getUserByName(contextId.getUserId());

        return resources.getString(R.string.log_from) + ' ' + user.getDisplayName() + "(" + user.getAccountName() + "), "
                + Build.MODEL + ", " + Build.VERSION.SDK_INT + ", " + new SimpleDateFormat("yyyy-MM-dd HH:mmZ", Locale.US).format(new Date());
    }
}
