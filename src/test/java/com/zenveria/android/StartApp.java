package com.zenveria.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.zenveria.android.ui.activity.ChannelActivity;
import com.zenveria.android.ui.activity.ContentSourcesBindingsActivity;

import java.io.File;

/**
 * The start command (README): starts the API stand-in and points the app at it, then starts the app as
 * Android does (the manifest's Application, then its launcher activity), runs the main looper until the
 * first screen settles, prints the visible texts of the screen in front and writes a screenshot to
 * -Dscreenshot=FILE (default target/start.png). Its name does not end in Test: plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends WithStandinServer {

    @Test
    public void start() throws Exception {
        // Permissions are granted first, as for a user who allowed them.
        Activity activity = AppDriver.launch();
        String code = System.getProperty("code");
        if (code != null) { // -Dcode=STANDIN [-Duser=bob -Dpassword=bob-pass]: enter them as a user would
            AppDriver.type(activity, R.id.landing_code_edit, code);
            AppDriver.click(activity, R.id.landing_submit_button);
            activity = AppDriver.waitFor(ContentSourcesBindingsActivity.class, 20000);
            if (System.getProperty("user") != null) {
                AppDriver.type(activity, R.id.username, System.getProperty("user"));
                // Without -Dpassword an empty password is typed.
                AppDriver.type(activity, R.id.password, System.getProperty("password", ""));
                AppDriver.click(activity, R.id.btn_login);
                activity = AppDriver.waitFor(ChannelActivity.class, 20000);
                // The condition never holds: this just runs the looper and background work for 3
                // seconds, so the channel screen fills before its texts are read.
                AppDriver.waitUntil(() -> false, 3000);
                // Read again, since another screen may have started during those 3 seconds.
                activity = AppDriver.front();
            }
        }
        System.out.println("== " + activity.getClass().getName());
        for (String text : AppDriver.texts(activity)) {
            System.out.println(text);
        }
        // Without -Dscreenshot the image goes to target/start.png, relative to the working
        // directory.
        File out = new File(System.getProperty("screenshot", "target/start.png"));
        AppDriver.screenshot(activity, out);
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }
}
