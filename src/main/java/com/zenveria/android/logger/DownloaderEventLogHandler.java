/*
 * Turns each downloading event into a log line about the media item, its download state and the
 * current network. The constructor injects the dependencies and registers a receiver for
 * connectivity changes; the receiver only raises hasNetworkStateChanged. writeEvent runs on the
 * shared logging thread. It looks up the media item, builds a DownloaderLogBuilder line, and
 * refreshes the cached network type and name when the flag is set or nothing is cached yet. After
 * storing the line it clears the flag, so later events reuse the cached values until the next
 * connectivity broadcast.
 */
package com.zenveria.android.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.utils.Hasher;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class DownloaderEventLogHandler extends AbstractEventLogHandler<DownloadingEvent> {
    private static final Logger L = Logger.getLogger(DownloaderEventLogHandler.class);
    private static final String UNKNOWN = "UNKNOWN";

    /**
     * The receiver sets it and the logging thread reads and clears it, so an atomic flag carries
     * the change between threads.
     */
    private final AtomicBoolean hasNetworkStateChanged = new AtomicBoolean();
    /**
     * Caches for the network fields; only writeEvent assigns them, from the getters' results.
     */
    private String networkType;
    private String networkName;
    @Inject
    transient IZenveria app;
    @Inject
    transient IDatabaseManager databaseManager;
    @Inject
    transient BaseMediaManager mediaManager;
    BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hasNetworkStateChanged.set(true);
        }
    };

    public DownloaderEventLogHandler() {
        // Injection must come first, because app is used for registration on the next lines.
        Zenveria.getComponent().inject(this);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each handler instance registers its own receiver.
        app.registerReceiver(networkStateReceiver, filter);
    }

    private String getNetworkType() {
        // The cached value is used only if one exists and no connectivity broadcast has arrived
        // since the last event was written.
        if (networkType != null && !hasNetworkStateChanged.get()) {
            return networkType;
        }
        ConnectivityManager cm =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // Joins the type and subtype names, so "MOBILE" and "LTE" give "MOBILE LTE"; an empty
            // subtype gives "WIFI " and trim reduces it to "WIFI".
            return (activeNetwork.getTypeName() + " " + activeNetwork.getSubtypeName()).trim();
        }
        // With no active network the result is UNKNOWN, and writeEvent caches it like any other
        // value.
        return UNKNOWN;
    }

    private String getNetworkName() {
        if (networkName != null && !hasNetworkStateChanged.get()) {
            return networkName;
        }
        ConnectivityManager cm =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // Only Wi-Fi and mobile networks get a name; any other type falls through to UNKNOWN.
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return getWifiNetworkName();
                case ConnectivityManager.TYPE_MOBILE:
                    return getMobileNetworkName();
            }
        }
        return UNKNOWN;
    }

    private String getMobileNetworkName() {
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    private String getWifiNetworkName() {
        WifiManager wifiManager = (WifiManager) app.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // If connection info is absent the name is empty rather than UNKNOWN.
        return wifiInfo != null ? wifiInfo.getSSID() : "";
    }

    @Override
    protected void writeEvent(DownloadingEvent event) {
        MediaEntry mediaEntry = event.getMediaEntry();

        MediaItem mediaItem;
        // Items the media manager cannot find are not logged at all.
        try {
            mediaItem = mediaManager.getMediaItem(mediaEntry.getItemId());
        } catch (ItemNotFoundException e) {
            return;
        }

        StringBuilder status = new StringBuilder(event.getStatus().name());
        // Failed events carry extra detail: entry status FAILED with failure code 7 gives
        // "FAILED[FAILED:7]", while any other entry status S gives "FAILED[S]".
        if (event.getStatus() == DownloadingEvent.Status.FAILED) {
            MediaEntry.DownloadStatus mediaEntryDownloadStatus = mediaEntry.getDownloadStatus();
            status.append('[').append(mediaEntryDownloadStatus.toString());

            if (mediaEntryDownloadStatus == MediaEntry.DownloadStatus.FAILED) {
                status.append(':').append(mediaEntry.getFailureCode());
            }

            status.append(']');
        }

        // The chained assignments store the fresh or cached network values back into the caches
        // while the line is built.
        InfoLogBuilder logBuilder = new DownloaderLogBuilder()
                .addTime()
                .addRecord("title", mediaItem.getTitle())
                .addRecord("event", status.toString())
                .addRecord("user", mediaItem.getUser())
                .addRecord("slug", mediaItem.slug)
                .addRecord("connectionType", networkType = getNetworkType())
                .addRecord("networkName", networkName = getNetworkName())
                .addRecord("fileSize", String.valueOf(mediaEntry.getContentLength()))
                .addRecord("bytesDownloaded", String.valueOf(mediaEntry.getBytesDownloaded()))
                .addRecord("initiatedBy", !event.isStartedByUser() ? "downloader" : "user")
                .addMediaDescriptor(mediaItem.getDocType().name(),
                        Hasher.getHashFromString(mediaEntry.slug),
                        mediaEntry.getStoreType().name(),
                        mediaItem.getUrl());

        // build() runs twice and returns the same text both times, since nothing is appended
        // between the calls.
        L.d(logBuilder.build());
        databaseManager.insertLoggerMessage(logBuilder.build());

        // Cleared only after the caches were refreshed above, so the next event reuses them until
        // another broadcast sets the flag.
        hasNetworkStateChanged.set(false);
    }
}
