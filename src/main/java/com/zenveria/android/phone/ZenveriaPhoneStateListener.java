package com.zenveria.android.phone;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenveria.android.Zenveria;
import com.zenveria.android.media.PlayerManagerService;

/**
 * A PhoneStateListener implementation used to handle Telephony events such as
 * an incoming call and pause/resume the playback upon them.
 */
public class ZenveriaPhoneStateListener extends PhoneStateListener {

    /**
     * A flag that determines whether to resume playback on a CALL_STATE_IDLE telephony event.
     *  This flag is set to true on a CALL_STATE_RINGING or CALL_STATE_OFFHOOK event, if there was an active playback at the time.
     */
    private boolean wasPlaying = false;

    public ZenveriaPhoneStateListener() {
        super();
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
            {
                // Playback resumes only if this listener paused it, so playback the user paused
                // stays paused. If the player manager is not ready at idle, wasPlaying stays true
                // and a later idle event resumes playback.
                if(wasPlaying && Zenveria.isPlayerManagerInitialized()) {
                    Zenveria.getPlayerManager().resume();
                    wasPlaying = false;
                }
            }
            break;

            case TelephonyManager.CALL_STATE_RINGING:
            // After RINGING the player is already paused, so the OFFHOOK that follows leaves
            // wasPlaying true rather than clearing it.
            case TelephonyManager.CALL_STATE_OFFHOOK:
            {
                if(Zenveria.isPlayerManagerInitialized()) {
                    PlayerManagerService pms = Zenveria.getPlayerManager();
                    if (pms.isPlayerPlaying()) {
                        pms.pause();
                        wasPlaying = true;
                    }
                }
            }
            break;
        }
    }
}
