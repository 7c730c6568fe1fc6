/*
 * Stand-in for com.google.android.exoplayer.extractor.Extractor of ExoPlayer r1.x: reads a media
 * container from an ExtractorInput, one step per read call, and reports what it finds to an ExtractorOutput.
 */
package com.google.android.exoplayer.extractor;

import java.io.IOException;

public interface Extractor {

    /** read went a step further; call it again. */
    int RESULT_CONTINUE = 0;
    /** The input has ended. */
    int RESULT_END_OF_INPUT = -1;

    void init(ExtractorOutput output);

    int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException;
}
