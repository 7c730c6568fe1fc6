/*
 * Common event contract: each event exposes an integer log level.
 */
package com.zenveria.android.event;

public interface IEvent {

    int getLogLevel();
}
