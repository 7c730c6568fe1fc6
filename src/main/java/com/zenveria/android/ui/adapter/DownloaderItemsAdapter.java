/*
 * Shows download entries in an expandable list: each string in headers is a group, and its
 * children are the MediaItemData list stored under that header in downloaderData. getChildView
 * inflates or reuses a row, then setupMediaEntryView fills it. It shows either a progress row or a
 * status icon depending on download status, loads the thumbnail through drawableManager and looks
 * up the parent title in the channelNames cache. On a cache miss, a background task reloads every
 * channel name from databaseManager and writes the title back only if the row still shows the same
 * item. dataLock guards downloaderData and channelNamesLock guards channelNames, since both are
 * read or refilled on more than one thread.
 */
package com.zenveria.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.MediaItemData;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.ui.DrawableManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

public class DownloaderItemsAdapter extends BaseExpandableListAdapter {

    private static final Logger L = Logger.getLogger(DownloaderItemsAdapter.class);

    @Inject
    transient IDatabaseManager databaseManager;

    @Inject
    transient DrawableManager drawableManager;

    /**
     * Read-write lock around channelNames: row binding reads it on the UI thread while the
     * background title lookup clears and refills it.
     */
    private final ReentrantReadWriteLock channelNamesLock = new ReentrantReadWriteLock();
    /**
     * Monitor held around reads and refills of downloaderData, so changeDownloaderData and
     * updateDownloadingList do not interleave with count or child lookups.
     */
    private final Object dataLock = new Object();

    /**
     * Pixel size read from the IconSize dimension in the constructor and passed to drawableManager
     * as the thumbnail size.
     */
    private final int thumbSize;

    /**
     * Cache from a parent slug to its display title; it is the map passed to the constructor, and
     * it is fully replaced in place whenever a lookup misses.
     */
    private final Map<String, String> channelNames;

    /**
     * Caches the child views of one mediamanager_row: each getter calls findViewById on first use
     * and returns the stored reference afterwards, so a recycled row searches its tree at most
     * once per view.
     */
    private static class ViewHolder {

        private ProgressBar progressBar;
        private TextView bytes;
        private TextView percent;
        private TextView title;
        private TextView subInfo;
        private ImageView imageView;
        private ImageView status;
        private TextView published;
        private View publishedArea;
        private ImageView docTypeImageView;
        private View downloadingRow;
        private View row;

        public ViewHolder(View view) {
            row = view;
        }

        public ImageView getImageView() {
            if (null == imageView) {
                imageView = (ImageView) row.findViewById(R.id.image);
            }
            return imageView;
        }

        public View getDownloadingRow() {
            if (downloadingRow == null) {
                downloadingRow = row.findViewById(R.id.downloading_row);
            }
            return downloadingRow;
        }

        /**
         * The field is named subInfo but holds the parent title TextView; its tag records which
         * item the row currently shows.
         */
        public TextView getParentTitleView() {
            if (null == subInfo) {
                subInfo = (TextView) row.findViewById(R.id.parent_title_textview);
            }

            return subInfo;
        }

        public TextView getTitle() {
            if (null == title) {
                title = (TextView) row.findViewById(R.id.episodetitle);
            }

            return title;
        }

        public ProgressBar getProgressBar() {
            if (null == progressBar) {
                progressBar = (ProgressBar) row.findViewById(R.id.downloadprogress);
            }

            return progressBar;
        }

        public TextView getBytes() {
            if (null == bytes) {
                bytes = (TextView) row.findViewById(R.id.bytes);
            }

            return bytes;
        }

        public TextView getPercent() {
            if (null == percent) {
                percent = (TextView) row.findViewById(R.id.percent);
            }

            return percent;
        }

        public ImageView getStatus() {
            if (null == status) {
                status = (ImageView) row.findViewById(R.id.status_imageview);
            }

            return status;
        }

        public TextView getPublished() {
            if (null == published) {
                published = (TextView) row.findViewById(R.id.published);
            }

            return published;
        }

