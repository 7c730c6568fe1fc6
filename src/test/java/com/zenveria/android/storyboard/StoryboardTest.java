/*
 * Plays the same video twice in the signed-in app. The first play waits until the app's storyboard
 * handler reports a storyboard for that item. The second play checks that the player's preview
 * pager holds the frames and that dragging the seek bar shows one frame's bitmap. Decoding depends
 * on ShadowRegionDecoderNullOptions, which is installed through @Config. The private helpers build
 * MotionEvents from the main looper's uptime, dispatch them straight to views, and then let queued
 * work run.
 */
package com.zenveria.android.storyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.ui.adapter.StoryboardFragmentAdapter;
import com.zenveria.android.video.VideoPlayersTest;
import com.zenveria.android.video.exoplayer.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * From the start: playing a video makes its storyboard (StoryboardCreatorService) from the server's MSBM file and
 * sprite; the next time it is played, dragging the seek bar shows the storyboard's frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRegionDecoderNullOptions.class)
public class StoryboardTest extends WithStandinServer {

    @Test
    public void playedVideoGetsAStoryboardShownWhileScrubbing() {
        Activity media = AppDriver.open(AppDriver.signIn("STANDIN", "bob", "bob-pass"), "Audio and video");
        Activity first = AppDriver.open(media, "Test pattern");
        StoryboardHandler storyboards = Zenveria.getInstance().getStoryboardHandler();
        ItemId video = ItemId.make("ep-video", "standin-source", "bob");
        // Waits for both the storyboard and the playback before going back, so the first player is
        // not closed before the storyboard exists.
        assertTrue(AppDriver.waitUntil(() -> storyboards.isStoryboardExisted(video)
                && VideoPlayersTest.playing(first), 20000));
        AppDriver.back();

        // The second open is the one expected to find and load the storyboard made during the
        // first play.
        Activity player = AppDriver.open(media, "Test pattern");
        assertTrue(player instanceof PlayerActivity);
        ViewPager frames = player.findViewById(R.id.preview_pager);
        assertTrue(AppDriver.waitUntil(() -> frames.getAdapter() != null, 10000));
        // The test expects exactly four frames from the storyboard made on the first play.
        assertEquals(4, ((StoryboardFragmentAdapter) frames.getAdapter()).getFramesCount());

        // The controls may already be up when the player opens, and a tap toggles them. If the
        // seek bar is missing after one tap, a second tap brings it back.
        tap(player.findViewById(R.id.drawer_layout));
        if (player.findViewById(R.id.mediacontroller_progress) == null) {
            tap(player.findViewById(R.id.drawer_layout)); // the controls were up: the first tap hid them
        }
        SeekBar seekBar = player.findViewById(R.id.mediacontroller_progress);
        // Drags from 10% to 60% of the bar's width and keeps the finger down, so the preview is
        // checked mid-drag.
        drag(seekBar, 0.1f, 0.6f);
        ImageView preview = player.findViewById(R.id.preview_imageview);
        // A width of 32 pixels is what the test expects of one storyboard frame's bitmap.
        assertTrue(AppDriver.waitUntil(() -> player.findViewById(R.id.preview_container).isShown()
                && preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 32, 10000));
    }

    /** Presses the seek bar at one fraction of its width and drags to the other, without letting go. */
    private static void drag(SeekBar seekBar, float from, float to) {
        // Using the vertical centre keeps every event inside the bar.
        float y = seekBar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(seekBar, t, t, MotionEvent.ACTION_DOWN, seekBar.getWidth() * from, y);
        // Five moves step evenly from the start fraction to the end fraction, 20 ms apart. With
        // from 0.1 and to 0.6, x goes 0.2, 0.3, 0.4, 0.5, 0.6 of the width. All events share the
        // down time t, as one gesture must.
        for (int i = 1; i <= 5; i++) {
            touch(seekBar, t, t + i * 20, MotionEvent.ACTION_MOVE, seekBar.getWidth() * (from + (to - from) * i / 5), y);
        }
        // the user holds the thumb a moment: the preview comes up after a short delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppDriver.settle();
    }

    private static void tap(android.view.View view) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the view's centre, 50 ms apart, make one short tap.
        touch(view, t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
        AppDriver.settle();
    }

    private static void touch(android.view.View view, long down, long time, int action, float x, float y) {
        // The trailing 0 is the meta state. The event is recycled right after the synchronous
        // dispatch returns.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
