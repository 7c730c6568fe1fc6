package com.zenveria.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandinServer;

/**
 * The start command (README): starts the API stand-in, points the app at it, then starts the app as
 * Android does: the Application of the manifest, then the manifest's launcher activity. It runs the main
 * looper until the first screen settles, prints the visible texts of the screen in front and writes a
 * screenshot to -Dscreenshot=FILE (default target/start.png). Its name does not end in Test, so plain
 * `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static StandinServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandinServer.start(0);
        server.applySystemProperties();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("== " + activity.getClass().getName());
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        File out = new File(System.getProperty("screenshot", "target/start.png"));
        screenshot(activity, out);
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    /** Starts the launcher activity of the manifest and returns the activity in front once the looper settles. */
    static Activity launch() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass = activityClass(context, launcher);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        return settle(activity);
    }

    /** Runs the looper and follows started activities until no new one is started. */
    static Activity settle(Activity activity) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(activityClass(context, next), next).setup().get();
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(android.content.Context context, Intent intent) {
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (name == null) {
                name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            }
            ActivityInfo info = context.getPackageManager().getActivityInfo(
                    new android.content.ComponentName(context, name), PackageManager.MATCH_DISABLED_COMPONENTS);
            if (info.targetActivity != null) {
                name = info.targetActivity;
            }
            return (Class<? extends Activity>) Class.forName(name);
        } catch (Exception e) {
            throw new IllegalStateException("no activity for " + intent, e);
        }
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    static void screenshot(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
