/*
 * Opens share links the way a browser hands them to the app, after bob has signed in. A
 * password-protected collection link first rejects a wrong password and then shows the collection.
 * An item link opens the PDF viewer. Screens are found among the resumed activities rather than as
 * the front one, since the launcher also starts the channel browser.
 */
package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the start: share links opened from their deep link (through the launcher, as from an e-mail). */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest extends WithStandinServer {

    @Test
    public void passwordLinkOpensTheCollectionAndItemLinkTheItem() {
        AppDriver.signIn("STANDIN", "bob", "bob-pass");

        Activity locked = openLink("https://assets.sharelinks.example/share-starter-locked");
        TextView password = locked.findViewById(R.id.share_link_password);
        assertTrue(AppDriver.waitUntil(password::isShown, 20000));
        password.setText("guess");
        AppDriver.click(locked, R.id.share_link_password_submit);
        // A wrong password is reported as an error on the password field, and the screen stays
        // open.
        assertTrue(AppDriver.waitUntil(() -> "Incorrect password".equals(String.valueOf(password.getError())), 20000));
        password.setText("open-sesame");
        AppDriver.click(locked, R.id.share_link_password_submit);
        // The collection screen can take longer to appear, so this wait and the viewer's allow 60
        // seconds.
        assertTrue(AppDriver.texts(locked).toString(), AppDriver.waitUntil(
                () -> AppDriver.front() instanceof ShareLinkCollectionActivity, 60000));
        Activity collection = AppDriver.front();
        assertTrue(AppDriver.texts(collection).toString(), AppDriver.showsText(collection, "Starter kit")
                && AppDriver.showsText(collection, "Product sheet") && AppDriver.showsText(collection, "Test pattern"));

        openLink("https://assets.sharelinks.example/item-doc-pdf");
        assertTrue(AppDriver.waitUntil(() -> started(PdfViewerActivity.class) != null, 60000));
        assertTrue(AppDriver.showsText(started(PdfViewerActivity.class), "Product sheet"));
    }

    /** Opens a link as the browser hands it over (the launcher's VIEW filter); returns the share link screen. */
    private static Activity openLink(String url) {
        // CATEGORY_BROWSABLE is added as a browser adds it, so the launcher's VIEW filter receives
        // the link.
        AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue("no share link screen", AppDriver.waitUntil(() -> started(ShareLinkActivity.class) != null, 20000));
        return started(ShareLinkActivity.class);
    }

    /** The newest screen of the class the app started (the launcher starts the channel browser after it). */
    private static Activity started(Class<? extends Activity> type) {
        Activity found = null;
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            // The last match in the registry's order is kept. A share link screen that is
            // finishing is skipped, so a link screen that is closing is not returned. Null is
            // returned if nothing matches.
            if (type.isInstance(activity) && (type != ShareLinkActivity.class || !activity.isFinishing())) {
                found = activity;
            }
        }
        return found;
    }
}
