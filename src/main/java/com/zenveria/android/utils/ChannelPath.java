/*
 * Builds a path string of channel titles, root first, joined by a divider. It gets there by
 * walking up parent nodes in the channel tree models that the injected ChannelsManager supplies.
 * The path is built lazily on the first getChannelPath call and then cached, and a null channel
 * gives an empty string.
 */
package com.zenveria.android.utils;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.Channel;

import javax.inject.Inject;

public class ChannelPath {

    private final Channel channel;
    /**
     * Null until the path is first built, then the cached result, so a later setDivider has no
     * effect until createChannelPath runs again.
     */
    private String channelPath;
    private char divider = '/';

    @Inject transient IZenveria app;
    @Inject transient ChannelsManager channelsManager;

    public ChannelPath(final ItemId channelId) {
        // Injection must come first because the next line already uses channelsManager.
        Zenveria.getComponent().inject(this);
        channel = channelsManager.getChannel(channelId);
    }

    public ChannelPath(final Channel channel) {
        Zenveria.getComponent().inject(this);
        this.channel = channel;
    }

    public void setDivider(final char divider) {
        this.divider = divider;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getChannelPath() {
        if (channelPath == null) {
            createChannelPath();
        }
        return channelPath;
    }

    public void createChannelPath() {
        if (channel == null) {
            channelPath = "";
        } else {
            final StringBuilder  str = new StringBuilder();
            channelPath = createChannelPath(channel, str);
        }
    }

    /**
     * Prepends the title, adding the divider only if the builder already holds text, then recurses
     * into the parent's channel. For Jazz under Music under a root node with no channel, the
     * result is Music/Jazz.
     */
    private String createChannelPath(final Channel channel, final StringBuilder str) {
        if (str.length() != 0) {
            str.insert(0, divider);
        }
        str.insert(0, channel.getTitle());

        ChannelsTreeModel channelsTreeModel = channelsManager.getChannelsTreeModel(channel.getChannelId().getContextId());
        if (channelsTreeModel == null) {
            return str.toString();
        }

        ChannelsTreeModel.ChannelNode channelNode = channelsTreeModel.findChannelNode(channel.slug);
        if (channelNode == null) {
            // The loaded tree model is tried only when the current model exists but lacks the
            // node, and any missing model, node or parent ends the walk.
            ChannelsTreeModel channelsTreeModelSource = channelsManager.getChannelsTreeModelLoaded(channel.getChannelId().getContextId());
            if (channelsTreeModelSource == null) {
                return str.toString();
            }

            channelNode = channelsTreeModelSource.findChannelNode(channel.slug);
            if (channelNode == null) {
                return str.toString();
            }
        }

        final ChannelsTreeModel.ChannelNode parentChannelNode = channelNode.getParentNode();
        if (parentChannelNode == null || parentChannelNode.getChannelElement() == null) {
            return str.toString();
        }
        return createChannelPath(parentChannelNode.getChannelElement(), str);
    }
}
