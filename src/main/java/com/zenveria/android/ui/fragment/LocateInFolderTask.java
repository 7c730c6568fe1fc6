/*
 * Finds, off the main thread, the channel that holds a given media item, then opens that channel
 * with a display path in the fragment's activity. doInBackground looks up the item through the
 * fragment's database manager. It builds the channel id from the item's slugs and user, loads the
 * channel and makes a path string. onPostExecute opens the result only while the activity is still
 * usable.
 */
package com.zenveria.android.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Pair;

import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.utils.ChannelPath;
import com.zenveria.android.utils.MediaUtils;

class LocateInFolderTask extends AsyncTask<Void, Void, Pair<Channel, String>> {
    final MediaDownloaderFragment fragment;
    final ItemId itemId;

    LocateInFolderTask(MediaDownloaderFragment fragment, ItemId itemId) {
        super();
        this.fragment = fragment;
        this.itemId = itemId;
    }

    @Override
    protected Pair<Channel, String> doInBackground(Void... params) {
        return getChannelPath(getMediaItem());
    }

    private MediaItem getMediaItem() {
        MediaItem item = null;
        try {
            item = fragment.databaseManager.getMediaItemOrThrow(itemId);
        } catch (ItemNotFoundException e) {
            MediaDownloaderFragment.L.e(e);
        }
        return item;
    }

    private Pair<Channel, String> getChannelPath(MediaItem item) {
        if (item == null) {
            // A pair of nulls makes onPostExecute return early on its first-element check.
            return new Pair<>(null, null);
        }

        Channel channel = fragment.databaseManager.getChannel(ChannelId.make(item.parentSlug, item.contentSourceSlug, item.getUser()));
        ChannelPath channelPath = new ChannelPath(channel);
        // Path segments are joined with a middle dot.
        channelPath.setDivider('\u00b7');
        return new Pair<>(channel, channelPath.getChannelPath());
    }

    @Override
    protected void onPostExecute(Pair<Channel, String> channelPathPair) {
        Activity activity = fragment.getActivity();
        // The fragment may have been detached or its activity may be closing by the time the
        // background work finishes, so the channel is opened only when the activity still exists
        // and is not finishing.
        if (activity == null || activity.isFinishing() || channelPathPair.first == null) {
            return;
        }

        MediaUtils.openChannel(activity, channelPathPair.first, channelPathPair.second);
    }
}
