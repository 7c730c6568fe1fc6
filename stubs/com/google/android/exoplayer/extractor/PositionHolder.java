/*
 * Stand-in for com.google.android.exoplayer.extractor.PositionHolder of ExoPlayer r1.x: where an Extractor
 * asks the input to be read from next, when it needs a seek.
 */
package com.google.android.exoplayer.extractor;

public final class PositionHolder {

    /** Byte position in the media. */
    public long position;
}
