package com.zenveria.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.MCode;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.ui.activity.ChannelActivity;
import com.zenveria.android.ui.activity.ContentSourcesBindingsActivity;
import com.zenveria.android.ui.activity.LandingActivity;
import com.zenveria.android.video.exoplayer.PlayerActivity;

import java.util.List;
import java.util.Map;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * From the start: the settings (folder view, video player, download over mobile data, automatic downloads, reset,
 * the content source's prompt for a code) change what they govern;
 * the drawer logs out and exits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // a tall screen: the whole settings list is laid out
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // log out and exit last: what Exit closes stays closed in the process
public class PreferencesTest extends WithStandinServer {

    @Test
    public void folderViewAndVideoPlayerFollowTheSettings() {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(channels, "Documents"), 20000));
        // The string form of the view found is the failure message.
        assertTrue(String.valueOf(browser(channels)), browser(channels) instanceof ListView); // the content source's default for phones

        Activity settings = openSettings(channels);
        AppDriver.tap(settings, "Show folders as");
        AppDriver.tap(settings, "Grid");
        AppDriver.tap(settings, "Video player");
        AppDriver.tap(settings, "Standard (compatibility mode)");
        AppDriver.back();
        // The same channel browser, not a new one, must switch to a grid once the settings are
        // left.
        assertTrue(AppDriver.waitUntil(() -> browser(channels) instanceof GridView, 20000));

        Activity settings2 = openSettings(channels);
        AppDriver.tap(settings2, "Reset settings"); // the content source's defaults again
        AppDriver.back();
        assertTrue(AppDriver.waitUntil(() -> browser(channels) instanceof ListView, 20000));

        // Compatibility mode is still expected after Reset settings.
        AppDriver.tap(channels, "Audio and video");
        Activity media = AppDriver.waitFor(ChannelActivity.class, 20000);
        AppDriver.tap(media, "Test pattern");
        Activity player = AppDriver.waitFor(PlayerActivity.class, 20000);
        assertTrue(player.getIntent().getBooleanExtra("use_surface", false)); // compatibility mode
    }

    /**
     * An app built with a company code (R.string.mcode, not asking at its start) whose content source says to prompt
     * for a code: the landing screen asks for one, and the code entered is signed in to.
     */
    @Test
    public void builtInCodeWhoseSourcePromptsAsksForAnother() throws Exception {
        // The static MCode is changed before launch, so the start reads the new code and does not
        // ask for one itself.
        MCode mCode = (MCode) AppDriver.field(Zenveria.class, "mCode").get(null); // the new Application read it
        mCode.setMCode("STANDIN-PROMPT");
        mCode.setCustomizeMCodeOnStart(false);
        Activity landing = AppDriver.launch();
        // launch may not return the landing screen, so the test waits for one to be in front and
        // types into that.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.front() instanceof LandingActivity, 20000));
        // The built-in code was sent to the server before the landing asked for another.
        assertEquals("STANDIN-PROMPT", lastAddedCode());

        AppDriver.type(AppDriver.front(), R.id.landing_code_edit, "STANDIN");
        AppDriver.click(AppDriver.front(), R.id.landing_submit_button);
        AppDriver.waitFor(ContentSourcesBindingsActivity.class, 20000);
        assertEquals("STANDIN", lastAddedCode());
    }

    @Test
    public void downloadsOverMobileDataWaitForTheLimitToAllowThem() {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass"); // Robolectric's network is mobile data
        Activity settings = openSettings(channels);
        AppDriver.tap(settings, "Download over mobile data");
        AppDriver.tap(settings, "Never");
        AppDriver.back();

        Activity media = AppDriver.open(channels, "Audio and video");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.rowOf((ViewGroup) browser(media), "Tone") != null, 20000));
        AppDriver.rowOf((ViewGroup) browser(media), "Tone").performLongClick();
        AppDriver.tap(media, "Download");
        ItemId tone = ItemId.make("ep-audio", "standin-source", "bob");
        // A 3-second wait stands for never: a download that starts later than that does not fail
        // the test.
        assertFalse(AppDriver.waitUntil(() -> downloaded(tone), 3000));

        AppDriver.back();
        Activity settings2 = openSettings(channels);
        AppDriver.tap(settings2, "Download over mobile data");
        // No back is needed: the download must start from the changed setting alone, so the file
        // must be within 10 MB.
        AppDriver.tap(settings2, "Files up to 10 MB");
        assertTrue(AppDriver.waitUntil(() -> downloaded(tone), 20000));
    }

    @Test
    public void autoDownloadsFollowTheCheckBoxes() {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        // the content source's defaults: the sync of the sign-in downloads the images, not audio, video or documents
        assertTrue(AppDriver.waitUntil(() -> downloaded(ItemId.make("doc-image", "standin-source", "bob")), 20000));
        // Checked only once the image is done; audio or a PDF arriving later would not fail these.
        assertFalse(downloaded(ItemId.make("ep-audio", "standin-source", "bob")));
        assertFalse(downloaded(ItemId.make("doc-pdf", "standin-source", "bob")));

        Activity settings = openSettings(channels);
        AppDriver.tap(settings, "Download audio and video automatically");
        AppDriver.tap(settings, "Download documents automatically");
        // the channels already synced download what the boxes now ask, without a new sync
        assertTrue(AppDriver.waitUntil(() -> downloaded(ItemId.make("ep-audio", "standin-source", "bob"))
                && downloaded(ItemId.make("doc-pdf", "standin-source", "bob")), 20000));
        AppDriver.back();
        // another user signs in: the sync of the sign-in downloads what the check boxes say
        openDrawer(channels);
        // Log out leads to the sign-in screen, where a different user signs in.
        AppDriver.tap(channels, "Log out");
        Activity signIn = AppDriver.waitFor(ContentSourcesBindingsActivity.class, 20000);
        AppDriver.type(signIn, R.id.username, "alice");
        AppDriver.type(signIn, R.id.password, "alice-pass");
        AppDriver.click(signIn, R.id.btn_login);
        AppDriver.waitFor(ChannelActivity.class, 20000);
        assertTrue(AppDriver.waitUntil(() -> downloaded(ItemId.make("ep-audio", "standin-source", "alice"))
                && downloaded(ItemId.make("doc-pdf", "standin-source", "alice")), 20000));
    }

    @Test
    public void logOutThenExit() {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        openDrawer(channels);
        AppDriver.tap(channels, "Log out");
        Activity signIn = AppDriver.waitFor(ContentSourcesBindingsActivity.class, 20000);
        // Logging out sends UnbindUser for the signed-in user.
        assertEquals("bob", AppDriver.server.requests("Zenveria.ContentSources.UnbindUser").get(0).get("accountName"));

        AppDriver.type(signIn, R.id.username, "bob");
        AppDriver.type(signIn, R.id.password, "bob-pass");
        AppDriver.click(signIn, R.id.btn_login);
        Activity again = AppDriver.waitFor(ChannelActivity.class, 20000);
        openDrawer(again);
        ((View) AppDriver.shown(again, "Exit").getParent()).performClick(); // the drawer row
        // Exit: the channel browser is started on a cleared task, told to finish
        Intent exit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra(Zenveria.EXIT, false));
        // Masked, so only the clear-task flag is checked and any other flags are allowed.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // as Android does: an activity that finishes in onCreate is neither started nor resumed
        assertTrue(Robolectric.buildActivity(ChannelActivity.class, exit).create().get().isFinishing());
    }

    /**
     * The code of the newest AddContentSource request; throws IndexOutOfBoundsException if none
     * was sent.
     */
    private static String lastAddedCode() {
        List<Map<String, String>> added = AppDriver.server.requests("Zenveria.ContentSources.AddContentSource");
        return added.get(added.size() - 1).get("code");
    }

    private static boolean downloaded(ItemId item) {
        // An item without an entry yet counts as not downloaded.
        MediaEntry entry = BaseMediaManager.getEpisodeMedia().get(item);
        return entry != null && entry.isDownloaded();
    }

    private static View browser(Activity channels) {
        // ListView and GridView are both AbsListView, so this finds the browser in either folder
        // view.
        return AppDriver.find(channels.findViewById(R.id.browserContainer), AbsListView.class);
    }

    private static void openDrawer(Activity channels) {
        ((DrawerLayout) channels.findViewById(R.id.channel_drawer_layout)).openDrawer(GravityCompat.START, false);
        AppDriver.settle();
    }

    private static Activity openSettings(Activity channels) {
        openDrawer(channels);
        AppDriver.tap(channels, "Settings");
        return AppDriver.waitFor(PreferencesActivity.class, 20000);
    }
}
