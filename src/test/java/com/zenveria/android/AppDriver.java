package com.zenveria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenveria.android.ui.activity.ChannelActivity;
import com.zenveria.android.ui.activity.ContentSourcesBindingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandinServer;

/**
 * Drives the app as a user would under Robolectric: starts the API stand-in and points the app at it,
 * starts the manifest's launcher activity, follows the activities the app starts, types and taps.
 */
public final class AppDriver {

    public static StandinServer server;
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private AppDriver() {
    }

    /** Call from @BeforeClass: before the Application and its Dagger component are created. */
    public static void startServer() throws Exception {
        server = StandinServer.start(0);
        server.applySystemProperties();
    }

    public static void stopServer() {
        server.stop();
    }

    /** Starts the launcher activity of the manifest, as Android does, and follows it until it settles. */
    public static Activity launch() {
        return launch(true);
    }

    /** As launch(), with the runtime permissions the manifest asks for granted beforehand, as a user who allowed them. */
    public static Activity launch(boolean grantPermissions) {
        started.clear();
        freshProcess();
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Context context = RuntimeEnvironment.getApplication();
        if (grantPermissions) {
            try {
                String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(launcher);
    }

    /**
     * Robolectric keeps the app's static fields from one test to the next, where Android starts a new process:
     * UploadManager counts its instances in one and refuses a second (the new Application builds a new one).
     */
    private static void freshProcess() {
        try {
            java.lang.reflect.Field count = com.zenveria.android.upload.UploadManager.class.getDeclaredField("instancesCount");
            count.setAccessible(true);
            ((java.util.concurrent.atomic.AtomicInteger) count.get(null)).set(0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Activity start(Intent intent) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
        started.add(controller);
        controller.setup();
        return settle();
    }

    /** Runs the main looper and starts each activity the app asks for; returns the one in front. */
    public static Activity settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                break;
            }
            if (next.getComponent() == null && next.getAction() != null
                    && app.getPackageManager().resolveActivity(next, 0) == null) {
                continue; // another app's screen (browser, e-mail)
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(next), next);
            started.add(controller);
            controller.setup();
        }
        ShadowLooper.idleMainLooper();
        return front();
    }

    /** The newest activity that is not finishing. */
    public static Activity front() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return started.isEmpty() ? null : started.get(started.size() - 1).get();
    }

    /** Runs the looper, following started activities, until the condition holds (background work included). */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        settle();
        return condition.getAsBoolean();
    }

    /** Waits until an activity of the class is in front and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T waitFor(Class<T> activityClass, long millis) {
        if (!waitUntil(() -> activityClass.isInstance(front()), millis)) {
            throw new AssertionError("expected " + activityClass.getSimpleName() + " in front, found "
                    + (front() == null ? "none" : front().getClass().getSimpleName() + " " + texts(front())));
        }
        return (T) front();
    }

    /** From the start: enters the company code, signs in with user name and password, waits for the channel browser. */
    public static Activity signIn(String code, String user, String password) {
        Activity landing = launch();
        type(landing, R.id.landing_code_edit, code);
        click(landing, R.id.landing_submit_button);
        Activity signIn = waitFor(ContentSourcesBindingsActivity.class, 20000);
        type(signIn, R.id.username, user);
        type(signIn, R.id.password, password);
        click(signIn, R.id.btn_login);
        return waitFor(ChannelActivity.class, 20000);
    }

    public static boolean showsText(Activity activity, String text) {
        for (String shown : texts(activity)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        edit.setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            ActivityInfo info = context.getPackageManager().getActivityInfo(
                    new ComponentName(context, name), PackageManager.MATCH_DISABLED_COMPONENTS);
            if (info.targetActivity != null) {
                name = info.targetActivity;
            }
            return (Class<? extends Activity>) Class.forName(name);
        } catch (Exception e) {
            throw new IllegalStateException("no activity for " + intent, e);
        }
    }

    /** The texts of the visible views, dialogs' included, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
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

    public static void screenshot(Activity activity, File out) throws Exception {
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
