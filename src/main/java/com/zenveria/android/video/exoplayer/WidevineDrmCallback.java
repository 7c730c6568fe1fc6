/*
 * Sends a MediaDrm's provisioning and licence requests over the app's OkHttp client and returns
 * the raw response bytes. Provisioning posts an empty JSON body and carries the signed request in
 * the URL query. Licence requests post the key-request bytes to the licence URL of the episode's
 * media mode, or else to the DRM's default URL, with the mode's token as Authorization. Both go
 * through one post helper, which relies on the fields injected in the constructor.
 */
package com.zenveria.android.video.exoplayer;

import android.media.MediaDrm;
import android.text.TextUtils;

import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.pieces.media.BestMediaMode;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.media.MediaMode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.inject.Inject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Carries the Widevine requests of an episode's video to the servers: the device provisioning request to
 * Google's provisioning server, the licence request to the licence server of the episode's media mode (with the
 * media mode's licence token).
 */
public class WidevineDrmCallback implements MediaDrmCallback {

    /** The Widevine DRM scheme. */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static final MediaType JSON = MediaType.parse("application/json");

    @Inject
    transient INetworkManager networkManager;
    @Inject
    transient IZenveria app;

    private final Episode episode;

    public WidevineDrmCallback(final Episode episode) {
        this.episode = episode;
        // Injection fills networkManager and app here, before any request can reach post.
        Zenveria.getComponent().inject(this);
    }

    @Override
    public byte[] executeProvisionRequest(final UUID uuid, final MediaDrm.ProvisionRequest request) throws IOException {
        // The signed request travels as UTF-8 text in the query string after '&signedRequest=', so
        // the body sent is empty.
        final String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData(), StandardCharsets.UTF_8);
        return post(url, new byte[0], JSON, null);
    }

    @Override
    public byte[] executeKeyRequest(final UUID uuid, final MediaDrm.KeyRequest request) throws IOException {
        // The media mode may be null; each lookup below then falls back instead of failing.
        final MediaMode mediaMode = new BestMediaMode().get(episode, null, true);
        String url = mediaMode != null ? mediaMode.getDrmLicenseServerUrl() : null;
        if (TextUtils.isEmpty(url)) {
            url = request.getDefaultUrl();
        }
        // Neither the media mode nor the DRM gave a URL, so nothing can be sent;
        // WidevineKeysFetcher catches this exception and logs it.
        if (TextUtils.isEmpty(url)) {
            throw new IOException("No licence server for " + episode.slug);
        }
        // A null or empty token leaves the Authorization header out in post.
        final String token = mediaMode != null ? mediaMode.getMpdLicenseToken() : null;
        return post(url, request.getData(), OCTET_STREAM, token);
    }

    private byte[] post(final String url, final byte[] data, final MediaType type, final String token) throws IOException {
        final Request.Builder builder = new Request.Builder()
                .url(url)
                .header("User-Agent", PlayerUtil.getUserAgent(app.getContext()))
                .post(RequestBody.create(type, data));
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", token);
        }
        // try-with-resources closes the response, and with it the connection, on success and on
        // failure alike.
        try (Response response = networkManager.getOkHttpClient().newCall(builder.build()).execute()) {
            // Any non-2xx status or missing body becomes an IOException carrying the status code
            // and URL, e.g. 'HTTP 403 from <url>'.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("DRM request failed: HTTP " + response.code() + " from " + url);
            }
            return response.body().bytes();
        }
    }
}
