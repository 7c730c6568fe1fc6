package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** From the start: the page of an item, its supporting items, its subscription and its download; its audio in the background. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeShowActivityTest extends WithStandinServer {

    @Test
    public void itemPageShowsDetailsAndSupportingItemsUnsubscribesAndStartsTheDownload() {
        Activity media = AppDriver.open(AppDriver.signIn("STANDIN", "bob", "bob-pass"), "Audio and video");
        Activity page = AppDriver.open(media, "Tone");
        assertTrue(page instanceof EpisodeShowActivity);
        // The page is ready once the item's description shows and the supporting-items button is
        // visible.
        assertTrue(AppDriver.texts(page).toString(), AppDriver.waitUntil(() -> AppDriver.showsText(page, "Two seconds of a 440 Hz tone")
                && page.findViewById(R.id.supportingitems_button).getVisibility() == View.VISIBLE, 20000));

        shadowOf(page).clickMenuItem(12); // Remove (from the subscriptions)
        AppDriver.settle();
        Dialog remove = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.showsText(page, "Remove \"Tone\" from your subscriptions?"));
        // Confirming in the dialog must send exactly one Unsubscribe request, for slug ep-audio.
        remove.findViewById(R.id.removeepisode).performClick();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.server.requests("Zenveria.Subscriptions.Unsubscribe").size() == 1, 10000));
        assertEquals("ep-audio", AppDriver.server.requests("Zenveria.Subscriptions.Unsubscribe").get(0).get("slug"));

        AppDriver.click(page, R.id.downloadbutton);
        // The download button is judged by the request it causes: the wait ends at the first
        // GetContentDownloadInfo request for ep-audio, whatever requests for other items came
        // before it.
        assertTrue(AppDriver.waitUntil(() -> {
            for (Map<String, String> request : AppDriver.server.requests("Zenveria.Content.GetContentDownloadInfo")) {
                if ("ep-audio".equals(request.get("slug"))) {
                    return true;
                }
            }
            return false;
        }, 20000));

        ViewGroup supporting = page.findViewById(R.id.supportingitems_list);
        // The first row of the supporting items must be Test pattern before it is opened as a page
        // of its own.
        assertEquals("Test pattern", ((TextView) supporting.getChildAt(0).findViewById(R.id.bigtext)).getText().toString());
        Activity supportingPage = AppDriver.open(page, "Test pattern");
        assertTrue(supportingPage instanceof EpisodeShowActivity);
        assertTrue(AppDriver.texts(supportingPage).toString(),
                AppDriver.waitUntil(() -> AppDriver.showsText(supportingPage, "Two seconds of a test pattern"), 20000));
    }

    @Test
    public void audioPlaysInTheBackgroundWithThePlayerBarPausesForACallAndResumesWhereItStopped() {
        // host support: Robolectric's MediaPlayer decodes nothing; it is told how long the audio lasts
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Activity media = AppDriver.open(AppDriver.signIn("STANDIN", "bob", "bob-pass"), "Audio and video");
        Activity page = AppDriver.open(media, "Tone");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(page, "Two seconds of a 440 Hz tone"), 20000));
        AppDriver.click(page, R.id.playbutton);
        assertTrue(AppDriver.waitUntil(() -> player() != null && player().isPlayerPlaying(), 20000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a second of it plays

        AppDriver.back(); // the player goes on behind the channel, with its bar
        View bar = media.findViewById(R.id.media_controller);
        assertTrue(AppDriver.waitUntil(() -> bar.getVisibility() == View.VISIBLE && AppDriver.showsText(media, "Tone"), 10000));
        // a call rings: the audio pauses, and plays on once the call has ended
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) media.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
        // A ringing state with any number stands for an incoming call; returning to idle ends it.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555 0100");
        assertTrue(AppDriver.waitUntil(() -> !player().isPlayerPlaying(), 5000));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(AppDriver.waitUntil(() -> player().isPlayerPlaying(), 5000));
        AppDriver.click(media, R.id.pause);
        assertTrue(AppDriver.waitUntil(() -> !player().isPlayerPlaying(), 5000));
        // The same pause control toggles, so a second click must start playback again.
        AppDriver.click(media, R.id.pause);
        assertTrue(AppDriver.waitUntil(() -> player().isPlayerPlaying(), 5000));
        AppDriver.click(media, R.id.prev); // the first of the channel: back to its start
        // Prev puts the position under 1000 ms; one more idle second brings it to about 1000 ms
        // before the pause.
        assertTrue(AppDriver.waitUntil(() -> player().getPlayerPosition() < 1000, 5000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppDriver.click(media, R.id.pause);
        assertTrue(AppDriver.waitUntil(() -> !player().isPlayerPlaying(), 5000));
        // The condition is never true, so this call only lets two seconds pass.
        AppDriver.waitUntil(() -> false, 2000); // the player notes where it is once a second

        Activity again = AppDriver.open(media, "Tone");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(again, "Two seconds of a 440 Hz tone"), 20000));
        AppDriver.click(again, R.id.playbutton);
        // The resume prompt must offer the saved position, 00:01, the second reached after prev.
        assertTrue(AppDriver.texts(again).toString(), AppDriver.waitUntil(() -> AppDriver.showsText(again, "(00:01)?"), 10000));
        // The shown dialogs are copied first so that clicking Yes cannot disturb the list being
        // walked.
        for (Dialog dialog : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog instanceof ResumeDialog && dialog.isShowing()) {
                dialog.findViewById(R.id.button_yes).performClick();
            }
        }
        // Playing at 1000 ms or later shows that playback picked up from the saved point and not
        // from the start.
        assertTrue(AppDriver.waitUntil(() -> player().isPlayerPlaying() && player().getPlayerPosition() >= 1000, 10000));

        AppDriver.back();
        AppDriver.click(media, R.id.next); // the next of the channel is a video: the video player takes over
        assertTrue(AppDriver.waitUntil(() -> AppDriver.front() instanceof com.zenveria.android.video.exoplayer.PlayerActivity, 10000));
    }

    private static com.zenveria.android.media.PlayerManagerService player() {
        return com.zenveria.android.Zenveria.getPlayerManager(false);
    }
}
