/*
 * Immutable event carrying a channel id and the ChannelSyncManager result for that channel, with a
 * toString that prints both for logging.
 */
package com.zenveria.android.event;

import com.zenveria.android.manager.ChannelSyncManager;
import com.zenveria.android.model.ChannelId;

public class ChannelSyncResultEvent extends AbstractEvent {

    /**
     * getLogLevel returns this instead of the inherited Log.VERBOSE, the same override that
     * DownloadingEvent uses.
     */
    private final static int LOG_LEVEL = 0;

    private final ChannelId channelId;
    private final ChannelSyncManager.ChannelSyncResult result;

    public ChannelSyncResultEvent(ChannelId channelId, ChannelSyncManager.ChannelSyncResult result) {
        this.channelId = channelId;
        this.result = result;
    }

    public ChannelId getChannelId() {
        return channelId;
    }

    public ChannelSyncManager.ChannelSyncResult getSyncResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ChannelSyncResultEvent[" +
                "channelId=" + channelId +
                ",result=" + result +
                ']';
    }

    @Override
    public int getLogLevel() {
        return LOG_LEVEL;
    }
}
