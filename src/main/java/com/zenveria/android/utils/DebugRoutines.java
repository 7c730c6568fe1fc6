/*
 * Debug dialogs for inspecting an episode's media modes and a document's formats. A single
 * instance is created when the class is initialized, and its constructor injects the media
 * manager, so the app component must be ready before either method is first called, even the
 * static one. debugEpisode lists every media mode with its size, bitrate, frame rate and URL, tags
 * the best stream and download entries, starts playback of the picked URL and toasts a summary.
 * debugDocument marks the preferred format, and both show a plain message dialog when the list is
 * empty.
 */
package com.zenveria.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.media.MediaMode;
import com.zenveria.android.video.exoplayer.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DebugRoutines {

    /**
     * Eagerly created singleton, which debugDocument needs because it is an instance method using
     * the injected mediaManager.
     */
    public final static DebugRoutines instance;

    static {
        instance = new DebugRoutines();
    }

    @Inject
    BaseMediaManager mediaManager;

    private DebugRoutines() {
        Zenveria.getComponent().inject(this);
    }

    public static void debugEpisode(final Context context, final Episode video) {
        final List<MediaMode> mms = MediaMode.emptyInstance().getMediaModes(video);

        if (!mms.isEmpty()) {
            final String bestUrl = video.getBestUrl(false);
            final String bestDownloadUrl = video.getBestUrl(true);
            // Only an initial capacity, and the lists grow past it when there are more modes.
            final int count = 3;
            final List<String> items = new ArrayList<String>(count);
            final List<String> urls = new ArrayList<String>(count);
            final StringBuilder b = new StringBuilder(125);

            // Each stays -1 if no mode URL matches, a later match overwrites an earlier one, and
            // one mode can carry both tags.
            int bestStreamIndex = -1;
            int bestDownloadIndex = -1;
            int index = 0;

            for (final MediaMode mm : mms) {
                // One builder is reused for every item, so it must be cleared before each label.
                b.setLength(0);
                // Added even when null so urls stays index-aligned with items and with the
                // dialog's which argument.
                urls.add(mm.url);
                if (mm.url != null && mm.url.equals(bestUrl)) {
                    b.append("#BEST_STREAM");
                    bestStreamIndex = index;
                }
                if (mm.url != null && mm.url.equals(bestDownloadUrl)) {
                    b.append("#BEST_DOWNLOAD");
                    bestDownloadIndex = index;
                }
                b.append(mm.width).append('x').append(mm.height)
                    .append(" ").append(mm.getBitrate()).append("kbps")
                    .append(" ").append(mm.framerateFloat).append("fps")
                    .append(" ").append(mm.url);
                if (mm.getPlaylist() != null) {
                    b.append(" best_bradwidth ").append(mm.getPlaylist().getBandwidth()).append("kbps");
                }
                items.add(b.toString());
                // Logs each mode's full toString next to its list index.
                Logger.getLogger().d("Media mode " + index + ": " + mm);
                index++;
            }

            new AlertDialog.Builder(context)
                .setTitle("Pick your mode")
                .setItems(items.toArray(new CharSequence[mms.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Cancels any current playback before starting the player on the chosen
                        // URL, and the manager may be null, so it is checked.
                        PlayerManagerService manager = Zenveria.getPlayerManager(false);
                        if (manager != null) {
                            manager.cancel();
                        }
                        context.startActivity(PlayerActivity.createIntent(context, video, false, urls.get(which), true, false, false));
                    }
                }).show();

            // The builder is reused for the toast text, and indices are shown 1-based to match the
            // dialog order, so a best stream at index 1 appears as 2.
            b.setLength(0);
            if (bestStreamIndex > -1) {
                b.append("Best Stream URL: ").append(bestStreamIndex + 1).append(" (").append(mms.get(bestStreamIndex)).append(')');
            } else {
                b.append("Could not find best stream media mode, using default");
            }
            if (bestDownloadIndex > -1) {
                b.append("Best Download URL: ").append(bestDownloadIndex + 1).append(" (").append(mms.get(bestDownloadIndex)).append(')');
            } else {
                b.append("Could not find best download media mode, using default");
            }
            final Toast toast = Toast.makeText(context, b.toString(), Toast.LENGTH_LONG);
            toast.show();
        } else {
            // Reached when getMediaModes returns an empty list, and shows the episode URL for
            // checking.
            new AlertDialog.Builder(context)
                .setTitle("No Media Modes")
                .setIcon(R.drawable.icon)
                .setMessage("No media modes for this video. Url=" + video.getUrl())
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        }
    }

    public void debugDocument(final Context context, final Document document) {
        final List<DocumentFormat> list = document.getFormats();

        if (Utils.isNotEmpty(list)) {
            // Marked by reference identity, so only the exact object returned here gets the "* "
            // prefix.
            final DocumentFormat preferredDc = mediaManager.findPreferredFormat(document);
            final CharSequence[] items = new CharSequence[list.size()];
            for (int i = 0; i < items.length; i++) {
                final DocumentFormat df = list.get(i);
                items[i] = df != preferredDc ? String.valueOf(df) : "* " + df;
            }
            new AlertDialog.Builder(context)
                .setTitle("Document formats")
                .setItems(items, null)
                .show();
        } else {
            new AlertDialog.Builder(context)
                .setMessage("No document formats for this document. Url=" + document.getUrl())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        }
    }
}
