package com.zenveria.android.video;

/**
 * A video screen driven from outside its own controls: the media button (headset, remote) toggles play/pause,
 * and playback can be ended.
 */
public interface VideoControllerListener {

    /**
     * The media button was pressed: pause when playing, play otherwise.
     */
    void onMediaButtonPlayPause();

    /**
     * Ends the playback and closes the video screen.
     */
    void finishPlayback();
}
