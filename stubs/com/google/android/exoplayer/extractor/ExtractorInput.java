/*
 * Stand-in for com.google.android.exoplayer.extractor.ExtractorInput of ExoPlayer r1.x: the bytes of the
 * media, read in order, that an Extractor reads.
 */
package com.google.android.exoplayer.extractor;

import java.io.IOException;

public interface ExtractorInput {

    /**
     * Reads exactly length bytes into target.
     *
     * @return false if the input ended before any byte was read and allowEndOfInput is true
     * @throws java.io.EOFException if the input ends part way, or at once when allowEndOfInput is false
     */
    boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException;

    /** Skips exactly length bytes. */
    void skipFully(int length) throws IOException, InterruptedException;

    /** Number of bytes read or skipped so far from the start of the media. */
    long getPosition();
}
