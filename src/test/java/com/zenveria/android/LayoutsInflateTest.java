/*
 * Inflates each layout file under src/main/res through a freshly set-up activity and records every
 * failure instead of stopping at the first one. Before each qualified directory is handled, the
 * runtime qualifiers are switched so that the layout resolves under a matching configuration. The
 * resource id comes from R.layout by reflection on the file name. The test fails if any inflation
 * threw, or if 100 or fewer layouts inflated.
 */
package com.zenveria.android;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every layout of the app's R.layout (those of src/main/res, each qualified variant too) inflates in an
 * activity themed as the manifest gives it; the activity hosts the fragments some layouts declare.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflatesWithTheAppTheme() throws Exception {
        List<String> failed = new ArrayList<>();
        int inflated = 0;
        // The path is relative, so the tests must run with the module root as the working
        // directory.
        File[] dirs = new File("src/main/res").listFiles((dir, name) -> name.startsWith("layout"));
        Arrays.sort(dirs); // "layout" first, then its qualified variants
        for (File dir : dirs) {
            if (dir.getName().contains("-")) {
                // For "layout-land", the substring is "land". The leading "+" layers it onto the
                // current configuration instead of replacing it.
                RuntimeEnvironment.setQualifiers("+" + dir.getName().substring("layout-".length()));
            }
            // The host is built after the qualifiers change so that its resources and theme see
            // them.
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            LayoutInflater inflater = host.getLayoutInflater();
            for (String file : dir.list()) {
                // This assumes each file ends in ".xml", so "main.xml" becomes "main".
                String name = file.substring(0, file.length() - ".xml".length());
                try {
                    // A file with no matching static field throws NoSuchFieldException, which is
                    // recorded as a failure like any inflation error.
                    int id = R.layout.class.getField(name).getInt(null);
                    // The parent only supplies layout params. Because attachToRoot is false,
                    // nothing is added to it.
                    inflater.inflate(id, new FrameLayout(host), false);
                    inflated++;
                } catch (Exception e) {
                    // The cause is appended because inflation errors wrap the underlying
                    // exception.
                    failed.add(dir.getName() + "/" + name + ": " + e + (e.getCause() == null ? "" : " / " + e.getCause()));
                }
            }
        }
        assertTrue(failed.size() + " failed:\n" + String.join("\n", failed), failed.isEmpty());
        assertTrue(inflated > 100);
    }
}
