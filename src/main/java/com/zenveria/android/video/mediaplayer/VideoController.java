package com.zenveria.android.video.mediaplayer;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The controls of the MediaPlayer video screen: the same controls as the ExoPlayer screen's, driving a
 * {@link VideoView2}.
 */
public class VideoController extends com.zenveria.android.video.exoplayer.VideoController {

    public VideoController(final Context context, final ViewGroup holder) {
        super(context, holder);
    }
}
