/*
 * Listens for channel tree node updates. When the updated node is the stored node, or a direct
 * child of it, it calls findReversedBackPathToAncestorChannel on that node with the given id.
 */
package com.zenveria.android.ui.listener;

import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ChannelsTreeModel.ChannelNode;

public class ChannelTreeFilterListener implements ChannelsTreeModel.ChannelsTreeListener {

	private ChannelId channelId;
	private ChannelNode channelNode;

	@Override
	public void onChannelNodeUpdated(ChannelId channelId, ChannelNode channelNode) {
		if (this.channelNode != null) {
			// Both the updated node itself and its parent are compared with the stored node.
			if (this.channelNode.equals(channelNode) || this.channelNode.equals(channelNode.getParentNode())) {
				channelNode.findReversedBackPathToAncestorChannel(channelId);
			}
		}
	}

}
