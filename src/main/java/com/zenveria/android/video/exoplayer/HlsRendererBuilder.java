/*
 * Builds the video and audio renderers of an HLS stream on a background thread, so that reading
 * the playlist does not block the caller. The thread resolves the playlist Uri to play, then hands
 * the player both renderers built on that same Uri, or reports the failure. The volatile building
 * field names the one current build. cancel clears it and interrupts the thread. A build whose
 * thread is no longer current drops its result and its errors without a word.
 */
package com.zenveria.android.video.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.zenveria.android.downloader.HlsParser;

import java.io.InputStream;
import java.net.URI;

/**
 * Renderers for an HLS stream: the playlist is fetched first; of a master playlist the variant of the highest
 * bandwidth is played.
 */
public class HlsRendererBuilder implements VideoPlayer.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private final String url;

    /**
     * Compared with Thread.currentThread() to tell the current build from a cancelled or replaced
     * one; it is volatile so the worker sees the write made by cancel.
     */
    private volatile Thread building;

    public HlsRendererBuilder(final Context context, final String userAgent, final String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(final VideoPlayer player) {
        final Thread thread = new Thread(() -> {
            try {
                final Uri playlistUri = Uri.parse(resolvePlaylist());
                // Checked after reading the playlist, the slow step, so a build cancelled in the
                // meantime never reaches the player.
                if (Thread.currentThread() != building) {
                    return;
                }
                final TrackRenderer[] renderers = new TrackRenderer[VideoPlayer.RENDERER_COUNT];
                renderers[VideoPlayer.TYPE_VIDEO] = new MediaCodecVideoTrackRenderer(context, playlistUri, userAgent,
                        player.getMainHandler(), player);
                renderers[VideoPlayer.TYPE_AUDIO] = new MediaCodecAudioTrackRenderer(context, playlistUri, userAgent);
                player.onRenderers(renderers);
            } catch (final Exception e) {
                // A failure of a cancelled or replaced build is not reported.
                if (Thread.currentThread() == building) {
                    player.onRenderersError(e);
                }
            }
        }, "HlsRendererBuilder");
        // Set before start, so the new thread's first check already finds itself current.
        building = thread;
        thread.start();
    }

    @Override
    public void cancel() {
        final Thread thread = building;
        building = null;
        if (thread != null) {
            // The interrupt is only a signal; the cleared field is what makes a late result be
            // ignored.
            thread.interrupt();
        }
    }

    /**
     * The URL of the media playlist to play: the best variant of a master playlist, else the playlist itself.
     */
    private String resolvePlaylist() throws Exception {
        final HlsParser parser = new HlsParser();
        try (InputStream stream = PlayerUtil.openStream(url, userAgent)) {
            parser.parse(stream);
        }
        final HlsParser.PlaylistBlock best = parser.getBestPlaylist();
        // With no best variant, the given URL itself is played.
        if (best == null) {
            return url;
        }
        // Variant URLs may be relative: against "/a/master.m3u8", "hi/index.m3u8" resolves to
        // "/a/hi/index.m3u8"; trim removes whitespace that URI parsing would reject.
        return URI.create(url).resolve(best.getPlaylistUrl().trim()).toString();
    }
}
