/*
 * Keeps the last connectivity status seen and acts only when it changes. Each connectivity
 * broadcast is reduced to offline, online on Wi-Fi or Ethernet, or online on mobile. A change is
 * posted to the app, and unless the new status is offline, updateDownloader is called as well.
 */
package com.zenveria.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.event.StatusEvent;

import javax.inject.Inject;

/**
 * Receives the connectivity changes of the device and posts them as {@link StatusEvent}s; back online, it restarts the
 * download queue.
 */
public class NetworkConnectionReceiver extends BroadcastReceiver {

    @Inject
    transient IZenveria app;

    /**
     * Null until the first broadcast, and getStatus never returns null, so the first broadcast
     * always posts an event. The value lives only as long as this receiver instance.
     */
    private StatusEvent.Status lastStatus;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // Injection happens lazily, on the first connectivity broadcast.
        if (app == null) {
            Zenveria.getComponent().inject(this);
        }

        final StatusEvent.Status status = getStatus(context);
        if (status != lastStatus) {
            lastStatus = status;
            app.postEvent(new StatusEvent(status));
            // A move between the two online states, such as Wi-Fi to mobile, also calls
            // updateDownloader, not just a return from offline.
            if (status != StatusEvent.Status.OFFLINE) {
                app.updateDownloader(); // the downloads queued while offline start
            }
        }
    }

    private static StatusEvent.Status getStatus(Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return StatusEvent.Status.OFFLINE;
        }
        // Any connected type other than Wi-Fi or Ethernet counts as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET
                ? StatusEvent.Status.ONLINE_WIFI
                : StatusEvent.Status.ONLINE_MOBILE;
    }
}
