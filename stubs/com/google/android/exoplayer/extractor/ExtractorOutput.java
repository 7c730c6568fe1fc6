/*
 * Stand-in for com.google.android.exoplayer.extractor.ExtractorOutput of ExoPlayer r1.x: receives what an
 * Extractor finds in the media.
 */
package com.google.android.exoplayer.extractor;

import com.google.android.exoplayer.drm.DrmInitData;

public interface ExtractorOutput {

    /** The DRM initialization data (PSSH boxes) of the media. */
    void drmInitData(DrmInitData drmInitData);

    /** Every track of the media has been announced. */
    void endTracks();
}
