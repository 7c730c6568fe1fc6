package com.zenveria.android.utils.send;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zenveria.android.IZenveria;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.provider.ZenveriaFileProvider;
import com.zenveria.android.utils.Utils;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

/**
 * Sends a file (e-mail or any application accepting {@link Intent#ACTION_SEND}): the file is
 * written to the shared cache directory, then offered through the file provider.
 */
public abstract class Sender {

    private static final Logger L = Logger.getLogger(Sender.class);
    private static final String SHARED_DIRECTORY = "shared";

    @Inject
    transient IZenveria app;

    private File file;

    protected Sender() {
        Zenveria.getComponent().inject(this);
    }

    /**
     * Writes the content to send.
     */
    protected abstract void writeFile(File file) throws IOException;

    /**
     * @return the name of the file sent
     */
    protected abstract String getFileName();

    /**
     * @return the MIME type of the file sent
     */
    protected abstract String getMimeType();

    /**
     * Writes the file in the background, then lets the user choose the application to send it with.
     *
     * @param context context starting the chooser
     * @param subject subject of the message
     */
    public void send(final Context context, final String subject) {
        new AsyncTask<Void, Void, Uri>() {
            @Override
            protected Uri doInBackground(Void... voids) {
                try {
                    final File directory = new File(app.getCacheDir(), SHARED_DIRECTORY);
                    if (!directory.isDirectory() && !directory.mkdirs()) {
                        throw new IOException("Can't create " + directory);
                    }
                    cleanup();
                    final File target = new File(directory, Utils.escapeFileName(getFileName()));
                    writeFile(target);
                    file = target;
                    return ZenveriaFileProvider.getUri(context, target);
                } catch (IOException | RuntimeException e) {
                    L.e("Can't prepare the file to send", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Uri uri) {
                if (uri == null) {
                    return;
                }
                final Intent intent = new Intent(Intent.ACTION_SEND)
                        .setType(getMimeType())
                        .putExtra(Intent.EXTRA_SUBJECT, subject)
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(Intent.createChooser(intent, subject));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, R.string.no_email_clients_message, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Removes the file written for the last sending.
     */
    public void cleanup() {
        final File sent = file;
        file = null;
        if (sent != null && sent.exists() && !sent.delete()) {
            L.w("Can't delete " + sent);
        }
    }
}
