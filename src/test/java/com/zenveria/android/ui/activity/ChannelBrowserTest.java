/*
 * Drives the channel browser of the signed-in app against the server. It covers view mode chosen
 * in the settings, pull-to-refresh syncing, the media-type filter, a rule-based channel, search,
 * and the screen of notification subscriptions. Each test signs in afresh through AppDriver, then
 * checks both what is shown and the requests the server recorded. Of the two helpers, typingPauses
 * lets the search's delay pass on the main looper, and post sends form data to the server's API as
 * another client would.
 */
package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.widget.GridView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** From the start: the channel browser after sign-in, its channels, modes, refresh and filter. */
@RunWith(RobolectricTestRunner.class)
public class ChannelBrowserTest extends WithStandinServer {

    @Test
    public void channelOpensItsChildrenInThePhoneDefaultListThenInGridChosenInSettingsFromTheDrawer() {
        Activity root = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        // Waits for both a file and a sub-channel, so the Documents channel has finished listing
        // before the view type is read.
        ChannelActivity documents = (ChannelActivity) AppDriver.open(root, "Documents");
        assertTrue(AppDriver.texts(documents).toString(), AppDriver.waitUntil(() -> AppDriver.shown(documents,
                "Product sheet") != null && AppDriver.shown(documents, "Images") != null, 20000));
        // the content source's default view for phones (androidPhoneDefaultView) is the list
        assertTrue(documents.browsingFragment.getScrollableView() instanceof ListView);
        AppDriver.back();

        DrawerLayout drawer = root.findViewById(R.id.channel_drawer_layout);
        // Passing false opens the drawer without animation, so Settings is tappable at once.
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.tap(root, "Settings");
        // The settings screen is waited for by the framework's PreferenceActivity base type.
        PreferenceActivity settings = AppDriver.waitFor(PreferenceActivity.class, 10000);
        AppDriver.tap(settings, "Show folders as");
        AppDriver.tap(settings, "Grid");
        AppDriver.back();

        // After going back, the grid must show up in the root activity's own browsing fragment,
        // with its Documents entry shown again.
        assertTrue(AppDriver.waitUntil(() -> ((ChannelActivity) root).browsingFragment.getScrollableView()
                instanceof GridView && AppDriver.shown(root, "Documents") != null, 10000));
    }

