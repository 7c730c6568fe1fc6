package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the start: the landing screen, the company code and the landing screen's other ways in. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest extends WithStandinServer {

    @Test
    public void freshStartShowsLandingThenSignedInStartGoesToChannels() {
        Activity landing = AppDriver.launch();
        assertTrue(landing instanceof LandingActivity);
        // The message is the list of texts on the landing screen, printed only if the prompt is
        // missing.
        assertTrue(AppDriver.texts(landing).toString(), AppDriver.showsText(landing, "Enter your company code"));

        AppDriver.type(landing, R.id.landing_code_edit, "STANDIN");
        AppDriver.click(landing, R.id.landing_submit_button);
        Activity signIn = AppDriver.waitFor(ContentSourcesBindingsActivity.class, 20000);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(signIn, "Welcome to Stand-in Content"), 20000));
        AppDriver.type(signIn, R.id.username, "bob");
        AppDriver.type(signIn, R.id.password, "bob-pass");
        AppDriver.click(signIn, R.id.btn_login);
        AppDriver.waitFor(ChannelActivity.class, 20000);
        // started again later, while Android keeps the process: a new session
        com.zenveria.android.network.NetworkManager.token = "";
        AppDriver.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Passes only if the relaunch lands on the channel browser again, without the landing or
        // sign-in screens, even though the token was emptied.
        AppDriver.waitFor(ChannelActivity.class, 20000);
    }

    @Test
    public void emptyCodeIsRefusedAndUnknownCodeShowsTheErrorThenTheLanding() {
        Activity landing = AppDriver.launch();
        AppDriver.click(landing, R.id.landing_submit_button);
        // An empty code sends nothing on: the same landing screen stays in front and is not
        // finishing.
        assertTrue(AppDriver.front() == landing && !landing.isFinishing());

        AppDriver.type(landing, R.id.landing_code_edit, "NOSUCHCODE");
        AppDriver.click(landing, R.id.landing_submit_button);
        // Before the server answers there is no dialog, or it is not yet showing, so both the null
        // check and isShowing are needed.
        assertTrue(AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppDriver.texts(AppDriver.front()).toString(),
                AppDriver.showsText(AppDriver.front(), landing.getString(R.string.splash_register_failed)));
        // Confirming the error returns to a landing screen, which may be a new instance; the rest
        // of the test types into that one, not the first one.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity again = AppDriver.waitFor(LandingActivity.class, 20000);
        // a known code in lower case: the server's spelling is saved, the code is found again as typed
        AppDriver.type(again, R.id.landing_code_edit, "standin-sms");
        AppDriver.click(again, R.id.landing_submit_button);
        Activity signIn = AppDriver.waitFor(ContentSourcesBindingsActivity.class, 20000);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(signIn, "Welcome to Stand-in Content"), 20000));
    }

    @Test
    public void contactRequestCodesByEmailAndDemo() {
        Activity landing = AppDriver.launch();
        landing.findViewById(R.id.landing_contact_button).performClick();
        // The shadow application records the intents of started activities; the next one is the
        // contact button's, and its data must be the contact URL.
        Intent contact = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(landing.getString(R.string.zenveria_contact_url), contact.getDataString());

        AppDriver.click(landing, R.id.landing_request_code_button);
        Activity codes = AppDriver.waitFor(SSOCodeActivity.class, 20000);
        AppDriver.type(codes, R.id.sso_code_email, "not-an-address");
        AppDriver.click(codes, R.id.sso_code_send_email);
        // A malformed address is refused in the field itself, and the error text is shown on the
        // e-mail input.
        assertEquals(codes.getString(R.string.email_invalid),
                String.valueOf(((TextView) codes.findViewById(R.id.sso_code_email)).getError()));
        AppDriver.type(codes, R.id.sso_code_email, "alice@standin.example");
        AppDriver.click(codes, R.id.sso_code_send_email);
        assertTrue(AppDriver.texts(codes).toString(), AppDriver.waitUntil(() -> AppDriver.showsText(codes,
                codes.getString(R.string.sso_code_message_complete)), 20000));
        assertEquals("alice@standin.example",
                AppDriver.server.requests("Zenveria.Authentication.SendLoginEmail").get(0).get("email"));

        // Back from the codes screen shows the landing screen again, whose demo button also leads
        // to the sign-in screen.
        codes.onBackPressed();
        AppDriver.click(AppDriver.front(), R.id.landing_demo_button);
        AppDriver.waitFor(ContentSourcesBindingsActivity.class, 20000);
    }
}
