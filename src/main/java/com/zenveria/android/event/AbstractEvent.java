/*
 * Base event that reports Log.VERBOSE as its log level unless a subclass overrides it.
 */
package com.zenveria.android.event;

import android.util.Log;

public abstract class AbstractEvent implements IEvent {


    @Override
    public int getLogLevel() {
        return Log.VERBOSE;
    }
}
