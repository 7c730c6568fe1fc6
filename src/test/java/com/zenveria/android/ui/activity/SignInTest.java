/*
 * Follows the plain path from a first launch: company code STANDIN on the landing screen, then
 * bob's password on the sign-in screen. It then waits until the channel browser lists the root
 * channel Documents.
 */
package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the start: company code, sign-in, and the content source's root channels. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends WithStandinServer {

    @Test
    public void companyCodeThenPasswordShowsRootChannels() {
        Activity landing = AppDriver.launch();
        assertTrue(landing instanceof LandingActivity);
        AppDriver.type(landing, R.id.landing_code_edit, "STANDIN");
        AppDriver.click(landing, R.id.landing_submit_button);

        Activity signIn = AppDriver.waitFor(ContentSourcesBindingsActivity.class, 20000);
        AppDriver.type(signIn, R.id.username, "bob");
        AppDriver.type(signIn, R.id.password, "bob-pass");
        AppDriver.click(signIn, R.id.btn_login);

        Activity channels = AppDriver.waitFor(ChannelActivity.class, 20000);
        // The message shows the channel screen's texts if Documents never appears.
        assertTrue(AppDriver.texts(channels).toString(),
                AppDriver.waitUntil(() -> AppDriver.showsText(channels, "Documents"), 20000));
    }
}
