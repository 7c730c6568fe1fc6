/*
 * Opens an image, turns on annotation from the viewer's menu and draws one stroke, checking that
 * undo and redo switch the redo button. It then shares from the menu under a device time zone away
 * from UTC and polls until a chooser intent is started. The attachment is checked as a non-empty
 * PNG in the cache's "shared" folder, whose name carries the UTC time. Last, Back and the
 * confirming button of the dialog return the viewer to plain viewing. photo() looks the view up
 * again on each call, because annotation mode swaps the PhotoView for an EditablePhotoView and
 * leaving swaps it back.
 */
package com.zenveria.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.ui.activity.ImageViewActivity;
import com.zenveria.android.ui.activity.ViewersTest;
import com.zenveria.android.ui.widget.EditablePhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.senab.photoview.PhotoView;

/**
 * From the start: an image annotated in the image viewer (a stroke, undone and redone), sent by e-mail as a PNG,
 * then left through the discard question.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationsTest extends WithStandinServer {

    @Test
    public void annotatedImageIsSentByEmailAndLeft() {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        Activity viewer = AppDriver.open(AppDriver.open(AppDriver.open(channels, "Documents"), "Images"), "Test card");
        assertTrue(viewer instanceof ImageViewActivity);
        // 320 is the intrinsic width of the downloaded image, so this waits until it is shown, not
        // just a placeholder.
        assertTrue(AppDriver.waitUntil(() -> photo(viewer) != null && photo(viewer).getDrawable() != null
                && photo(viewer).getDrawable().getIntrinsicWidth() == 320, 20000));

        // the moment a user takes to look at it: the device's clock is past the menu's guard against double taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewersTest.chooseMenuItem(viewer, viewer.getString(R.string.annotation));
        // Annotation mode is on once the image container holds an EditablePhotoView.
        assertTrue(AppDriver.waitUntil(() -> photo(viewer) instanceof EditablePhotoView, 5000));
        stroke(photo(viewer));
        View redo = viewer.findViewById(R.id.redo_button);
        // Right after a new stroke there is nothing to redo; undo makes the stroke redoable, and
        // redoing it leaves nothing to redo again.
        assertFalse(redo.isEnabled());
        viewer.findViewById(R.id.undo_button).performClick();
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertFalse(redo.isEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // a moment after the last tap on the menu
        TimeZone deviceZone = TimeZone.getDefault();
        // The default zone is put back in the finally block, so later tests keep the device zone
        // even if choosing the menu item throws.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a device away from UTC
        try {
            ViewersTest.chooseMenuItem(viewer, viewer.getString(R.string.share));
        } finally {
            TimeZone.setDefault(deviceZone);
        }
        Intent chooser = null;
        // Polls for up to 20 s of wall-clock time, running the main looper's pending work on each
        // pass. Any started activity that is not a chooser is treated as not yet found. The 50 ms
        // sleep gives other threads time between polls.
        for (long end = System.currentTimeMillis() + 20000; chooser == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            chooser = next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
            SystemClock.sleep(50);
        }
        assertNotNull(chooser);
        // The chooser wraps the mail intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("image/png", mail.getType());
        assertEquals("Annotation of Test card", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is found by the last segment of the shared URI, which must be its name in the
        // cache's "shared" folder.
        File png = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared"),
                attachment.getLastPathSegment());
        assertTrue(png.getName(), png.getName().startsWith("Test card ") && png.getName().endsWith(".png")
                && png.length() > 0);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH_mm_ss'Z'", Locale.UK);
        utc.setTimeZone(TimeZone.getTimeZone("UTC")); // the file is named by the time in UTC (':' can't be in a name)
        // The substring drops "Test card " (10 characters) and ".png" (4 characters), leaving only
        // the time to parse.
        long named = utc.parse(png.getName().substring("Test card ".length(), png.getName().length() - 4), new ParsePosition(0)).getTime();
        // The name was made while the zone was Asia/Kolkata, 5 h 30 min ahead of UTC. A name in
        // local time would parse 330 minutes off and fail this 10-minute bound.
        assertTrue(png.getName(), Math.abs(System.currentTimeMillis() - named) < 10 * 60 * 1000L);

        // Leaving annotation mode with a drawing asks whether to discard it; the positive button
        // confirms.
        viewer.onBackPressed();
        AppDriver.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitUntil(() -> photo(viewer) != null && !(photo(viewer) instanceof EditablePhotoView), 5000));
    }

    /**
     * Searches the image container, so an image shown elsewhere in the viewer is not picked up.
     */
    private static PhotoView photo(Activity viewer) {
        return AppDriver.find(viewer.findViewById(R.id.image_container), PhotoView.class);
    }

    /** A finger drawn across the picture. */
    private static void stroke(View view) {
        // The stroke runs from a quarter to three quarters of the width, drifting 20 px down. On a
        // 400 px wide view the x values are 100, 150, 200, 250, 300 and the up is at 300, with
        // moves every 20 ms and the up at 100 ms.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        touch(view, t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 4f, y);
        for (int i = 1; i <= 4; i++) {
            touch(view, t, t + i * 20, MotionEvent.ACTION_MOVE, view.getWidth() / 4f + i * view.getWidth() / 8f, y + i * 5);
        }
        touch(view, t, t + 100, MotionEvent.ACTION_UP, view.getWidth() * 3 / 4f, y + 20);
        // settle() lets the drawing's posted updates run before undo and redo are checked.
        AppDriver.settle();
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        // All events of one gesture share its down time. Each event is recycled after dispatch, as
        // MotionEvent.obtain takes them from a pool.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
