/*
 * Turns media button broadcasts into player commands. onReceive passes the first key down of a
 * press to handleKey, and it consumes an ordered broadcast unless handleKey declined the key.
 * handleKey drives the video controller when one was given. Otherwise it drives the player manager
 * service, which must have an episode loaded, or every key is declined.
 */
package com.zenveria.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zenveria.android.Zenveria;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.video.VideoControllerListener;

/**
 * Handles the media buttons (headset, remote controls): either for a video screen, or, without one,
 * for the audio played by the {@link PlayerManagerService}.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    /**
     * Null when the receiver is built with the no-argument constructor, in which case handleKey
     * drives the player manager instead.
     */
    private final VideoControllerListener videoController;

    /**
     * Controls the audio player service.
     */
    public MediaButtonIntentReceiver() {
        this(null);
    }

    /**
     * Controls the given video screen.
     */
    public MediaButtonIntentReceiver(VideoControllerListener videoController) {
        this.videoController = videoController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        // Only a first key down is handled. A key up or an auto-repeat skips handleKey, yet it
        // still reaches the abort below whatever its key code is.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            if (!handleKey(event.getKeyCode())) {
                return;
            }
        }
        if (isOrderedBroadcast()) {
            // the key is ours: lower priority receivers must not act on it too
            abortBroadcast();
        }
    }

    private boolean handleKey(int keyCode) {
        if (videoController != null) {
            // The headset key and all three play and pause keys call the same toggle on the
            // controller, while stop ends the playback. Any other key is declined.
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    videoController.onMediaButtonPlayPause();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    videoController.finishPlayback();
                    return true;
                default:
                    return false;
            }
        }

        // With no player manager, or no episode loaded, the key is declined, so the broadcast is
        // passed on to other receivers.
        final PlayerManagerService playerManager = Zenveria.getPlayerManager(false);
        if (playerManager == null || !playerManager.isEpisodeLoaded()) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (playerManager.isPlayerPlaying()) {
                    playerManager.pause();
                } else {
                    playerManager.resume();
                }
                return true;
            // Play and pause work one way only. A play while playing, or a pause while paused,
            // changes nothing but still counts as handled, unlike the toggle of the play/pause and
            // headset keys.
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (!playerManager.isPlayerPlaying()) {
                    playerManager.resume();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (playerManager.isPlayerPlaying()) {
                    playerManager.pause();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                playerManager.stop();
                return true;
            default:
                return false;
        }
    }
}