    @Test
    public void pullToRefreshRunsDeltaSyncAndShowsSyncProgress() {
        ChannelActivity root = (ChannelActivity) AppDriver.signIn("STANDIN", "bob", "bob-pass");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.shown(root, "Web and interactive") != null, 20000));
        // the delta syncs of the sign-in are done once one sent back the revision the first one read
        assertTrue(AppDriver.waitUntil(() -> AppDriver.server.requests("Zenveria.Content.Updates").stream()
                .anyMatch(sent -> "1".equals(sent.get("revisionId"))), 20000));
        // This count is taken after the sign-in syncs have settled. The wait below treats any
        // higher count as the refresh's request.
        int updates = AppDriver.server.requests("Zenveria.Content.Updates").size();

        // The refresh is triggered by calling the activity's listener directly, not by a swipe
        // gesture. The swipe container must still be enabled for pull-to-refresh.
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipe_container);
        assertTrue(swipe.isEnabled());
        ((SwipeRefreshLayout.OnRefreshListener) root).onRefresh();

        // the server's revision is the one synced: nothing to fetch again
        assertTrue(AppDriver.waitUntil(() -> AppDriver.server.requests("Zenveria.Content.Updates").size() > updates,
                20000));
        List<Map<String, String>> sent = AppDriver.server.requests("Zenveria.Content.Updates");
        // The refresh's request carries revision 1, the revision the sign-in syncs already
        // reached.
        assertEquals("1", sent.get(sent.size() - 1).get("revisionId"));
        // The progress the test waits for is lastSyncExtra in updaterPreferences reaching 1.
        assertTrue(AppDriver.waitUntil(() -> root.getSharedPreferences("updaterPreferences", 0)
                .getFloat("lastSyncExtra", 0f) == 1f, 20000));
    }

    @Test
    public void filterHidesTheUncheckedMediaType() {
        Activity root = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        Activity media = AppDriver.open(root, "Audio and video");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.shown(media, "Test pattern") != null, 20000));

        // clickMenuItem calls the activity's handler for that menu id without opening the options
        // menu.
        shadowOf(media).clickMenuItem(31); // Filters
        AppDriver.settle();
        // The filter dialog is the latest one shown. Tapping Video unchecks that type before the
        // positive button applies it.
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.tap(media, "Video");
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppDriver.texts(media).toString(),
                AppDriver.waitUntil(() -> AppDriver.shown(media, "Test pattern") == null, 5000));
        // Only the video is hidden: Tone stays, and the footer counts the one filtered item.
        assertTrue(AppDriver.shown(media, "Tone") != null);
        assertTrue(AppDriver.texts(media).toString(), AppDriver.showsText(media, "1 item has been filtered out"));
    }

    @Test
    public void smartChannelListsTheItemsItsRuleSelects() {
        Activity media = AppDriver.open(AppDriver.signIn("STANDIN", "bob", "bob-pass"), "Audio and video");
        // The Picks channel is opened from inside Audio and video. Its rule must select Product
        // sheet, which the first test shows under Documents, and Tone, while leaving out Test
        // pattern and Sales slides.
        Activity picks = AppDriver.open(media, "Picks");
        assertTrue(AppDriver.texts(picks).toString(),
                AppDriver.waitUntil(() -> AppDriver.shown(picks, "Product sheet") != null
                        && AppDriver.shown(picks, "Tone") != null, 20000));
        assertTrue(AppDriver.shown(picks, "Test pattern") == null && AppDriver.shown(picks, "Sales slides") == null);
    }

    @Test
    public void searchListsMatchingFoldersAndItemsOrNothingFound() {
        // the search looks in what the sync stored: the user looks into a channel first
        Activity media = AppDriver.open(AppDriver.signIn("STANDIN", "bob", "bob-pass"), "Audio and video");
        // The search looks only at stored content, so the test waits until the channel shows Tone
        // before searching.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.shown(media, "Tone") != null, 20000));
        shadowOf(media).clickMenuItem(30); // Search
        Activity search = AppDriver.waitFor(SearchMediaActivity.class, 10000);

        AppDriver.type(search, R.id.search_media_query, "audio");
        // Each query change is followed by a one-second pause, so the delayed search runs before
        // the assertions poll.
        typingPauses();
        // The plain term must match one item, Tone, and must also show the Audio and video folder.
        assertTrue(AppDriver.texts(search).toString(), AppDriver.waitUntil(() -> AppDriver.showsText(search, "Items (1)")
                && AppDriver.showsText(search, "Tone") && AppDriver.showsText(search, "Audio and video"), 10000));
        // a rule of the local (smart) search filters
        AppDriver.type(search, R.id.search_media_query, "keywords CONTAINS \"pdf\"");
        typingPauses();
        assertTrue(AppDriver.texts(search).toString(), AppDriver.waitUntil(() -> AppDriver.showsText(search, "Product sheet")
                && AppDriver.showsText(search, "Items (1)") && !AppDriver.showsText(search, "Tone"), 10000));
        // A term that nothing matches gives the empty-result message.
        AppDriver.type(search, R.id.search_media_query, "zzqq");
        typingPauses();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(search, "Nothing was found."), 10000));
    }

    @Test
    public void notificationSettingsListTheUsersChannelNotificationsAndRemoveThem() throws Exception {
        Activity root = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.shown(root, "Audio and video") != null, 20000));
        // bob asked for e-mails on new items of "Audio and video" elsewhere (an interactive, the web)
        Map<String, String> request = AppDriver.server.requests("Zenveria.Content.GetItem").get(0);
        // Reuses the token of the app's first GetItem request, so both posts act for the signed-in
        // session. Two e-mail subscriptions go in, one per channel slug.
        post("Zenveria.Notifications.AddNotification", "token=" + request.get("token")
                + "&user_context=bob&source=standin-source&channelSlug=ch-media&type=email");
        post("Zenveria.Notifications.AddNotification", "token=" + request.get("token")
                + "&user_context=bob&source=standin-source&channelSlug=ch-documents&type=email");

        DrawerLayout drawer = root.findViewById(R.id.channel_drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.tap(root, "Settings");
        PreferenceActivity settings = AppDriver.waitFor(PreferenceActivity.class, 10000);
        ListView preferences = settings.getListView();
        // Scans the settings list by title for the Notifications row. setSelection scrolls that
        // row into view, and its view is then found by its offset from the first visible position.
        // For example, with row 7 and first visible 3, child 4 is clicked.
        for (int i = 0; i < preferences.getAdapter().getCount(); i++) {
            Object preference = preferences.getAdapter().getItem(i);
            if (preference instanceof android.preference.Preference
                    && "Notifications".contentEquals(((android.preference.Preference) preference).getTitle())) {
                preferences.setSelection(i);
                AppDriver.settle();
                preferences.performItemClick(preferences.getChildAt(i - preferences.getFirstVisiblePosition()), i, 0);
            }
        }
        Activity notifications = AppDriver.waitFor(NotificationSubscribedChannelsActivity.class, 10000);

        assertTrue(AppDriver.texts(notifications).toString(),
                AppDriver.waitUntil(() -> AppDriver.showsText(notifications, "Audio and video"), 10000));
        ListView list = notifications.findViewById(android.R.id.list);
        // removing the first row twice: the second removal sends the second notification's slug, not the first's again
        for (int removed = 0; removed < 2; removed++) {
            // Settling after each removal lets the list redraw, so row 0 is always the remaining
            // subscription.
            AppDriver.settle();
            list.getChildAt(0).findViewById(R.id.remove).performClick();
        }
        // The wait needs both removals recorded and the empty-list message shown.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.server.requests("Zenveria.Notifications.RemoveNotification").size() == 2
                && AppDriver.showsText(notifications, "You are not subscribed to any notifications."), 10000));
        List<Map<String, String>> removals = AppDriver.server.requests("Zenveria.Notifications.RemoveNotification");
        assertNotEquals(removals.get(0).get("slug"), removals.get(1).get("slug"));
    }

    /** The user stops typing for a second: the search runs after a pause (the clock of the main looper moves on). */
    private static void typingPauses() {
        // Moves the main looper's clock forward one second and runs whatever falls due in that
        // time.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Posts an action of the XML API to the stand-in as another client of the user's account would. */
    private static void post(String action, String form) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection)
                new java.net.URL(AppDriver.server.getApiUrl() + action).openConnection();
        // With setDoOutput set, writing to the output stream sends the form as a POST body in
        // UTF-8.
        http.setDoOutput(true);
        try (java.io.OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        // Anything but 200 fails the test. The response stream is then closed to end the exchange.
        assertEquals(200, http.getResponseCode());
        http.getInputStream().close();
    }
}
