package com.zenveria.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Tells whether the device is connected to a power source.
 */
public final class PowerConnectionReceiver {

    private PowerConnectionReceiver() {
    }

    /**
     * @return whether the device is plugged to a charger (AC, USB or wireless)
     */
    public static boolean isConnected(Context context) {
        // the battery state is a sticky broadcast: registering without a receiver returns the last one
        final Intent batteryState = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryState == null) {
            return false;
        }
        final int plugged = batteryState.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        return plugged == BatteryManager.BATTERY_PLUGGED_AC
                || plugged == BatteryManager.BATTERY_PLUGGED_USB
                || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }
}
