package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** From the start: the ways of signing in to the content source the company code names. */
@RunWith(RobolectricTestRunner.class)
public class ContentSourcesBindingsActivityTest extends WithStandinServer {

    private static Activity enterCode(String code) {
        Activity landing = AppDriver.launch();
        AppDriver.type(landing, R.id.landing_code_edit, code);
        AppDriver.click(landing, R.id.landing_submit_button);
        Activity signIn = AppDriver.waitFor(ContentSourcesBindingsActivity.class, 20000);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(signIn, "Welcome to Stand-in Content"), 20000));
        return signIn;
    }

    /** What the user's browser posts to a sign-in page of the server; the redirect's target, if any. */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed so that the reply's Location header comes back to the caller
        // instead of the page it points to.
        http.setInstanceFollowRedirects(false);
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Any status of 400 or above fails the test; a reply without a Location header makes the
        // method return null.
        assertTrue(http.getResponseCode() < 400);
        return http.getHeaderField("Location");
    }

    @Test
    public void wrongPasswordIsRefusedThenPasswordAndPinSignIn() {
        Activity signIn = enterCode("STANDIN-PIN");
        // This code's source asks for a PIN, so the PIN row must be visible.
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.row_pin).getVisibility());
        AppDriver.type(signIn, R.id.username, "alice");
        AppDriver.type(signIn, R.id.password, "wrong");
        AppDriver.type(signIn, R.id.pin, "1234");
        AppDriver.click(signIn, R.id.btn_login);
        // A wrong password keeps the user on this screen, which must show the verify-credentials
        // text; the second try only retypes the password and reuses the username and PIN already
        // entered.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(signIn,
                signIn.getString(R.string.verify_credentials)), 20000));

        AppDriver.type(signIn, R.id.password, "alice-pass");
        AppDriver.click(signIn, R.id.btn_login);
        Activity channels = AppDriver.waitFor(ChannelActivity.class, 20000);
        assertTrue(AppDriver.texts(channels).toString(),
                AppDriver.waitUntil(() -> AppDriver.showsText(channels, "Documents"), 20000));
    }

    @Test
    public void associationCodeLinkedOnTheWebThenTheAccountIsChosen() throws Exception {
        Activity signIn = enterCode("STANDIN-LINK");
        TextView code = signIn.findViewById(R.id.tv_associationcode);
        // The wait lasts until the code from the server shows in the view as exactly six digits.
        assertTrue(AppDriver.waitUntil(() -> code.getText().toString().matches("\\d{6}"), 20000));

        // Posting the shown code with bob's credentials binds the account on the server side, with
        // no further input in the app.
        post(AppDriver.server.getBaseUrl() + "/link", "code=" + code.getText() + "&accountName=bob&password=bob-pass");
        // bob, the one bound user, is chosen by ChooseAccountActivity itself
        Activity channels = AppDriver.waitFor(ChannelActivity.class, 20000);
        assertTrue(AppDriver.texts(channels).toString(),
                AppDriver.waitUntil(() -> AppDriver.showsText(channels, "Documents"), 20000));
    }

    /** A content source that allows unbound users: its code leads to its channels as the default user, without signing in. */
    @Test
    public void codeWhoseSourceAllowsUnboundUsersBrowsesAndOpensWithoutSigningIn() {
        Activity landing = AppDriver.launch();
        AppDriver.type(landing, R.id.landing_code_edit, "STANDIN-OPEN");
        AppDriver.click(landing, R.id.landing_submit_button);
        Activity channels = AppDriver.waitFor(ChannelActivity.class, 20000);
        // Documents, then Images, then Test card are opened in turn, each from the screen the
        // previous step returned.
        Activity viewer = AppDriver.open(AppDriver.open(AppDriver.open(channels, "Documents"), "Images"), "Test card");
        // The image counts as opened once the fragment in image_container has a view whose
        // drawable is set.
        assertTrue(AppDriver.waitUntil(() -> {
            Fragment shown = ((ImageViewActivity) viewer).getSupportFragmentManager().findFragmentById(R.id.image_container);
            return shown != null && shown.getView() != null && ((ImageView) shown.getView()).getDrawable() != null;
        }, 20000));
        // No BindUser request may be sent, and every download-info request must name the system
        // user context; if none was sent, the loop checks nothing.
        assertTrue(AppDriver.server.requests("Zenveria.ContentSources.BindUser").isEmpty());
        for (Map<String, String> request : AppDriver.server.requests("Zenveria.Content.GetContentDownloadInfo")) {
            assertEquals("app_context_system", request.get("user_context"));
        }
    }

    @Test
    public void webSignInCompletesWhenThePageHandsOverTheUser() throws Exception {
        Activity landing = AppDriver.launch();
        AppDriver.type(landing, R.id.landing_code_edit, "STANDIN-WEB");
        AppDriver.click(landing, R.id.landing_submit_button);
        Activity web = AppDriver.waitFor(BaseInteractiveViewerActivity.class, 20000);
        WebView webView = AppDriver.find(web.getWindow().getDecorView(), WebView.class);
        String page = shadowOf(webView).getLastLoadedUrl();

        // The browser's post returns the redirect target, and passing it to the page's
        // WebViewClient as a navigation is what a real WebView would do when following that
        // redirect.
        String handOver = post(page, "accountName=bob&password=bob-pass");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, handOver);
        Activity channels = AppDriver.waitFor(ChannelActivity.class, 20000);
        assertTrue(AppDriver.texts(channels).toString(),
                AppDriver.waitUntil(() -> AppDriver.showsText(channels, "Documents"), 20000));
    }
}
