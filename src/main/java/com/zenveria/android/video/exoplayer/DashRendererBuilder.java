package com.zenveria.android.video.exoplayer;

import android.content.Context;
import android.media.MediaDrm;
import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;
import com.zenveria.android.downloader.MpdParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

/**
 * Renderers for a DASH stream: the manifest is fetched and read for the media of the video and audio, and a
 * Widevine protected stream gets its licence first, from the keys kept for offline playback when there are some,
 * else from the licence server. Without a licence the stream is not played.
 */
public class DashRendererBuilder implements VideoPlayer.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final String url;
    private final WidevineDrmCallback drmCallback;
    private final String offlineKeySetId;

    private volatile Thread building;
    private MediaDrm mediaDrm;
    private byte[] sessionId;

    /**
     * @param offlineKeySetId the key set id kept by {@link WidevineKeysFetcher} (Base64), or null to ask the
     *                        licence server
     */
    public DashRendererBuilder(final Context context, final String userAgent, final String url,
                               final WidevineDrmCallback drmCallback, final String offlineKeySetId) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.drmCallback = drmCallback;
        this.offlineKeySetId = offlineKeySetId;
    }

    @Override
    public void buildRenderers(final VideoPlayer player) {
        final Thread thread = new Thread(() -> build(player), "DashRendererBuilder");
        building = thread;
        thread.start();
    }

    private void build(final VideoPlayer player) {
        final Uri videoUri;
        final Uri audioUri;
        try {
            final MpdParser parser = new MpdParser();
            try (InputStream stream = PlayerUtil.openStream(url, userAgent)) {
                parser.parse(stream);
            }
            final List<String> mediaUrls = parser.getBaseUrls();
            if (mediaUrls.isEmpty()) {
                throw new IOException("No media in the DASH manifest " + url);
            }
            final URI manifestUri = URI.create(url);
            final String videoUrl = manifestUri.resolve(mediaUrls.get(0).trim()).toString();
            // A manifest of one file per representation lists the video first and the audio last; the segments
            // of a VOD manifest are read from its first (initialization) segment.
            final String audioUrl = parser.isVOD()
                    ? videoUrl : manifestUri.resolve(mediaUrls.get(mediaUrls.size() - 1).trim()).toString();
            videoUri = Uri.parse(videoUrl);
            audioUri = Uri.parse(audioUrl);

            final DrmInitData.SchemeInitData initData =
                    WidevineKeysFetcher.readWidevineInitData(userAgent, videoUrl, new FragmentedMp4Extractor());
            if (initData != null) {
                try {
                    openDrmSession(initData);
                } catch (final Exception e) {
                    if (Thread.currentThread() == building) {
                        player.onDrmSessionManagerError(e);
                    }
                    throw e;
                }
                player.onDrmKeysLoaded();
            }
        } catch (final Exception e) {
            if (Thread.currentThread() == building) {
                player.onRenderersError(e);
            }
            return;
        }
        if (Thread.currentThread() != building) {
            return;
        }
        final TrackRenderer[] renderers = new TrackRenderer[VideoPlayer.RENDERER_COUNT];
        renderers[VideoPlayer.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(context, videoUri, userAgent,
                player.getMainHandler(), player);
        renderers[VideoPlayer.TYPE_AUDIO] = new MediaCodecAudioTrackRenderer(context, audioUri, userAgent);
        player.onRenderers(renderers);
    }

    /**
     * Loads the licence keys of the stream into a session of the Widevine DRM.
     */
    private synchronized void openDrmSession(final DrmInitData.SchemeInitData initData) throws Exception {
        releaseDrmSession();
        if (Thread.currentThread() != building) {
            throw new InterruptedException("Cancelled");
        }
        mediaDrm = new MediaDrm(WidevineDrmCallback.WIDEVINE_UUID);
        sessionId = WidevineKeysFetcher.openSession(mediaDrm, drmCallback);
        if (offlineKeySetId != null) {
            mediaDrm.restoreKeys(sessionId, Base64.decode(offlineKeySetId.trim(), Base64.DEFAULT));
        } else {
            final MediaDrm.KeyRequest request = mediaDrm.getKeyRequest(sessionId, initData.data, initData.mimeType,
                    MediaDrm.KEY_TYPE_STREAMING, null);
            mediaDrm.provideKeyResponse(sessionId,
                    drmCallback.executeKeyRequest(WidevineDrmCallback.WIDEVINE_UUID, request));
        }
    }

    private synchronized void releaseDrmSession() {
        if (mediaDrm != null) {
            if (sessionId != null) {
                mediaDrm.closeSession(sessionId);
            }
            mediaDrm.release();
        }
        mediaDrm = null;
        sessionId = null;
    }

    @Override
    public void cancel() {
        final Thread thread = building;
        building = null;
        if (thread != null) {
            thread.interrupt();
        }
        releaseDrmSession();
    }
}
