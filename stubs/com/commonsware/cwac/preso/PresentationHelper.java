/*
 * Stand-in for com.commonsware.cwac.preso.PresentationHelper of CWAC-Presentation (not served by Maven
 * Central). While its activity is resumed it watches the displays (DisplayManager) and tells its Listener
 * to show content on a presentation display when one is there (showPreso), and to take it back when the
 * display goes, when the helper is disabled (the system then mirrors the screen) or when the activity pauses
 * (clearPreso).
 */
package com.commonsware.cwac.preso;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

public class PresentationHelper implements DisplayManager.DisplayListener {

    /** Told when to show content on a presentation display and when to take it back. */
    public interface Listener {

        /** Show the content on this display. */
        void showPreso(Display display);

        /**
         * Take the content off the presentation display.
         *
         * @param switchToInline true when the display went away (or the helper was disabled) while the
         *                       activity is resumed, so the content is to come back to the device's screen;
         *                       false when the activity pauses
         */
        void clearPreso(boolean switchToInline);
    }

    private final Listener listener;
    private final DisplayManager displayManager;
    private boolean enabled = true;
    private boolean resumed;
    private Display current;

    public PresentationHelper(final Context context, final Listener listener) {
        this.listener = listener;
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    /** Content goes to a presentation display when there is one (the default). */
    public void enable() {
        enabled = true;
        handleRoute();
    }

    /** Content stays on the device's screen (which the system may mirror). */
    public void disable() {
        enabled = false;
        handleRoute();
    }

    public void onResume() {
        resumed = true;
        displayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
        handleRoute();
    }

    public void onPause() {
        resumed = false;
        displayManager.unregisterDisplayListener(this);
        if (current != null) {
            current = null;
            listener.clearPreso(false);
        }
    }

    @Override
    public void onDisplayAdded(final int displayId) {
        handleRoute();
    }

    @Override
    public void onDisplayChanged(final int displayId) {
        handleRoute();
    }

    @Override
    public void onDisplayRemoved(final int displayId) {
        handleRoute();
    }

    /** Brings the shown presentation in line with the displays there are now. */
    private void handleRoute() {
        if (!resumed) {
            return;
        }
        final Display target = enabled ? findPresentationDisplay() : null;
        if (current != null && (target == null || target.getDisplayId() != current.getDisplayId())) {
            current = null;
            listener.clearPreso(true);
        }
        if (target != null && current == null) {
            current = target;
            listener.showPreso(target);
        }
    }

    private Display findPresentationDisplay() {
        final Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        for (final Display display : displays) {
            if (display.isValid()) {
                return display;
            }
        }
        return null;
    }
}