        public View getPublishedArea() {
            if (null == publishedArea) {
                publishedArea = row.findViewById(R.id.published_area);
            }

            return publishedArea;
        }

        public ImageView getDocTypeImageView() {
            if (null == docTypeImageView) {
                docTypeImageView = (ImageView) row.findViewById(R.id.doctype_image);
            }

            return docTypeImageView;
        }
    }

    private final LayoutInflater inflater;
    private final Context context;
    private final String[] headers;
    /**
     * Map from header to that group's items; it is the map passed to the constructor and is
     * refilled in place rather than replaced.
     */
    private final Map<String, List<MediaItemData>> downloaderData;

    /**
     * headers fixes the order and number of groups; data must map headers to lists for groups to
     * have children, and must hold a list under headers[0] before updateDownloadingList is called.
     */
    public DownloaderItemsAdapter(Context context,
                                  String[] headers,
                                  Map<String, List<MediaItemData>> data,
                                  Map<String, String> channelNames) {
        Zenveria.getComponent().inject(this);

        this.context = context;
        this.headers = headers;
        downloaderData = data;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        thumbSize = (int) context.getResources().getDimension(R.dimen.IconSize);
        this.channelNames = channelNames;
        Zenveria.getComponent().inject(this);
    }

    /**
     * Replaces the content of the existing map instead of swapping the reference, so other holders
     * of that map see the new data; the method does not notify observers itself.
     */
    public void changeDownloaderData(Map<String, List<MediaItemData>> data) {
        synchronized (dataLock) {
            downloaderData.clear();
            downloaderData.putAll(data);
        }
    }

    /**
     * Returns null when the group has no list or childPosition is past its end, for example
     * position 5 of a 3-item list.
     */
    @Override
    public MediaItemData getChild(int groupPosition, int childPosition) {
        synchronized (dataLock) {
            List<MediaItemData> items = downloaderData.get(headers[groupPosition]);
            if (items != null && items.size() > childPosition) {
                return items.get(childPosition);
            }
        }

        return null;
    }

    /**
     * Ids are plain positions, matching hasStableIds returning false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use of a row: inflate it, attach a ViewHolder as its tag and set the progress
        // range to 0..100 to match the percent computed in setupLoadingEntryView; recycled rows
        // take the holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mediamanager_row, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            ProgressBar progressBar = holder.getProgressBar();
            progressBar.setMax(100);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MediaItemData MediaItem = getChild(groupPosition, childPosition);
        // A null item makes setupMediaEntryView return early, so a recycled row keeps its earlier
        // content.
        setupMediaEntryView(holder, MediaItem);

        return convertView;
    }

    /**
     * Binds one item in this order: published date, progress or status, parent title, title,
     * thumbnail and document-type icon.
     */
    private void setupMediaEntryView(ViewHolder viewHolder, MediaItemData MediaItem) {
        if (MediaItem == null) {
            return;
        }

        setupPublishedView(viewHolder, MediaItem.published());
        setupEntryView(viewHolder, MediaItem);
        setupParentTitleView(viewHolder, MediaItem);

        viewHolder.getTitle().setText(MediaItem.title());

        ImageView imageView = viewHolder.getImageView();

        // The image is requested through drawableManager with the default thumbnail, the item's
        // imageUrl and thumbSize; findViewById yields null when the layout has no image view.
        if (imageView != null) {
            drawableManager.setImageAsync(
                    imageView,
                    DrawableManager.getDefautThumb(),
                    MediaItem.imageUrl(),
                    thumbSize);
        }

        DocumentType docType = MediaItem.getDocType();
        viewHolder.getDocTypeImageView().setImageResource(docType.getItemType()
                                                                 .getListIconResourceId());
    }

