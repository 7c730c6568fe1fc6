package com.zenveria.android.video.exoplayer;

import android.content.Context;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.util.Base64;

import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;
import com.google.android.exoplayer.extractor.ExtractorOutput;
import com.google.android.exoplayer.extractor.PositionHolder;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.pieces.media.Episode;

import org.apache.commons.io.FileUtils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import javax.inject.Inject;

/**
 * Fetches the Widevine licence of a downloaded DASH video for playing it offline: reads the DRM initialization
 * data from the video's media, asks the licence server for offline keys and keeps the key set id in
 * {@code <episode slug>keylic.txt} of the content directory, where the player finds it.
 */
public class WidevineKeysFetcher {

    private static final Logger L = Logger.getLogger(WidevineKeysFetcher.class);

    private static final String KEY_FILE_SUFFIX = "keylic.txt";

    @Inject
    transient IZenveria app;

    private final Episode episode;

    public WidevineKeysFetcher(final Episode episode) {
        this.episode = episode;
        Zenveria.getComponent().inject(this);
    }

    /**
     * Fetches and keeps the offline keys of the media at location; media without Widevine data needs none.
     * Failures are logged: the video then plays only while its licence can be had online.
     *
     * @param extractor reads the container of the media (its initialization data)
     */
    public void fetchKeys(final Context context, final String userAgent, final String location, final Extractor extractor) {
        MediaDrm mediaDrm = null;
        byte[] sessionId = null;
        try {
            final DrmInitData.SchemeInitData initData = readWidevineInitData(userAgent, location, extractor);
            if (initData == null) {
                L.d("No Widevine data in %s", location);
                return;
            }
            final WidevineDrmCallback callback = new WidevineDrmCallback(episode);
            mediaDrm = new MediaDrm(WidevineDrmCallback.WIDEVINE_UUID);
            sessionId = openSession(mediaDrm, callback);
            final MediaDrm.KeyRequest request = mediaDrm.getKeyRequest(sessionId, initData.data, initData.mimeType,
                    MediaDrm.KEY_TYPE_OFFLINE, null);
            final byte[] keySetId = mediaDrm.provideKeyResponse(sessionId,
                    callback.executeKeyRequest(WidevineDrmCallback.WIDEVINE_UUID, request));
            FileUtils.writeStringToFile(getKeyFile(), Base64.encodeToString(keySetId, Base64.NO_WRAP),
                    Charset.defaultCharset());
            L.d("Offline keys of %s kept", episode.slug);
        } catch (final Exception e) {
            L.w("Offline keys of %s not fetched", e, episode.slug);
        } finally {
            if (mediaDrm != null) {
                if (sessionId != null) {
                    mediaDrm.closeSession(sessionId);
                }
                mediaDrm.release();
            }
        }
    }

    private File getKeyFile() {
        return new File(app.getContentInternalDirectory(), episode.slug + KEY_FILE_SUFFIX);
    }

    /**
     * Opens a session of the DRM, provisioning the device first if it needs it.
     */
    static byte[] openSession(final MediaDrm mediaDrm, final WidevineDrmCallback callback) throws Exception {
        try {
            return mediaDrm.openSession();
        } catch (final NotProvisionedException e) {
            final MediaDrm.ProvisionRequest request = mediaDrm.getProvisionRequest();
            mediaDrm.provideProvisionResponse(callback.executeProvisionRequest(WidevineDrmCallback.WIDEVINE_UUID, request));
            return mediaDrm.openSession();
        }
    }

    /**
     * The Widevine initialization data of the media at url, read with the extractor up to the end of its tracks;
     * null if the media has none.
     */
    static DrmInitData.SchemeInitData readWidevineInitData(final String userAgent, final String url,
                                                          final Extractor extractor) throws IOException, InterruptedException {
        final InitDataOutput output = new InitDataOutput();
        extractor.init(output);
        try (InputStream stream = PlayerUtil.openStream(url, userAgent)) {
            final StreamExtractorInput input = new StreamExtractorInput(stream);
            final PositionHolder positionHolder = new PositionHolder();
            while (!output.tracksEnded) {
                if (extractor.read(input, positionHolder) == Extractor.RESULT_END_OF_INPUT) {
                    break;
                }
            }
        }
        return output.drmInitData != null ? output.drmInitData.get(WidevineDrmCallback.WIDEVINE_UUID) : null;
    }

    /**
     * Keeps the DRM initialization data the extractor finds.
     */
    private static final class InitDataOutput implements ExtractorOutput {
        DrmInitData drmInitData;
        boolean tracksEnded;

        @Override
        public void drmInitData(final DrmInitData drmInitData) {
            this.drmInitData = drmInitData;
        }

        @Override
        public void endTracks() {
            tracksEnded = true;
        }
    }

    /**
     * The bytes of a stream, read in order.
     */
    private static final class StreamExtractorInput implements ExtractorInput {
        private final InputStream stream;
        private long position;

        StreamExtractorInput(final InputStream stream) {
            this.stream = stream;
        }

        @Override
        public boolean readFully(final byte[] target, final int offset, final int length, final boolean allowEndOfInput)
                throws IOException, InterruptedException {
            int read = 0;
            while (read < length) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                final int count = stream.read(target, offset + read, length - read);
                if (count < 0) {
                    if (read == 0 && allowEndOfInput) {
                        return false;
                    }
                    throw new EOFException();
                }
                read += count;
                position += count;
            }
            return true;
        }

        @Override
        public void skipFully(final int length) throws IOException, InterruptedException {
            final byte[] scratch = new byte[Math.min(length, 64 * 1024)];
            int skipped = 0;
            while (skipped < length) {
                final int step = Math.min(scratch.length, length - skipped);
                readFully(scratch, 0, step, false);
                skipped += step;
            }
        }

        @Override
        public long getPosition() {
            return position;
        }
    }
}
