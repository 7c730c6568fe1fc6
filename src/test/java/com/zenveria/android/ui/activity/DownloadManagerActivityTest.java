package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.squareup.otto.Subscribe;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.MediaEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandinServer;

/** From the start: downloads into the media store, the downloads screen, auto-downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest extends WithStandinServer {

    @Test
    public void downloadGoesEncryptedIntoTheStoreAndTheDownloadsScreenListsAndErasesThem() throws Exception {
        Activity root = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        Activity media = AppDriver.open(root, "Audio and video");
        AbsListView channel = ((ChannelActivity) media).browsingFragment.getScrollableView();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.rowOf(channel, "Tone") != null, 20000));
        AppDriver.rowOf(channel, "Tone").performLongClick();
        AppDriver.tap(media, "Download");

        shadowOf(media).clickMenuItem(32); // Downloads
        Activity downloads = AppDriver.waitFor(DownloadManagerActivity.class, 10000);
        // Tone as asked, the image auto-downloaded (PreloadThread) as the device settings the content source gives ask
        assertTrue(AppDriver.texts(downloads).toString(), AppDriver.waitUntil(() -> AppDriver.showsText(downloads, "Downloaded")
                && AppDriver.showsText(downloads, "Tone") && AppDriver.showsText(downloads, "Test card")
                && downloaded(ItemId.make("ep-audio", "standin-source", "bob")), 20000));

        // The raw file is fetched straight from the server to serve as the reference bytes.
        byte[] served = read(new java.net.URL(AppDriver.server.getBaseUrl() + "/files/tone.m4a").openStream());
        com.zenveria.android.store.MediaStore store = ((com.zenveria.android.Zenveria) downloads.getApplication())
                .getMediaStore(com.zenveria.android.enums.MediaStoreType.SECURE_STORE);
        ItemId tone = ItemId.make("ep-audio", "standin-source", "bob");
        java.io.File stored = ((com.zenveria.android.store.ReliableMediaStore) store).getMediaFile(tone, null, false);
        // The stored copy may be longer than the served file but never shorter.
        assertTrue(stored.length() >= served.length);
        // The first served.length bytes on disk must differ from the served bytes, so the stored
        // file is not the plain file.
        assertFalse(Arrays.equals(served, Arrays.copyOf(read(new java.io.FileInputStream(stored)), served.length)));
        // Reading through the store's item from offset 0 must give back exactly the served bytes.
        assertArrayEquals(served, read(store.getMediaStoreItem(tone).openContentInputStream(0)));

        ExpandableListView list = downloads.findViewById(R.id.downloader_list);
        AppDriver.rowOf(list, "Tone").performLongClick();
        AppDriver.tap(downloads, "Erase download");
        // Only Tone disappears while Test card stays, so the erase removed a single row.
        assertTrue(AppDriver.waitUntil(() -> !AppDriver.showsText(downloads, "Tone") && AppDriver.showsText(downloads, "Test card"), 10000));
        // The erase also removes the file from disk, not just the row.
        assertFalse(stored.exists());

        shadowOf(downloads).clickMenuItem(11); // Erase all
        AppDriver.tap(downloads, "Erase all downloads");
        assertTrue(AppDriver.texts(downloads).toString(),
                AppDriver.waitUntil(() -> AppDriver.showsText(downloads, "Nothing is downloaded yet."), 10000));

        // no room left on the device: the download stops for want of space, not as failed
        List<DownloadingEvent.Status> statuses = new CopyOnWriteArrayList<>();
        ((com.zenveria.android.Zenveria) downloads.getApplication()).registerEventListener(new Object() {
            @Subscribe
            public void onDownloadingEvent(DownloadingEvent event) {
                // Only Tone's events are kept, so events for other items do not mix into the
                // sequence.
                if (tone.equals(event.getMediaEntry().getItemId())) {
                    statuses.add(event.getStatus());
                }
            }
        });
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 2000, 2000); // 8 MB free
        AppDriver.back();
        AppDriver.rowOf(channel, "Tone").performLongClick();
        AppDriver.tap(media, "Download");
        // Besides NO_SPACE, a CONNECTING must follow the first NO_SPACE. For [CONNECTING,
        // NO_SPACE, CONNECTING], lastIndexOf gives 2 and indexOf gives 1, so the check holds.
        assertTrue(statuses.toString(), AppDriver.waitUntil(() -> statuses.contains(DownloadingEvent.Status.NO_SPACE)
                && statuses.lastIndexOf(DownloadingEvent.Status.CONNECTING) > statuses.indexOf(DownloadingEvent.Status.NO_SPACE), 20000));
        assertFalse(statuses.toString(), statuses.contains(DownloadingEvent.Status.FAILED));

        // items of older downloads, kept in the legacy store, each have their own file
        com.zenveria.android.store.MediaStore legacy = ((com.zenveria.android.Zenveria) downloads.getApplication())
                .getMediaStore(com.zenveria.android.enums.MediaStoreType.LEGACY_STORE);
        // Two different items must map to two different files in the legacy store.
        assertFalse(legacy.getMediaFile(tone, null, false).equals(
                legacy.getMediaFile(ItemId.make("ep-video", "standin-source", "bob"), null, false)));
    }

    @Test
    public void theDownloadsScreenShowsTheProgressAndPausesAndResumesTheDownloads() throws Exception {
        Activity media = AppDriver.open(AppDriver.signIn("STANDIN", "bob", "bob-pass"), "Audio and video");
        AbsListView channel = ((ChannelActivity) media).browsingFragment.getScrollableView();
        ItemId tone = ItemId.make("ep-audio", "standin-source", "bob");
        ItemId pattern = ItemId.make("ep-video", "standin-source", "bob");
        // Waiting for the auto-downloads to finish means only the two downloads queued below are
        // still in progress afterwards.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.rowOf(channel, "Test pattern") != null
                && downloaded(ItemId.make("doc-image2", "standin-source", "bob")), 20000)); // the auto-downloads are done
        Activity downloads;
        ExpandableListView list;
        // a slow network: the stand-in holds back the files it serves while the user queues two downloads and pauses
        synchronized (AppDriver.field(StandinServer.class, "fileCache").get(AppDriver.server)) {
            AppDriver.rowOf(channel, "Tone").performLongClick();
            AppDriver.tap(media, "Download");
            AppDriver.rowOf(channel, "Test pattern").performLongClick();
            AppDriver.tap(media, "Download");
            shadowOf(media).clickMenuItem(32); // Downloads
            downloads = AppDriver.waitFor(DownloadManagerActivity.class, 10000);
            list = downloads.findViewById(R.id.downloader_list);
            // Tone must show 0%, since no bytes can arrive while the lock is held.
            assertTrue(AppDriver.texts(downloads).toString(), AppDriver.waitUntil(() -> AppDriver.rowOf(list, "Tone") != null
                    && AppDriver.withText(AppDriver.rowOf(list, "Tone"), "0%") != null
                    && AppDriver.rowOf(list, "Test pattern") != null, 10000));
            shadowOf(downloads).clickMenuItem(9001); // Pause downloads
            // Settling lets the pause take effect before the lock is released.
            AppDriver.settle();
        }
        // the download under way ends, the next waits
        assertTrue(AppDriver.waitUntil(() -> downloaded(tone), 20000));
        // Test pattern must still not be downloaded after 3 seconds, because the pause holds it
        // back.
        assertFalse(AppDriver.waitUntil(() -> downloaded(pattern), 3000));
        // The paused download stays listed on the screen.
        assertTrue(AppDriver.texts(downloads).toString(), AppDriver.showsText(downloads, "Test pattern"));

        shadowOf(downloads).clickMenuItem(9002); // Resume downloads
        assertTrue(AppDriver.waitUntil(() -> downloaded(pattern), 20000));
    }

    @Test
    public void anImageOpenedOfflineShowsItsDownloadWhileTheUserWaitsThenOpensBackOnline() {
        Activity images = AppDriver.open(AppDriver.open(AppDriver.signIn("STANDIN", "bob", "bob-pass"), "Documents"), "Images");
        ItemId testCard = ItemId.make("doc-image", "standin-source", "bob");
        assertTrue(AppDriver.waitUntil(() -> downloaded(testCard), 20000)); // auto-downloaded at the sign-in
        // the channel's list is made again when the content source's folder view (for phones, the list) applies
        assertTrue(AppDriver.waitUntil(() -> AppDriver.rowOf(((ChannelActivity) images).browsingFragment.getScrollableView(),
                "Test card") != null, 10000));
        AbsListView channel = ((ChannelActivity) images).browsingFragment.getScrollableView();
        AppDriver.rowOf(channel, "Test card").performLongClick();
        AppDriver.tap(images, "Erase downloaded");
        assertTrue(AppDriver.waitUntil(() -> !downloaded(testCard), 10000));

        // The dialog count is noted so that only dialogs shown after opening the viewer are
        // examined.
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        AppDriver.network(false); // opened offline: the download waits for the network
        Activity viewer = AppDriver.open(images, "Test card");
        assertTrue(viewer instanceof ImageViewActivity);
        // The download must not finish within 2 seconds while offline.
        assertFalse(AppDriver.waitUntil(() -> downloaded(testCard), 2000));
        AppDriver.network(true);
        // the wait shows the download's progress, then the viewer shows the downloaded image
        assertTrue(AppDriver.waitUntil(() -> {
            Fragment shown = ((ImageViewActivity) viewer).getSupportFragmentManager().findFragmentById(R.id.image_container);
            Drawable image = shown == null || shown.getView() == null ? null : ((ImageView) shown.getView()).getDrawable();
            // The condition holds only once the fragment's ImageView has a drawable of 320 by 180.
            return image != null && image.getIntrinsicWidth() == 320 && image.getIntrinsicHeight() == 180;
        }, 20000));
        ProgressDialog wait = null;
        // Among the new dialogs, the loop keeps the last ProgressDialog, or null if none was
        // shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(dialogsBefore, ShadowDialog.getShownDialogs().size())) {
            wait = dialog instanceof ProgressDialog ? (ProgressDialog) dialog : wait;
        }
        // The wait dialog must have appeared and been dismissed by the time the image shows.
        assertTrue(wait != null && !wait.isShowing());
        // The message may be either text, depending on whether the dialog was last updated while
        // waiting for the network or while downloading.
        assertTrue(String.valueOf(shadowOf(wait).getMessage()),
                Arrays.asList("Waiting…", "Downloading…").contains(String.valueOf(shadowOf(wait).getMessage())));
    }

    /**
     * An item with no entry in the episode media counts as not downloaded.
     */
    private static boolean downloaded(ItemId item) {
        MediaEntry entry = BaseMediaManager.getEpisodeMedia().get(item);
        return entry != null && entry.isDownloaded();
    }

    private static byte[] read(java.io.InputStream in) throws java.io.IOException {
        // Try-with-resources closes the given stream after all its bytes are read.
        try (java.io.InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
