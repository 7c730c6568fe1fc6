/*
 * Stand-in for com.google.android.exoplayer.audio.AudioCapabilitiesReceiver of ExoPlayer r1.x: while
 * registered, listens for HDMI audio being plugged or unplugged (AudioManager.ACTION_HDMI_AUDIO_PLUG)
 * and tells its listener when the audio capabilities change.
 */
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class AudioCapabilitiesReceiver {

    /** Told of new audio capabilities. */
    public interface Listener {

        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (isInitialStickyBroadcast()) {
                return;
            }
            final AudioCapabilities capabilities = AudioCapabilities.fromHdmiIntent(intent);
            if (!capabilities.equals(audioCapabilities)) {
                audioCapabilities = capabilities;
                listener.onAudioCapabilitiesChanged(capabilities);
            }
        }
    };

    private AudioCapabilities audioCapabilities;

    public AudioCapabilitiesReceiver(final Context context, final Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Starts listening; returns the capabilities now (from the sticky HDMI broadcast, if any). */
    public AudioCapabilities register() {
        final Intent sticky = context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        audioCapabilities = AudioCapabilities.fromHdmiIntent(sticky);
        return audioCapabilities;
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