    /**
     * Percent is current*100/total in long arithmetic, so 500 of 2000 bytes gives 25. When total
     * is 0 or less, or current has reached total, percent stays 0.
     */
    private void setupLoadingEntryView(ViewHolder viewHolder, MediaItemData MediaItem) {
        long total = MediaItem.getContentLength();
        long current = MediaItem.getDownloadedBytes();

        // Loading rows hide the status icon and show the progress row; setupFinishedEntryView does
        // the reverse.
        viewHolder.getStatus().setVisibility(View.GONE);
        viewHolder.getBytes().setText(Formatter.formatFileSize(context, current));

        int percent = 0;
        if (total > 0 && current < total) {
            percent = (int) (current * 100 / total);
        }

        viewHolder.getProgressBar().setProgress(percent);
        viewHolder.getPercent().setText(String.format("%d%%", percent));
        viewHolder.getDownloadingRow().setVisibility(View.VISIBLE);
    }

    /**
     * Only LOADING shows the progress row; every other status takes the status-icon path.
     */
    private void setupEntryView(ViewHolder viewHolder, MediaItemData MediaItem) {
        MediaEntry.DownloadStatus status = MediaItem.getDownloadStatus();
        if (status == MediaEntry.DownloadStatus.LOADING) {
            setupLoadingEntryView(viewHolder, MediaItem);
        } else {
            setupFinishedEntryView(viewHolder, status);
        }
    }

    /**
     * REQUESTING gets the queued icon; NO_SPACE, UNAUTHENTICATED and FAILED share the failed icon;
     * SUCCEEDED gets downloaded and WAITING_FOR_WIFI gets waiting. Any other status keeps the icon
     * the recycled view already had, though the icon is still made visible.
     */
    private static void setupFinishedEntryView(ViewHolder viewHolder, MediaEntry.DownloadStatus status) {
        viewHolder.getDownloadingRow().setVisibility(View.GONE);
        viewHolder.getStatus().setVisibility(View.VISIBLE);

        switch (status) {
        case REQUESTING:
            viewHolder.getStatus().setImageResource(R.drawable.status_queued);
            break;

        case NO_SPACE:
            // fall through
        case UNAUTHENTICATED:
            // fall through
        case FAILED:
            viewHolder.getStatus().setImageResource(R.drawable.status_failed);
            break;

        case SUCCEEDED:
            viewHolder.getStatus().setImageResource(R.drawable.status_downloaded);
            break;

        case WAITING_FOR_WIFI:
            viewHolder.getStatus().setImageResource(R.drawable.status_waiting_wifi);
            break;

        default:
            break;
        }
    }

    /**
     * Tags the title view with the item first so updateAndSetParentTitle can tell whether the row
     * was rebound, then reads the cache under the read lock and falls back to the database when
     * the title is null or empty.
     */
    private void setupParentTitleView(final ViewHolder viewHolder,
            final MediaItemData MediaItem) {
        viewHolder.getParentTitleView().setTag(MediaItem);
        String parentTitle;
        try {
            channelNamesLock.readLock().lock();
            parentTitle = channelNames.get(MediaItem.getParentSlug());
        } finally {
            channelNamesLock.readLock().unlock();
        }

        if (TextUtils.isEmpty(parentTitle)) {
            updateAndSetParentTitle(viewHolder, MediaItem);
        } else {
            setParentTitle(viewHolder, parentTitle);
        }
    }

    private void setParentTitle(ViewHolder viewHolder, String title) {
        viewHolder.getParentTitleView().setText(title);
    }

    /**
     * Runs on an AsyncTask. It fetches the stored item by id, reloads the whole channel-name map
     * under the write lock, then reads the title for the stored item's parentSlug under the read
     * lock. ItemNotFoundException is logged and yields a null title.
     */
    private void updateAndSetParentTitle(final ViewHolder viewHolder, final MediaItemData MediaItem) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String parentTitle = null;

                try {
                    MediaItem mediaItem = databaseManager.getMediaItemOrThrow(MediaItem.getItemId());

                    Map<String, String> channelNames = databaseManager.getChannelNames();
                    try {
                        channelNamesLock.writeLock().lock();

                        DownloaderItemsAdapter.this.channelNames.clear();
                        DownloaderItemsAdapter.this.channelNames.putAll(channelNames);
                    } finally {
                        channelNamesLock.writeLock().unlock();
                    }

                    try {
                        channelNamesLock.readLock().lock();

                        parentTitle = DownloaderItemsAdapter.this.channelNames.get(mediaItem.parentSlug);
                    } finally {
                        channelNamesLock.readLock().unlock();
                    }
                } catch (ItemNotFoundException e) {
                    L.e(e);
                }

