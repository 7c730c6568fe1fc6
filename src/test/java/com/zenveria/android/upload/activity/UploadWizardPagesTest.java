/*
 * Shares a small text file so the app opens the upload wizard, then picks the "Documents" folder
 * so the first page lets Next go on. assertPage checks three things for each step: the wizard's
 * current index, the fragment of the page it shows, and the action bar title. The page's own Back
 * button and system Back are both tried, and a rotation in between checks the page survives the
 * activity being recreated.
 */
package com.zenveria.android.upload.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.upload.fragments.ChooseNameFragment;
import com.zenveria.android.upload.fragments.SelectFolderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The upload wizard's pages show in order, each with its title: Next goes on, its Back button and Back go back. */
@RunWith(RobolectricTestRunner.class)
public class UploadWizardPagesTest extends WithStandinServer {

    @Test
    public void nextAndBackMoveThroughThePagesInOrder() throws Exception {
        AppDriver.signIn("STANDIN", "bob", "bob-pass");
        // The text file is written to a fresh temporary folder and shared by file URI with
        // ACTION_SEND, which the app answers with the upload wizard.
        File file = new File(Files.createTempDirectory("shared").toFile(), "notes.txt");
        Files.write(file.toPath(), "Notes".getBytes());
        AppDriver.start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        UploadWizardActivity wizard = AppDriver.waitFor(UploadWizardActivity.class, 20000);
        assertPage(wizard, 0, SelectFolderFragment.class, R.string.upload_select_folder);

        ListView folders = wizard.findViewById(R.id.upload_wizard_subchannels);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(wizard, "Documents"), 20000));
        // Only the rows the list has laid out are searched. performItemClick runs the list's item
        // click listener as a tap on the row does.
        for (int i = 0; i < folders.getChildCount(); i++) {
            if ("Documents".equals(((TextView) folders.getChildAt(i).findViewById(R.id.upload_subchannel)).getText().toString())) {
                folders.performItemClick(folders.getChildAt(i), i, folders.getItemIdAtPosition(i));
            }
        }
        AppDriver.click(wizard, R.id.wizard_step1_button_next);
        assertPage(wizard, 1, ChooseNameFragment.class, R.string.upload_item_title);
        AppDriver.click(wizard, R.id.wizard_step2_button_back);
        assertPage(wizard, 0, SelectFolderFragment.class, R.string.upload_select_folder);

        AppDriver.click(wizard, R.id.wizard_step1_button_next);
        assertPage(wizard, 1, ChooseNameFragment.class, R.string.upload_item_title);
        // rotate() recreates the activity, so the wizard below is a new object whose page comes
        // from the restored state.
        UploadWizardActivity turned = (UploadWizardActivity) AppDriver.rotate(wizard); // the page is kept
        assertPage(turned, 1, ChooseNameFragment.class, R.string.upload_item_title);
        // The dispatcher gets system Back as a press of the device's Back key would, not through
        // the page's Back button.
        turned.getOnBackPressedDispatcher().onBackPressed();
        AppDriver.settle();
        assertPage(turned, 0, SelectFolderFragment.class, R.string.upload_select_folder);
    }

    /**
     * The title is compared as a string, since the action bar's title is a CharSequence.
     */
    private static void assertPage(UploadWizardActivity wizard, int index, Class<?> fragment, int title) {
        assertEquals(index, wizard.getWizard().getCurrentIndex());
        assertTrue(String.valueOf(wizard.getWizard().getCurrent()), fragment.isInstance(wizard.getWizard().getCurrent()));
        assertEquals(wizard.getString(title), String.valueOf(wizard.getSupportActionBar().getTitle()));
    }
}
