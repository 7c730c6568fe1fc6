/*
 * Lists a mix of channel and media entries, choosing a view binder for each by its data class. The
 * binders are installed later through the two setup methods, and setData swaps the backing list
 * without notifying, so callers such as the search filter call notifyDataSetChanged afterwards. A
 * download state change for a media entry can be pushed into its matching row, which refreshes the
 * list only when the state differs.
 */
package com.zenveria.android.ui.adapter;

import android.view.LayoutInflater;

import com.zenveria.android.MetricsProvider;
import com.zenveria.android.enums.BrowseModel;
import com.zenveria.android.enums.DownloadState;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.ui.activity.ChannelSettingsProvider;
import com.zenveria.android.ui.binder.ChannelItemBinder;
import com.zenveria.android.ui.binder.MediaItemBinder;
import com.zenveria.android.ui.binder.ViewBinder;
import com.zenveria.android.ui.binder.data.ChannelBinderData;
import com.zenveria.android.ui.binder.data.ContentData;
import com.zenveria.android.ui.binder.data.MediaItemBinderData;
import com.zenveria.android.utils.MediaUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

/**
 * Adapter of channels and media items.
 *
 */
public class ZenveriaItemsAdapter extends BindingAdapter<ContentData> {

    /**
     * Types of adapter items.
     *
     */
    protected static enum ItemType {
        /**
         * Ordinals double as view type numbers: CHANNEL is 0 and MEDIA is 1.
         */
        CHANNEL,
        MEDIA
    }

    /**
     * One binder per item type; both keys exist from construction on.
     */
    private final EnumMap<ItemType, ViewBinder<? extends ContentData>> itemBinders;
    private List<? extends ContentData> data = Collections.emptyList();

    public ZenveriaItemsAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
        itemBinders = new EnumMap<ItemType, ViewBinder<? extends ContentData>>(ItemType.class);

        // Both keys are put with null so the map's size, and thus getViewTypeCount, is already 2
        // before any binder is set.
        itemBinders.put(ItemType.MEDIA, null);
        itemBinders.put(ItemType.CHANNEL, null);
    }

    /**
     * Configure media items binder.
     *
     * @param model Browsing model (selected content profile)
     * @param channelSettingsProvider Channel settings provider
     */
    public void setupMediaItemBinder(BrowseModel model, MetricsProvider metricsProvider,
                                     DeviceSettings deviceSettings,
                                     ChannelSettingsProvider channelSettingsProvider) {
        MediaItemBinder mediaItemBinder = MediaItemBinder.newInstance(model, metricsProvider,
                deviceSettings, channelSettingsProvider);
        // Replaces any earlier media binder.
        itemBinders.put(ItemType.MEDIA, mediaItemBinder);
    }

    /**
     * Configure channel items binder.
     *
     * @param model Browsing model (selected content profile)
     * @param favoriteChannels Collection of favorite channel ids of user
     */
    public void setupChannelItemBinder(BrowseModel model, MetricsProvider metricsProvider,
                                       DeviceSettings deviceSettings,
                                       Collection<ChannelId> favoriteChannels) {
        ChannelItemBinder channelItemBinder = ChannelItemBinder.newInstance(model, metricsProvider,
                deviceSettings, favoriteChannels);
        itemBinders.put(ItemType.CHANNEL, channelItemBinder);
    }

    /**
     * Show data items.
     *
     * @param data Data to show
     */
    public void setData(List<? extends ContentData> data) {
        // Null becomes an empty list, so getCount and the loop in updateDownloadStatusIfNecessary
        // never see null. The list is stored as given, not copied, and observers are not notified
        // here.
        if (data == null) {
            this.data = Collections.emptyList();
        } else {
            this.data = data;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ContentData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(getItem(position)).ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return itemBinders.size();
    }

    public static ItemType getItemType(ContentData data) {
        // Any data that isn't ChannelBinderData counts as media.
        if (data instanceof ChannelBinderData) {
            return ItemType.CHANNEL;
        }
        return ItemType.MEDIA;
    }

    @Override
    public ViewBinder<? extends ContentData> getViewBinder(int position, ContentData data) {
        // Returns null for a type whose setup method hasn't been called yet.
        return itemBinders.get(getItemType(data));
    }

    public List<? extends ContentData> getData() {
        // Returns the stored list itself: the caller's list from setData or the shared empty list.
        return data;
    }

    /**
     * Update list item with download status of media entry if necessary.
     *
     * @param mediaEntry Updated media entry.
     */
    public void updateDownloadStatusIfNecessary(MediaEntry mediaEntry) {
        // Stops at the first row that is media data with the same item id; rows of other classes
        // with that id are passed over. Observers are notified only when the derived state
        // differs, so repeated updates with an unchanged state redraw nothing.
        for (ContentData data : this.data) {
            if (mediaEntry.getItemId().equals(data.getItemId())
                    && (data instanceof MediaItemBinderData)) {
                MediaItemBinderData mediaData = (MediaItemBinderData) data;
                DownloadState newState = MediaUtils.getDownloadState(mediaEntry);
                if (mediaData.getDownloadState() != newState) {
                    mediaData.setDownloadState(newState);
                    notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
