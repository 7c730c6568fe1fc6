/*
 * Installs the igus flavor's package in Robolectric's package manager and then launches the app.
 * The test checks that the landing screen fills in that flavor's code, and that submitting it
 * enables the igus0210 launcher alias and disables the saleskit one. It also checks that the
 * standin server then receives an AddContentSource request carrying that code.
 */
package com.zenveria.android.utils.singularity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the start, with the igus app installed: its name is pre-filled, and entering it switches to its icon. */
@RunWith(RobolectricTestRunner.class)
public class ProductFlavorTest extends WithStandinServer {

    /**
     * Launcher aliases are named by appending a suffix to this prefix, so "igus0210" gives the
     * component ALIAS + "igus0210".
     */
    private static final String ALIAS = "com.zenveria.android.ui.activity.SplashActivity.";

    @Test
    public void installedFlavourIsPrefilledAndEnablesItsLauncherIcon() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo igus = new PackageInfo();
        igus.packageName = ProductFlavor.igus.getPackageName();
        // A PackageInfo holding only the package name is enough for the app to see that package as
        // installed. It must be installed before the launch so the landing screen finds it.
        shadowOf(context.getPackageManager()).installPackage(igus);

        Activity landing = AppDriver.launch();
        TextView code = landing.findViewById(R.id.landing_code_edit);
        AppDriver.waitUntil(() -> code.getText().length() > 0, 10000);
        assertEquals("igus", code.getText().toString());

        AppDriver.click(landing, R.id.landing_submit_button);
        // Enabling the alias follows the click, so the test polls for up to 10 s before it checks
        // the other alias.
        AppDriver.waitUntil(() -> state(context, "igus0210") == PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 10000);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(context, "igus0210"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(context, "saleskit"));
        // The launch intent resolves to whichever alias is enabled, so this shows the icon the
        // launcher would open.
        assertEquals(ALIAS + "igus0210", context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
        AppDriver.waitUntil(() -> !AppDriver.server.requests("Zenveria.ContentSources.AddContentSource").isEmpty(), 10000);
        // The code typed was "igus", but the request carries the alias code "igus0210".
        assertEquals("igus0210", AppDriver.server.requests("Zenveria.ContentSources.AddContentSource").get(0).get("code"));
    }

    /**
     * Reads the enabled setting of the component ALIAS + alias; for example, "saleskit" gives
     * ALIAS + "saleskit".
     */
    private static int state(Context context, String alias) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, ALIAS + alias));
    }
}
