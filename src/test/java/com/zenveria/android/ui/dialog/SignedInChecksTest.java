/*
 * Each test signs in to its own content source, then meets one check: it answers the dialog the
 * app shows, or moves the stored time the device went offline. It then calls restart() to see what
 * a later start of the app asks for. Dialogs are found by a view they hold rather than by order,
 * as more than one may have been shown during a test. Most waits poll for up to 20000 ms, and a
 * failed wait reports what the front activity shows.
 */
package com.zenveria.android.ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.ui.activity.ChannelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What stands between a signed-in user and the content: SMS code, PIN, terms of use, offline limit, app update. */
@RunWith(RobolectricTestRunner.class)
public class SignedInChecksTest extends WithStandinServer {

    /**
     * The app started again later, while Android keeps its process: a new session with the server (AppDriver.launch
     * would reset what the Application read at its start).
     */
    private static Activity restart() {
        // The token is a static field, so it outlives activities in the test's process as it would
        // in a kept Android process. Clearing it here keeps the next start from reusing the
        // previous session.
        com.zenveria.android.network.NetworkManager.token = "";
        Context context = RuntimeEnvironment.getApplication();
        // Starts the app with the launcher's own intent, so the start-up checks run again as they
        // do when a user opens the app.
        return AppDriver.start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * ShadowDialog keeps every dialog shown so far, including ones already dismissed, hence the
     * isShowing test. Returns the first match, or null when no showing dialog holds the view.
     */
    private static Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static Dialog waitForDialogWith(int viewId) {
        // On a timeout the assertion message lists the texts of the front activity, so a failure
        // shows which screen was up instead of the dialog.
        assertTrue(AppDriver.texts(AppDriver.front()).toString(),
                AppDriver.waitUntil(() -> shownDialogWith(viewId) != null, 20000));
        // waitUntil returns only whether the condition held, so the dialog is looked up once more
        // to return it.
        return shownDialogWith(viewId);
    }

    /**
     * The view at editId must be an EditText of this dialog. settle() lets the work the click
     * posts run before the caller checks anything.
     */
    private static void typeAndClick(Dialog dialog, int editId, String text, int buttonId) {
        ((EditText) dialog.findViewById(editId)).setText(text);
        dialog.findViewById(buttonId).performClick();
        AppDriver.settle();
    }

    /**
     * The front activity is fetched on each poll, so the text counts even if another activity came
     * to the front meanwhile.
     */
    private static boolean waitForText(String text) {
        return AppDriver.waitUntil(() -> AppDriver.showsText(AppDriver.front(), text), 20000);
    }

    @Test
    public void smsCodeIsAskedOnStartAndAWrongOneRefused() {
        AppDriver.signIn("STANDIN-SMS", "bob", "bob-pass");
        restart();
        // The restart, not the sign-in, is what brings up the phone number dialog here.
        Dialog phone = waitForDialogWith(R.id.edit_phone);
        // Taken from the activity in front before the app goes to the background. The lambdas
        // below check the SMS code fragment through it while no activity is in front.
        FragmentManager fragments = ((FragmentActivity) AppDriver.front()).getSupportFragmentManager();
        // each answer comes while the user has left the app for a moment
        AppDriver.inBackground(AppDriver.front(), () -> {
            typeAndClick(phone, R.id.edit_phone, "+15550100", R.id.submit_phone);
            // While the app is in the background, the fragment tagged "smsCode" is waited for
            // rather than its dialog's views.
            assertTrue(AppDriver.waitUntil(() -> fragments.findFragmentByTag("smsCode") != null, 20000));
        });
        Dialog code = waitForDialogWith(R.id.edit_code);
        typeAndClick(code, R.id.edit_code, "000000", R.id.submit_code);
        // The wrong code leaves the same dialog open with its error view shown, so the right code
        // can be typed into it.
        assertTrue(AppDriver.waitUntil(() -> code.findViewById(R.id.text_view_error).getVisibility() == View.VISIBLE,
                20000));
        AppDriver.inBackground(AppDriver.front(), () -> {
            typeAndClick(code, R.id.edit_code, "424242", R.id.submit_code);
            // Once the right code is taken, the fragment is removed and the channel screen with
            // its "Documents" entry follows.
            assertTrue(AppDriver.waitUntil(() -> fragments.findFragmentByTag("smsCode") == null, 20000));
        });
        AppDriver.waitFor(ChannelActivity.class, 20000);
        assertTrue(waitForText("Documents"));
    }

    @Test
    public void pinIsSetThenAskedOnStartAndAWrongOneRefused() {
        AppDriver.signIn("STANDIN-PINSET", "bob", "bob-pass");
        // The first sign-in asks for a new PIN; 2468 is set here and is the one asked for after
        // the restart.
        typeAndClick(waitForDialogWith(R.id.pin), R.id.pin, "2468", R.id.btn_login);
        assertTrue(AppDriver.waitUntil(() -> shownDialogWith(R.id.pin) == null, 20000));

        restart();
        AppDriver.waitFor(ChannelActivity.class, 20000);
        Dialog pin = waitForDialogWith(R.id.pin);
        typeAndClick(pin, R.id.pin, "1111", R.id.btn_login);
        // A wrong PIN (1111) shows the invalid authentication text and keeps the PIN dialog, which
        // is reused below.
        assertTrue(waitForText(RuntimeEnvironment.getApplication().getString(R.string.err_invalid_auth)));
        typeAndClick(pin, R.id.pin, "2468", R.id.btn_login);
        // Only the PIN set before closes the dialog and leaves the channel screen in front.
        assertTrue(AppDriver.waitUntil(() -> !pin.isShowing(), 20000));
        assertTrue(AppDriver.front() instanceof ChannelActivity);
    }

    @Test
    public void termsOfUseMustBeAcceptedToGoOn() {
        Activity channels = AppDriver.signIn("STANDIN-TERMS", "bob", "bob-pass");
        String title = channels.getString(R.string.terms_of_use_title);
        assertTrue(waitForText(title));
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        // The accept button starts disabled and is enabled only once the terms page has finished
        // loading.
        assertFalse(terms.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        WebView page = terms.findViewById(R.id.webView);
        // Robolectric's WebView loads nothing, so the test tells the client the page finished, as
        // the browser engine would.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Accepting closes the dialog and keeps the channel screen open.
        assertFalse(terms.isShowing() || channels.isFinishing());

        restart();
        AppDriver.waitFor(ChannelActivity.class, 20000);
        assertTrue(waitForText("Documents"));
        // After the restart the terms are not asked again, as they were accepted.
        assertFalse(AppDriver.showsText(AppDriver.front(), title));
    }

    @Test
    public void offlineAccessExpiresAfterTheUsersLimitAndIsWipedLater() {
        AppDriver.signIn("STANDIN-OFFLINE", "bob", "bob-pass");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device is made to look disconnected. The broadcast lets the app notice, as Android
        // would announce the change.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SharedPreferences prefs = app.getSharedPreferences("ZenveriaMobilePrefs", Context.MODE_PRIVATE);
        // 0 is the default for an absent key, so a positive value means the app has recorded when
        // it went offline.
        assertTrue(AppDriver.waitUntil(() -> prefs.getLong("preferencesKeyWentOfflineTimestamp", 0) > 0, 20000));

        // the device's time goes on: 2 hours offline (the user's limit is 1 hour), then 4 days (data is wiped after 3)
        long wentOffline = prefs.getLong("preferencesKeyWentOfflineTimestamp", 0);
        // 2 * 3600 * 1000 = 7,200,000 ms earlier, one hour past the user's one-hour limit.
        prefs.edit().putLong("preferencesKeyWentOfflineTimestamp", wentOffline - 2 * 3600 * 1000L).commit();
        restart();
        assertTrue(waitForText(app.getString(R.string.offlineExpired)));

        // 4 * 24 * 3600 * 1000 = 345,600,000 ms earlier, one day past the three after which data
        // is wiped.
        prefs.edit().putLong("preferencesKeyWentOfflineTimestamp", wentOffline - 4 * 24 * 3600 * 1000L).commit();
        restart();
        assertTrue(waitForText(app.getString(R.string.offlineWipeExpired)));
        // Besides the message, the app records in the preferences that the data was wiped.
        assertTrue(AppDriver.waitUntil(() -> prefs.getBoolean("preferencesKeyDataWiped", false), 20000));
    }

    @Test
    public void updateIsAskedForWhenTheContentSourceNeedsANewerApp() {
        Activity channels = AppDriver.signIn("STANDIN-UPDATE", "bob", "bob-pass");
        assertTrue(waitForText(channels.getString(R.string.new_version_available)));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button declines the update.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        // Declining closes the dialog and keeps the channel screen open, so the app can still be
        // used.
        assertFalse(update.isShowing() || channels.isFinishing());
    }
}
