package com.zenveria.android.phone;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;

import javax.inject.Inject;

/**
 * A Singleton class used to register the {@link ZenveriaPhoneStateListener} class.
 * Registration happens at most once per instance.
 */
public class PhoneStateListenerRegistrator {

    @Inject transient IZenveria app;

    private static PhoneStateListenerRegistrator instance;

    private boolean isRegistered = false;
    private TelephonyManager telephonyManager;

    public static PhoneStateListenerRegistrator getInstance(){
        if(instance == null) {
            instance = new PhoneStateListenerRegistrator();
        }
        return instance;
    }

    private PhoneStateListenerRegistrator(){
        // Injection runs in the constructor, so the Zenveria component must be available before
        // the first getInstance() call.
        Zenveria.getComponent().inject(this);
    }

    /**
     * Use this if initializing from outside the Zenveria SDK.
     *
     * @param telephonyManager Android's TelephonyManager to handle the PhoneStateListener onCallStateChanged callback.
     */
    public void setTelephonyManager(TelephonyManager telephonyManager){
        // Only takes effect if called before register(). Once registration is done, the manager is
        // no longer used.
        this.telephonyManager = telephonyManager;
    }

    /**
     * Registers the listener for call state changes, if not already registered.
     * If the listener is invoked and the player is currently playing, it will be paused
     * and resumed when the call is disconnected.
     * If the player is not currently playing, nothing will happen.
     */
    public void register() {
        if(isRegistered) {
            return;
        }
        if(telephonyManager == null) {
            // When no manager was supplied, the system telephony service is obtained through the
            // injected app.
            telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        }
        // The isRegistered guard keeps this to a single listen() call, so one call event never
        // pauses or resumes playback twice.
        telephonyManager.listen(new ZenveriaPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        isRegistered = true;
    }

    public boolean isRegistered() {
        return isRegistered;
    }
}
