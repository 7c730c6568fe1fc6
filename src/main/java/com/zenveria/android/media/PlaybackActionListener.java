/*
 * Callbacks to start playback of an episode, optionally at a progress, and to report that playback
 * finished.
 */
package com.zenveria.android.media;

import com.zenveria.android.pieces.media.Episode;

public interface PlaybackActionListener {
	void playSelected();
	void play(Episode episode);
	void play(Episode episode, long progress);
	void playbackFinished();
}
