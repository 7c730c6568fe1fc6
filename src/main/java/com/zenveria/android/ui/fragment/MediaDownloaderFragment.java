/*
 * Lists downloads in an expandable list with one group per header string: downloading, downloaded
 * and failed. reload() reads the queue from DownloadService and the finished entries from the
 * database on a background task, then swaps the adapter's data and expands every group. Bus events
 * choose how much to refresh: DOWNLOADING events only refresh progress, and all other events
 * trigger a full reload. Context-menu actions stop or erase a download through
 * Zenveria.executeAsync and then queue a reload with reloadLater(). Every asynchronous callback
 * checks listView, which is null once the view is destroyed.
 */
package com.zenveria.android.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.enums.DirectoryType;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.MediaItemData;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.adapter.DownloaderItemsAdapter;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The downloads, in three groups: downloading (the download queue), downloaded and failed.
 * A tap opens the item; the context menu locates it in its folder, stops or erases its download.
 */
public class MediaDownloaderFragment extends ZenveriaFragment {

    /**
     * Not used in the code shown here.
     */
    static final Logger L = Logger.getLogger(MediaDownloaderFragment.class);

    /**
     * Index of the downloading header in headers. It decides both the context menu choice (stop or
     * erase) and which map entry updateProgress() looks for.
     */
    private static final int GROUP_DOWNLOADING = 0;

    /**
     * Menu item ids. All three are added in group 0, and onContextItemSelected() tells them apart
     * with the switch.
     */
    private static final int MENU_LOCATE_IN_FOLDER = 1;
    private static final int MENU_STOP_DOWNLOAD = 2;
    private static final int MENU_ERASE_DOWNLOAD = 3;

    @Inject
    transient BaseMediaManager mediaManager;

    @Inject
    transient DrawableManager drawableManager;

    @Inject
    transient IDatabaseManager databaseManager;

    private ExpandableListView listView;
    private DownloaderItemsAdapter adapter;
    private String[] headers;
    /**
     * Running full load. A new reload() cancels it first, so only the most recent load can update
     * the adapter.
     */
    private AsyncTask<Void, Void, Map<String, List<MediaItemData>>> loadingTask;
    /**
     * Running progress refresh. While it is unfinished, updateProgress() starts no other refresh.
     */
    private AsyncTask<Void, Void, List<MediaItemData>> progressTask;

    public MediaDownloaderFragment() {
        super(true);
        Zenveria.getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_downloader_fragment, container, false);

        // The header strings also serve as keys of the adapter's data map, so the order here must
        // match the group indexes, with GROUP_DOWNLOADING at 0.
        headers = new String[]{
                getString(R.string.downloader_group_downloading),
                getString(R.string.downloader_group_downloaded),
                getString(R.string.downloader_group_failed)};
        // Starts with empty maps; the list shows its empty view until the first reload() fills it
        // in onResume().
        adapter = new DownloaderItemsAdapter(getActivity(), headers,
                new HashMap<String, List<MediaItemData>>(), new HashMap<String, String>());

