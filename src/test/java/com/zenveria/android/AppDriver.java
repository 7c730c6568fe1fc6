package com.zenveria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.downloader.DownloaderItems;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.model.MCode;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.permission.PermissionRequestor;
import com.zenveria.android.phone.PhoneStateListenerRegistrator;
import com.zenveria.android.ui.activity.ChannelActivity;
import com.zenveria.android.ui.activity.ContentSourcesBindingsActivity;
import com.zenveria.android.upload.UploadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.server.StandinServer;

/**
 * Drives the app as a user would under Robolectric: starts the API stand-in and points the app at it,
 * starts the manifest's launcher activity, follows the activities the app starts, types and taps.
 */
public final class AppDriver {

    public static StandinServer server;
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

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
     * Robolectric runs each test in a new Application but keeps the statics of the tests before, where Android starts
     * a new process: those the app keeps for its process are reset as a new process has them. The pools and timers of
     * the test before stop (a thread of it may still wait in one); UploadManager counts its instances and refuses a
     * second (the new Application builds a new one).
     */
    private static void freshProcess() {
        try {
            ((AtomicInteger) field(UploadManager.class, "instancesCount").get(null)).set(0);
            MCode mCode = (MCode) field(Zenveria.class, "mCode").get(null);
            mCode.setCustomizationMCode(null);
            mCode.setDefaultMCode(null);
            for (Field shared : Zenveria.class.getDeclaredFields()) {
                Class<?> type = shared.getType();
                if (Modifier.isStatic(shared.getModifiers()) && !Modifier.isFinal(shared.getModifiers())
                        && (ExecutorService.class.isAssignableFrom(type) || Timer.class.isAssignableFrom(type)
                        || Service.class.isAssignableFrom(type) || type == File.class
                        || type == ConnectivityManager.class || type == NotificationManager.class)) {
                    shared.setAccessible(true);
                    Object value = shared.get(null);
                    if (value instanceof ExecutorService) {
                        ((ExecutorService) value).shutdownNow();
                    } else if (value instanceof Timer) {
                        ((Timer) value).cancel();
                    }
                    shared.set(null, null);
                }
            }
            field(Zenveria.class, "deviceId").set(null, null);
            field(SecretManager.class, "deviceSecret").set(null, null);
            field(PermissionRequestor.class, "instance").set(null, null);
            field(PhoneStateListenerRegistrator.class, "instance").set(null, null);
            field(DownloadService.class, "isPausedCounter").set(null, 0L);
            field(DownloadService.class, "isClosed").set(null, false);
            field(DownloadService.class, "currentDownloadRunnable").set(null, null);
            field(DownloadService.class, "downloaderItems").set(null, new DownloaderItems()); // of the new Application
            // AsyncFetcher's pools live as long as the JVM: a fetch of the process before may wait for a channel sync
            // that the pools shut down above dropped, and would hold the fetches of this process back for ever
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().matches("\\[Zenveria\\.(priorityA|a)syncFetcher-\\d+]")) {
                    thread.interrupt();
                }
            }
            NetworkManager.token = "";
            BaseMediaManager.reset();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        services.clear();
        // a device with room for downloads: Robolectric's file systems report no free space, the app reads it at its start
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
        try {
            ((StatFs) field(Zenveria.class, "stat").get(null)).restat(storage);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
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
            startServices();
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

    /** Creates the services the app started, as Android would, and hands each its start command. */
    @SuppressWarnings("unchecked")
    private static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> service = services.get(type);
                if (service == null) {
                    service = Robolectric.buildService(type, intent).create();
                    services.put(type, service);
                }
                service.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The device loses or gets back its network, and says so as Android does. */
    public static void network(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /** The user goes back: the screen in front closes and the one below it comes to the front again. */
    public static Activity back() {
        front().onBackPressed();
        settle();
        Activity below = front();
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == below) {
                controller.pause().resume();
            }
        }
        return settle();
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

    /** The first view of the type in the tree of the view, depth first. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Turns the device: the activity is destroyed and made again from its saved state, as Android does; returns the new one. */
    public static Activity rotate(Activity activity) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                controller.recreate();
                settle();
                return controller.get();
            }
        }
        throw new AssertionError(activity + " not started");
    }

    /**
     * The user leaves the app while the action goes on: the activity stops with its state saved, as Android does;
     * then the user comes back to it, unless it finished meanwhile.
     */
    public static void inBackground(Activity activity, Runnable action) {
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == activity) {
                controller.pause().saveInstanceState(new android.os.Bundle()).stop();
                action.run();
                if (!activity.isFinishing()) {
                    controller.restart().resume();
                }
                settle();
                return;
            }
        }
        throw new AssertionError(activity + " not started");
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
        waitUntil(() -> showsText(signIn, "Welcome to"), 20000); // the content source's sign-in form is read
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

    /** The visible view that shows the text, in the dialogs shown (newest first), else in the activity. */
    public static View shown(Activity activity, String text) {
        List<android.app.Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        java.util.Collections.reverse(dialogs);
        for (android.app.Dialog dialog : dialogs) {
            View found = dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return activity == null ? null : withText(activity.getWindow().getDecorView(), text);
    }

    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row (or cell) of the list that shows the text. */
    public static View rowOf(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row or cell that shows the title, as a user would, and returns the screen it opens. */
    public static Activity open(Activity browser, String title) {
        tap(browser, title);
        if (!waitUntil(() -> front() != browser, 20000)) {
            throw new AssertionError(title + " opened nothing: " + texts(browser));
        }
        return front();
    }

    /** Waits for the text on the screen (or its dialogs) and taps it: its list row or its clickable view. */
    public static void tap(Activity activity, String text) {
        if (!waitUntil(() -> shown(activity, text) != null, 20000)) {
            throw new AssertionError(text + " not in " + texts(activity));
        }
        View view = shown(activity, text);
        while (view != null) {
            if (view.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            if (view.isClickable()) {
                view.performClick();
                break;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        settle();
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
