/*
 * Stand-in for com.commonsware.cwac.preso.PresentationService of CWAC-Presentation (not served by Maven
 * Central): a Service that, while running, shows the view made by buildPresoView on the first presentation
 * display, as an overlay window of that display (this needs the SYSTEM_ALERT_WINDOW permission). It stops
 * itself if there is no presentation display; the view is taken off when the service is destroyed.
 */
package com.commonsware.cwac.preso;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public abstract class PresentationService extends Service {

    private WindowManager windowManager;
    private View presoView;

    /** Makes the view to show on the presentation display, with that display's context. */
    protected abstract View buildPresoView(Context context, LayoutInflater inflater);

    /** The theme of the presentation's context, or 0 for the display context's own. */
    protected abstract int getThemeId();

    @Override
    public void onCreate() {
        super.onCreate();
        final DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        final Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays.length == 0) {
            stopSelf();
            return;
        }
        Context displayContext = createDisplayContext(displays[0]);
        if (getThemeId() != 0) {
            displayContext = new ContextThemeWrapper(displayContext, getThemeId());
        }
        windowManager = (WindowManager) displayContext.getSystemService(Context.WINDOW_SERVICE);
        presoView = buildPresoView(displayContext, LayoutInflater.from(displayContext));
        final int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, 0, PixelFormat.OPAQUE);
        windowManager.addView(presoView, params);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (presoView != null) {
            windowManager.removeView(presoView);
            presoView = null;
        }
        super.onDestroy();
    }
}
