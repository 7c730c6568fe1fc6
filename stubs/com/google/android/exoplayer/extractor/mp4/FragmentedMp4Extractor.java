/*
 * Stand-in for com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor of ExoPlayer r1.x.
 * Reads the top-level boxes of a (fragmented) MP4 stream and reports the DRM initialization data: each
 * PSSH box inside 'moov', by its DRM system id, to ExtractorOutput.drmInitData, then endTracks. It
 * extracts no samples: the other boxes (moof, mdat, ...) are skipped.
 */
package com.google.android.exoplayer.extractor.mp4;

import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;
import com.google.android.exoplayer.extractor.ExtractorOutput;
import com.google.android.exoplayer.extractor.PositionHolder;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

public final class FragmentedMp4Extractor implements Extractor {

    private static final int TYPE_MOOV = 0x6d6f6f76; // "moov"
    private static final int TYPE_PSSH = 0x70737368; // "pssh"
    private static final String MIME_TYPE_MP4 = "video/mp4";
    /** The largest moov box read into memory. */
    private static final int MAX_MOOV_SIZE = 16 * 1024 * 1024;

    private final byte[] header = new byte[16];
    private ExtractorOutput output;

    public FragmentedMp4Extractor() {
    }

    @Override
    public void init(final ExtractorOutput output) {
        this.output = output;
    }

    @Override
    public int read(final ExtractorInput input, final PositionHolder seekPosition)
            throws IOException, InterruptedException {
        if (!input.readFully(header, 0, 8, true)) {
            return RESULT_END_OF_INPUT;
        }
        final ByteBuffer buffer = ByteBuffer.wrap(header);
        long size = buffer.getInt(0) & 0xffffffffL;
        final int type = buffer.getInt(4);
        int headerSize = 8;
        if (size == 1) {
            input.readFully(header, 8, 8, false);
            size = buffer.getLong(8);
            headerSize = 16;
        } else if (size == 0) {
            // The box runs to the end of the input: nothing after it.
            return RESULT_END_OF_INPUT;
        }
        if (size < headerSize) {
            throw new IOException("Bad MP4 box size " + size);
        }
        long payloadSize = size - headerSize;
        if (type == TYPE_MOOV) {
            if (payloadSize > MAX_MOOV_SIZE) {
                throw new IOException("MP4 moov box too large: " + payloadSize);
            }
            final byte[] moov = new byte[(int) payloadSize];
            input.readFully(moov, 0, moov.length, false);
            final DrmInitData.Mapped drmInitData = readPsshBoxes(moov);
            if (output != null) {
                if (!drmInitData.isEmpty()) {
                    output.drmInitData(drmInitData);
                }
                output.endTracks();
            }
        } else {
            while (payloadSize > 0) {
                final int step = (int) Math.min(payloadSize, Integer.MAX_VALUE);
                input.skipFully(step);
                payloadSize -= step;
            }
        }
        return RESULT_CONTINUE;
    }

    /** The PSSH boxes among the children of a moov box (given without its header). */
    private static DrmInitData.Mapped readPsshBoxes(final byte[] moov) throws EOFException {
        final DrmInitData.Mapped drmInitData = new DrmInitData.Mapped();
        final ByteBuffer buffer = ByteBuffer.wrap(moov);
        int offset = 0;
        while (offset + 8 <= moov.length) {
            final long size = buffer.getInt(offset) & 0xffffffffL;
            final int type = buffer.getInt(offset + 4);
            if (size < 8 || offset + size > moov.length) {
                throw new EOFException("Truncated box in MP4 moov");
            }
            // pssh: header (8), version and flags (4), system id (16), ...
            if (type == TYPE_PSSH && size >= 28) {
                final UUID systemId = new UUID(buffer.getLong(offset + 12), buffer.getLong(offset + 20));
                final byte[] box = Arrays.copyOfRange(moov, offset, offset + (int) size);
                drmInitData.put(systemId, new DrmInitData.SchemeInitData(MIME_TYPE_MP4, box));
            }
            offset += (int) size;
        }
        return drmInitData;
    }
}
