/*
 * Launches the app without the permissions granted, enters the company code and steps through the
 * permission flow by hand. Robolectric records the activity's permission requests but does not
 * answer them, so the test calls onRequestPermissionsResult itself. Between the refusal and the
 * grant it sets the package manager's rationale flag, so the app sees that the rationale should be
 * shown. waitForDialog polls until the latest alert dialog is showing, and tapOk presses its
 * positive button and lets the app settle.
 */
package com.zenveria.android.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.ui.activity.ContentSourcesBindingsActivity;
import com.zenveria.android.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** From a start without the runtime permissions: the critical one is asked for, refused once, then granted. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest extends WithStandinServer {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void refusedOnceThenGrantedGoesOnToSignIn() {
        Activity landing = AppDriver.launch(false);
        AppDriver.type(landing, R.id.landing_code_edit, "STANDIN");
        AppDriver.click(landing, R.id.landing_submit_button);

        // before asking, the app says why (the content source's title in it)
        AlertDialog why = waitForDialog();
        assertTrue(shadowOf(why).getMessage().toString().contains("Stand-in Content"));
        tapOk(why);
        Activity splash = AppDriver.front();
        assertTrue(splash instanceof SplashActivity);
        // The request is read from the splash activity after the first OK; it must ask for the
        // storage permission alone.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, asked.requestedPermissions);

        // refused: Android now wants the rationale shown; the app shows it and asks once more
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // The denial is passed back with the recorded request code so that the activity can match
        // it to its request.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AppDriver.settle();
        AlertDialog rationale = waitForDialog();
        // A different dialog object shows that a new dialog was opened, not the first one still on
        // screen.
        assertTrue(rationale != why);
        tapOk(rationale);
        ShadowActivity.PermissionsRequest askedAgain = shadowOf(splash).getLastRequestedPermission();
        // A new request object shows that the app asked a second time.
        assertTrue(askedAgain != asked);

        // granted: the waiting start goes on to the sign-in
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(askedAgain.requestCode, askedAgain.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.waitFor(ContentSourcesBindingsActivity.class, 20000);
    }

    /**
     * Returns the latest dialog even if the 20 s wait ran out; assertNotNull only fails when no
     * alert dialog exists at all.
     */
    private static AlertDialog waitForDialog() {
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * settle lets the click's effects run before the next step reads the screen.
     */
    private static void tapOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }
}