        listView = view.findViewById(R.id.downloader_list);
        listView.setEmptyView(view.findViewById(R.id.downloader_empty));
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returns false when there is no item or no activity, so the click is left to the
                // list's default handling.
                MediaItemData item = adapter.getChild(groupPosition, childPosition);
                FragmentActivity activity = getActivity();
                if (item == null || activity == null) {
                    return false;
                }
                mediaManager.openMediaItem(activity, item.getItemId(), DirectoryType.DOWNLOADER, null);
                return true;
            }
        });
        // Long-pressing a row calls onCreateContextMenu() with an ExpandableListContextMenuInfo
        // for that row.
        registerForContextMenu(listView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up downloads that changed while the screen was hidden.
        reload();
    }

    @Override
    public void onDestroyView() {
        // cancel(true) keeps onPostExecute() from running for these tasks. Clearing listView
        // afterwards makes every later event and posted reload stop at its null check.
        if (loadingTask != null) {
            loadingTask.cancel(true);
        }
        if (progressTask != null) {
            progressTask.cancel(true);
        }
        listView = null;
        super.onDestroyView();
    }

    /**
     * Reads the download queue and the finished downloads again.
     */
    private void reload() {
        // Cancelling the previous load means an older, slower result cannot overwrite a newer one.
        if (loadingTask != null) {
            loadingTask.cancel(true);
        }
        // Captures the header array for the background thread, where the map is built with these
        // strings as keys.
        final String[] groups = headers;
        loadingTask = new AsyncTask<Void, Void, Map<String, List<MediaItemData>>>() {
            @Override
            protected Map<String, List<MediaItemData>> doInBackground(Void... params) {
                List<MediaItemData> downloading = DownloadService.getDownloaderData();
                return MediaItemData.getDownloaderData(databaseManager.getFinishedDownloaderEntries(), groups, downloading);
            }

            @Override
            protected void onPostExecute(Map<String, List<MediaItemData>> data) {
                // A task cancelled after its background work finished, or a destroyed view, leaves
                // the adapter untouched.
                if (isCancelled() || listView == null) {
                    return;
                }
                adapter.changeDownloaderData(data);
                adapter.notifyDataSetChanged();
                // Expands every group each time, so groups the user collapsed open again after
                // each reload.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
            }
        }.execute();
    }

    /**
     * Reloads on the UI thread, if the list is still shown.
     */
    private void reloadLater() {
        // The view is read into a local variable because the field may be cleared before post() is
        // called.
        final View view = listView;
        if (view != null) {
            // post() runs reload() on the UI thread's queue, which is where the AsyncTask is
            // created and started. This lets the runnables passed to Zenveria.executeAsync request
            // a reload.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // The view may have been destroyed between posting and running, so the check
                    // is made again here.
                    if (listView != null) {
                        reload();
                    }
                }
            });
        }
    }

    /**
     * Updates the progress of the items being downloaded.
     */
    private void updateProgress() {
        // Progress events arriving while a refresh is pending or running are dropped rather than
        // queued. The next event after it finishes starts a fresh read.
        if (progressTask != null && progressTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        progressTask = new AsyncTask<Void, Void, List<MediaItemData>>() {
            @Override
            protected List<MediaItemData> doInBackground(Void... params) {
                return DownloadService.getDownloaderData();
            }

            @Override
            protected void onPostExecute(List<MediaItemData> downloading) {
                // Until a reload has put a downloading list in the map, there is nothing to
                // update, so progress is skipped.
                if (isCancelled() || listView == null || adapter.getDownloaderData().get(headers[GROUP_DOWNLOADING]) == null) {
                    return;
                }
                adapter.updateDownloadingList(downloading);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Subscribe
    public void onDownloadingEvent(DownloadingEvent event) {
        if (listView == null) {
            return;
        }
        // DOWNLOADING events only change progress values and refresh the queue alone. Any other
        // status can move an item between groups, so the full lists are read again.
        if (event.getStatus() == DownloadingEvent.Status.DOWNLOADING) {
            updateProgress();
        } else {
            reload();
        }
    }

    /** Downloads were erased (erase all, finished, failed): the list is read again. */
    @Subscribe
    public void onClearDownloaderEvent(ClearDownloaderEvent event) {
        if (listView != null) {
            reload();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Long-pressing a group header gives no item, so no menu is shown.
        MediaItemData item = getContextItem(menuInfo);
        if (item == null) {
            return;
        }
        menu.setHeaderTitle(item.title());
        menu.add(0, MENU_LOCATE_IN_FOLDER, 0, R.string.downloader_locate_in_folder);
        // Example: a long press on child 2 of group 0 shows "locate" and "stop". The same press in
        // group 1 or 2 shows "locate" and "erase".
        if (getGroup(menuInfo) == GROUP_DOWNLOADING) {
            menu.add(0, MENU_STOP_DOWNLOAD, 0, R.string.esa_stop_download);
        } else {
            menu.add(0, MENU_ERASE_DOWNLOAD, 0, R.string.esa_erase_downloaded);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item is looked up again from the menu info, so it reflects the adapter's data at the
        // time of selection.
        MediaItemData item = getContextItem(menuItem.getMenuInfo());
        if (item == null) {
            return super.onContextItemSelected(menuItem);
        }
        // Only the id is captured, so the runnables below do not depend on the row still being in
        // the list.
        final ItemId itemId = item.getItemId();
        switch (menuItem.getItemId()) {
            case MENU_LOCATE_IN_FOLDER:
                new LocateInFolderTask(this, itemId).execute();
                return true;
            case MENU_STOP_DOWNLOAD:
                Zenveria.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        // Removes the item from the queue with the CANCELLED status. reloadLater()
                        // then moves the item out of the downloading group on screen.
                        DownloadService.removeDownloaderItem(itemId, MediaEntry.DownloadStatus.CANCELLED);
                        reloadLater();
                    }
                });
                return true;
            case MENU_ERASE_DOWNLOAD:
                Zenveria.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        // If no media entry is found, nothing is erased, but the list is still
                        // reloaded.
                        MediaEntry mediaEntry = mediaManager.getMediaEntry(itemId);
                        if (mediaEntry != null) {
                            mediaEntry.removeFromDownloaderAndErase();
                        }
                        reloadLater();
                    }
                });
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    /**
     * Returns -1 for menu info from other views. Since -1 never equals GROUP_DOWNLOADING, such
     * rows would get the erase entry.
     */
    private int getGroup(ContextMenu.ContextMenuInfo menuInfo) {
        if (!(menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo)) {
            return -1;
        }
        long position = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition;
        return ExpandableListView.getPackedPositionGroup(position);
    }

    /**
     * Returns the child row under the long press, or null for other menu info, group headers or
     * before the adapter exists.
     */
    private MediaItemData getContextItem(ContextMenu.ContextMenuInfo menuInfo) {
        if (!(menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo) || adapter == null) {
            return null;
        }
        long position = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition;
        // The packed position holds the row type, group and child index. Only child rows hold
        // download items.
        if (ExpandableListView.getPackedPositionType(position) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            return null;
        }
        return adapter.getChild(ExpandableListView.getPackedPositionGroup(position),
                ExpandableListView.getPackedPositionChild(position));
    }
}
