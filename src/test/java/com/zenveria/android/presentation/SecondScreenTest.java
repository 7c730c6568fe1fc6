/*
 * Signs in, adds an external display flagged for presentations through Robolectric, and checks
 * what the app puts on it at each step. The single test runs its steps in order: browsing shows
 * the screensaver, the image viewer shows its image and stops the screensaver service, and after
 * the "Mirror" setting the viewer shows nothing on the display. All steps share the channels
 * activity from the sign-in. Two helpers read the display's state from Robolectric's shadows:
 * presentationImage looks at the Presentation dialogs that have been shown, and screensaverUrl
 * looks at the views added through a WindowManager bound to the display.
 */
package com.zenveria.android.presentation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Presentation;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.preferences.PreferencesActivity;
import com.zenveria.android.ui.activity.ChannelActivity;
import com.zenveria.android.ui.activity.ImageViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * From the start, with a presentation display: the screensaver shows on it while browsing, a viewer's image then;
 * with the settings' "Mirror" the viewer leaves the display alone.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondScreenTest extends WithStandinServer {

    @Test
    public void screensaverWhileBrowsingThenTheViewersImage() throws Exception {
        // The display is added only after sign-in, and before the first channel is opened.
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        Application app = RuntimeEnvironment.getApplication();
        // The qualifier string sets the added display's size in dp, and TYPE_EXTERNAL marks it as
        // an attached screen rather than the built-in one.
        int displayId = ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
        // Without FLAG_PRESENTATION the display would not be listed under the presentation
        // category of DisplayManager.
        shadowOf(displays.getDisplay(displayId)).setFlags(Display.FLAG_PRESENTATION);

        // browsing: the screensaver service is started, and shows the content source's screensaver on the display
        AppDriver.tap(channels, "Documents");
        Activity documents = AppDriver.waitFor(ChannelActivity.class, 20000);
        // This WindowManager comes from a context bound to the added display; screensaverUrl reads
        // the views its shadow records.
        WindowManager overlay = app.createDisplayContext(displays.getDisplay(displayId)).getSystemService(WindowManager.class);
        // The web view is added and loaded asynchronously, so this polls. screensaverUrl returns
        // an empty string until a URL has loaded, which keeps startsWith from being called on
        // null.
        assertTrue(AppDriver.waitUntil(() -> screensaverUrl(overlay).startsWith("mfly://screensaver/"), 20000));

        // a viewer: its image on the display, the screensaver stopped
        AppDriver.tap(documents, "Images");
        Activity images = AppDriver.waitFor(ChannelActivity.class, 20000);
        AppDriver.tap(images, "Test card");
        AppDriver.waitFor(ImageViewActivity.class, 20000);
        // Both checks are needed, because the presentation can be showing before its image view
        // has a drawable.
        assertTrue(AppDriver.waitUntil(() -> presentationImage(displayId) != null
                && presentationImage(displayId).getDrawable() != null, 20000));
        // Robolectric queues each stopped-service intent. This loop drains the queue until it
        // reaches the screensaver service's intent and skips any other service stopped in between.
        // If the queue runs out first, stopped is null and the assertion fails.
        Intent stopped = shadowOf(app).getNextStoppedService();
        while (stopped != null && !ScreensaverPresentationService.class.getName().equals(stopped.getComponent().getClassName())) {
            stopped = shadowOf(app).getNextStoppedService();
        }
        assertNotNull(stopped);

        // the settings' "Mirror": the viewers leave the display to the system's mirroring of the device's screen
        AppDriver.back();
        // Three backs in all close the image viewer, the Images channel and the Documents channel,
        // which leaves the sign-in's channels activity in front.
        AppDriver.back();
        AppDriver.back();
        ((DrawerLayout) channels.findViewById(R.id.channel_drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer was opened without animation on the line above, so the Settings row can be
        // tapped at once.
        AppDriver.tap(channels, "Settings");
        Activity settings = AppDriver.waitFor(PreferencesActivity.class, 20000);
        AppDriver.tap(settings, "On a presentation display");
        AppDriver.tap(settings, "Mirror");
        AppDriver.back();
        // The earlier Presentation stays in Robolectric's list of shown dialogs, so only dialogs
        // shown after this count are checked below.
        int shownBefore = ShadowDialog.getShownDialogs().size();
        // Opens the same image by the same path as before, now with "Mirror" chosen.
        AppDriver.open(AppDriver.open(AppDriver.open(channels, "Documents"), "Images"), "Test card");
        AppDriver.waitFor(ImageViewActivity.class, 20000);
        // Because this is assertFalse over a wait, the three seconds must run out with no new
        // Presentation shown. A passing run always spends the full wait here.
        assertFalse(AppDriver.waitUntil(() -> ShadowDialog.getShownDialogs().subList(shownBefore,
                ShadowDialog.getShownDialogs().size()).stream().anyMatch(shown -> shown instanceof Presentation), 3000));
    }

    /** The image view of the presentation shown on the display, if any. */
    private static ImageView presentationImage(int displayId) {
        // Picks the first shown Presentation that is still showing on the given display id.
        // Dismissed dialogs are skipped by isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof Presentation && dialog.isShowing()
                    && ((Presentation) dialog).getDisplay().getDisplayId() == displayId) {
                // This can still be null if the presentation has no such view. The caller checks
                // for null before reading the drawable.
                return dialog.findViewById(R.id.presentation_image_view);
            }
        }
        return null;
    }

    /** The URL the web view shown over the display (the screensaver service's view) loaded last, or "". */
    private static String screensaverUrl(WindowManager overlay) {
        // Each view added through the display's WindowManager is handed to AppDriver.find to look
        // for a WebView inside it.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(overlay)).getViews()) {
            WebView web = AppDriver.find(view, WebView.class);
            // A web view that has loaded nothing yet is passed over, so the first one with a URL
            // is the one returned.
            if (web != null && shadowOf(web).getLastLoadedUrl() != null) {
                return shadowOf(web).getLastLoadedUrl();
            }
        }
        // Returning an empty string rather than null keeps the caller's startsWith safe to call
        // while nothing has loaded.
        return "";
    }
}
