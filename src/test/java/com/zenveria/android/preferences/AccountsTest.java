package com.zenveria.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.ui.activity.ChannelActivity;
import com.zenveria.android.ui.activity.ChooseAccountActivity;
import com.zenveria.android.ui.activity.ContentSourcesBindingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;

/**
 * From the start: the accounts screen of the settings lists the bound users, links another and unlinks one;
 * it lists a user's external services, which are linked and unlinked on the service's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp") // a tall screen: the whole settings list is laid out
public class AccountsTest extends WithStandinServer {

    @Test
    public void listAddAndUnbindAccounts() {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        Activity accounts = openAccounts(channels);
        // The screen's texts are the failure message, to show what was listed instead.
        assertTrue(AppDriver.texts(accounts).toString(),
                AppDriver.waitUntil(() -> AppDriver.showsText(accounts, "Bob Example"), 20000));

        AppDriver.click(accounts, R.id.btn_link); // Link another account
        // Linking goes through the same sign-in screen as the first account.
        Activity signIn = AppDriver.waitFor(ContentSourcesBindingsActivity.class, 20000);
        AppDriver.type(signIn, R.id.username, "alice");
        AppDriver.type(signIn, R.id.password, "alice-pass");
        AppDriver.click(signIn, R.id.btn_login);
        // After the second sign-in the channel browser is in front again, so the accounts screen
        // is opened afresh from it.
        Activity accounts2 = openAccounts(AppDriver.waitFor(ChannelActivity.class, 20000));
        assertTrue(AppDriver.texts(accounts2).toString(), AppDriver.waitUntil(
                () -> AppDriver.showsText(accounts2, "Bob Example") && AppDriver.showsText(accounts2, "Alice Example"), 20000));
        // Alice must be listed once; a duplicate row for the newly linked user fails here.
        assertEquals(1, java.util.Collections.frequency(AppDriver.texts(accounts2), "Alice Example"));

        // The unlink button of Bob's own row, so Alice's row is left alone.
        AppDriver.rowOf(accounts2.findViewById(R.id.list), "Bob Example").findViewById(R.id.btn_unlinkaccount).performClick();
        AppDriver.tap(accounts2, "Yes"); // Are you sure you want to unlink Bob Example?
        // Unlinking Bob ends on the account chooser, which must list Alice and not Bob.
        Activity chooser = AppDriver.waitFor(ChooseAccountActivity.class, 20000);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(chooser, "Alice Example"), 20000));
        assertFalse(AppDriver.texts(chooser).toString(), AppDriver.showsText(chooser, "Bob Example"));
        // One UnbindUser request, and it names bob.
        assertEquals(1, AppDriver.server.requests("Zenveria.ContentSources.UnbindUser").size());
        assertEquals("bob", AppDriver.server.requests("Zenveria.ContentSources.UnbindUser").get(0).get("accountName"));
    }

    @Test
    public void externalServiceLinkedThenUnlinkedOnItsPage() throws Exception {
        Activity accounts = openAccounts(AppDriver.signIn("STANDIN", "bob", "bob-pass"));
        assertTrue(AppDriver.texts(accounts).toString(), AppDriver.waitUntil(
                () -> AppDriver.showsText(accounts, "Link Bob Example to an external service:"), 20000));
        AppDriver.tap(accounts, "Cloud Drive");
        leaveAfterVisiting(AppDriver.waitFor(ActivationActivity.class, 20000), accounts, "link=true");
        ListView list = accounts.findViewById(R.id.list);
        // The unlink button shows only once the service counts as linked.
        assertTrue(AppDriver.texts(accounts).toString(), AppDriver.waitUntil(() -> AppDriver.rowOf(list, "Cloud Drive")
                .findViewById(R.id.btn_unlinkservice).getVisibility() == View.VISIBLE, 20000)); // now linked

        AppDriver.rowOf(list, "Cloud Drive").findViewById(R.id.btn_unlinkservice).performClick();
        AppDriver.tap(accounts, "OK"); // Are you sure you want to unlink Bob Example from Cloud Drive?
        // Unlinking goes through the service's page too, with link=false in its URL.
        leaveAfterVisiting(AppDriver.waitFor(ActivationActivity.class, 20000), accounts, "link=false");
        assertTrue(AppDriver.texts(accounts).toString(), AppDriver.waitUntil(
                () -> AppDriver.showsText(accounts, "Link Bob Example to an external service:"), 20000));
    }

    /**
     * The user opens the service's page the screen loads, then goes back: the page closes once the services are
     * read again, and the accounts screen below is resumed.
     */
    private static void leaveAfterVisiting(Activity page, Activity accounts, String expected) throws Exception {
        // Robolectric's web view records the URL but does not fetch it.
        String url = shadowOf(((ActivationActivity) page).getWebView()).getLastLoadedUrl();
        assertTrue(url, url.contains(expected));
        // The URL is fetched here so the server gets the request a real page load would make; the
        // body is read to the end and dropped.
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        }
        page.onBackPressed();
        // The page must finish after back before the screen below is resumed.
        assertTrue(AppDriver.waitUntil(page::isFinishing, 20000));
        // The pause and resume Android would give the screen below are driven by hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(accounts);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(accounts);
        AppDriver.settle();
    }

    /** From the channel browser: the drawer's Settings, then Accounts. */
    private static Activity openAccounts(Activity channels) {
        ((DrawerLayout) channels.findViewById(R.id.channel_drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation, so its rows can be tapped at once.
        AppDriver.tap(channels, "Settings");
        Activity settings = AppDriver.waitFor(PreferencesActivity.class, 20000);
        AppDriver.tap(settings, "Accounts");
        return AppDriver.waitFor(AccountsActivity.class, 20000);
    }
}