                return parentTitle;
            }

            @Override
            protected void onPostExecute(String parentTitle) {
                // Reference check against the tag set in setupParentTitleView: if the row was
                // rebound to another item meanwhile, the result is dropped so it does not
                // overwrite the newer title. A null title leaves the text empty.
                if (viewHolder.getParentTitleView().getTag() == MediaItem) {
                    setParentTitle(viewHolder, parentTitle);
                }
            }
        }.execute();
    }

    /**
     * Null or empty published text hides the whole published area instead of showing a blank
     * label.
     */
    private static void setupPublishedView(ViewHolder viewHolder, String published) {
        if (!TextUtils.isEmpty(published)) {
            viewHolder.getPublished().setText(published);
            viewHolder.getPublishedArea().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getPublishedArea().setVisibility(View.GONE);
        }
    }

    /**
     * A header with no list in downloaderData reports 0 children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        synchronized (dataLock) {
            List<MediaItemData> items = downloaderData.get(headers[groupPosition]);

            return items == null ? 0 : items.size();
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public String getGroup(int groupPosition) {
        return headers[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return headers.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group row: background color by position, the header text, the child count in parentheses
     * such as "(3)", and "-" or "+" for expanded or collapsed; a given view is reused instead of
     * inflated.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        String headerTitle = getGroup(groupPosition);

        if (view == null) {
            view = inflater.inflate(R.layout.downloader_list_group, null);
        }

        View background = view.findViewById(R.id.downloader_group);
        background.setBackgroundColor(getGroupViewColor(groupPosition));

        TextView lblListHeader = (TextView) view.findViewById(R.id.list_header);
        lblListHeader.setText(headerTitle);

        List<MediaItemData> items;
        // Only the map lookup is locked; size() is read after the lock is released.
        synchronized (dataLock) {
            items = downloaderData.get(headerTitle);
        }

        TextView lblListCount = (TextView) view.findViewById(R.id.list_count);
        lblListCount.setText('(' + String.valueOf(items == null ? 0 : items.size()) + ')');

        TextView lblListExpand = (TextView) view.findViewById(R.id.list_expand);
        lblListExpand.setText(isExpanded ? "-" : "+");

        return view;
    }

    /**
     * Positions 0, 1 and 2 get the loading, finished and failed colors and later groups get white,
     * so colors follow header order, not header text.
     */
    private int getGroupViewColor(int groupPosition) {
        switch (groupPosition) {
        case 0:
            return context.getResources().getColor(R.color.downloader_loading);
        case 1:
            return context.getResources().getColor(R.color.downloader_finished);
        case 2:
            return context.getResources().getColor(R.color.downloader_failed);
        default:
            return Color.WHITE;
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Not empty as soon as any header has a list with at least one item; headers missing from the
     * map count as empty.
     */
    @Override
    public boolean isEmpty() {
        synchronized (dataLock) {
            for (String header : headers) {
                if (downloaderData.containsKey(header) && downloaderData.get(header).size() > 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the live map, not a copy; the lock covers only reading the reference.
     */
    public Map<String, List<MediaItemData>> getDownloaderData() {
        synchronized (dataLock) {
            return downloaderData;
        }
    }

    /**
     * Refills the list under headers[0] in place with items, but only while DownloadService
     * reports it is running; otherwise nothing changes. No observers are notified here.
     */
    public void updateDownloadingList(List<MediaItemData> items) {
        synchronized (dataLock) {
            if (DownloadService.isServiceRunning()) {
                downloaderData.get(headers[0]).clear();
                downloaderData.get(headers[0]).addAll(items);
            }
        }
    }
}
