/*
 * Signs in, walks from the Documents channel into Images and opens "Test card" so that the app
 * writes a local log entry. It then opens Settings from the drawer and clicks the "Send log" row
 * through its list. It waits for the chooser intent and unwraps the send intent inside it.
 * Finally, it reads the attached zip straight from the external files directory, finds log.txt and
 * checks that it mentions the opened item and a view action.
 */
package com.zenveria.android.logger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.preferences.PreferencesActivity;
import com.zenveria.android.ui.activity.ChannelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** From the start: opening an item writes the local log; Send log in the settings mails it zipped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // a tall screen: the whole settings list is laid out
public class LogSenderTest extends WithStandinServer {

    @Test
    public void openedItemIsLoggedAndSentZipped() throws Exception {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        AppDriver.tap(channels, "Documents");
        Activity documents = AppDriver.waitFor(ChannelActivity.class, 20000);
        AppDriver.tap(documents, "Images");
        Activity images = AppDriver.waitFor(ChannelActivity.class, 20000);
        AppDriver.tap(images, "Test card");
        // The wait ends once another activity is in front. Its result is not asserted, because the
        // log check at the end covers it.
        AppDriver.waitUntil(() -> AppDriver.front() != images, 20000);

        ((DrawerLayout) channels.findViewById(R.id.channel_drawer_layout)).openDrawer(GravityCompat.START, false);
        AppDriver.tap(channels, "Settings");
        Activity settings = AppDriver.waitFor(PreferencesActivity.class, 20000);
        // The preference list fills in after the activity starts, so the row is polled for up to
        // 20000 ms.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.shown(settings, "Send log") != null, 20000));
        View sendLog = AppDriver.shown(settings, "Send log");
        // The loop climbs from the text view to the row view that is a direct child of the list,
        // because performItemClick needs that row and its position.
        while (!(sendLog.getParent() instanceof AbsListView)) {
            sendLog = (View) sendLog.getParent();
        }
        AbsListView list = (AbsListView) sendLog.getParent();
        list.performItemClick(sendLog, list.getPositionForView(sendLog), 0); // not AppDriver.tap(): its settle would pass the chooser by

        // the chooser of an e-mail app (another app's screen: taken before the driver passes it by)
        Application app = RuntimeEnvironment.getApplication();
        // The deadline is 20 s. peekNextStartedActivity does not consume the intent, so the loop
        // leaves it for the get below. Idling the main looper runs posted tasks, and the sleep
        // gives background work time to finish.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // If nothing started before the deadline, chooser is null and the test fails on the next
        // line.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        String log = null;
        // the file the provider serves for the URI (Robolectric's JVM can't open the provider's file descriptor)
        assertEquals("com.zenveria.android.fileprovider", attachment.getAuthority());
        // Only the last path segment is joined to the external files directory. For example,
        // ".../external_files/x.zip" maps to that directory plus "x.zip", which assumes the file
        // sits directly in that root.
        assertEquals("external_files", attachment.getPathSegments().get(0));
        java.io.File zipped = new java.io.File(app.getExternalFilesDir(null), attachment.getLastPathSegment());
        try (InputStream in = new java.io.FileInputStream(zipped);
             ZipInputStream zip = new ZipInputStream(in)) {
            // Every entry is scanned. If the name repeats, log keeps the last "log.txt".
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().equals("log.txt")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // ZipInputStream reads end at the current entry's boundary, so only log.txt's
                    // bytes are copied.
                    zip.transferTo(out);
                    log = out.toString(StandardCharsets.UTF_8.name());
                }
            }
        }
        // The message is "null" when no log.txt entry was found.
        assertTrue(String.valueOf(log), log != null && log.contains("Test card") && log.contains("view"));
    }
}
