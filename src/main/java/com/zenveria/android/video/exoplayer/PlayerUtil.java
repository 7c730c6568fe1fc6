package com.zenveria.android.video.exoplayer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Helpers shared by the video player and the downloader.
 */
public final class PlayerUtil {

    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private PlayerUtil() {
    }

    /**
     * The User-Agent sent with media requests: the application's name and version, the Android version and the
     * player library, e.g. "Zenveria/5.2 (Linux;Android 10) ExoPlayerLib/1.5".
     */
    public static String getUserAgent(final Context context) {
        String versionName;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        final CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/1.5";
    }

    /**
     * Keeps the cookies the media servers set (e.g. for signed streams) for the requests that follow.
     */
    public static void setDefaultCookieManager() {
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
    }

    /**
     * Opens the media (manifest, playlist, segment) at the URL for reading, sending the User-Agent.
     */
    static InputStream openStream(final String url, final String userAgent) throws IOException {
        final URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (connection instanceof HttpURLConnection) {
            final int code = ((HttpURLConnection) connection).getResponseCode();
            if (code < 200 || code >= 300) {
                ((HttpURLConnection) connection).disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
        }
        return connection.getInputStream();
    }
}
