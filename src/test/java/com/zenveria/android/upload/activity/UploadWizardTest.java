/*
 * Starts AwsStandin once for the class and points the app at it through system properties, then
 * runs a whole upload: share a text file, pick the Documents folder, name the item and send it.
 * The test then checks the progress bar, and the single stored object's bytes and its title,
 * filename and destination metadata.
 */
package com.zenveria.android.upload.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.s3.AwsStandin;

/** From the start: a file shared to the app is uploaded through the wizard to the S3 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadWizardTest extends WithStandinServer {

    private static AwsStandin aws;

    @BeforeClass
    public static void startAws() throws Exception {
        aws = AwsStandin.start(0);
        // applySystemProperties sets properties such as zenveria.aws.url, which stopAws clears
        // again after the class.
        aws.applySystemProperties();
    }

    @AfterClass
    public static void stopAws() {
        aws.stop();
        System.clearProperty("zenveria.aws.url");
    }

    @Test
    public void sharedFileIsUploadedToTheChosenFolder() throws Exception {
        AppDriver.signIn("STANDIN", "bob", "bob-pass");
        File dir = Files.createTempDirectory("shared").toFile();
        File file = new File(dir, "minutes.txt");
        byte[] content = "Minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), content);
        AppDriver.start(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));

        Activity wizard = AppDriver.waitFor(UploadWizardActivity.class, 20000);
        // Seeing the Images subfolder afterwards confirms the tap on Documents was handled before
        // Next.
        AppDriver.tap(wizard, "Documents");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(wizard, "Images"), 20000)); // its subfolder
        AppDriver.click(wizard, R.id.wizard_step1_button_next);
        AppDriver.type(wizard, R.id.upload_new_name_edit, "Meeting minutes");
        AppDriver.click(wizard, R.id.wizard_step2_button_next);
        ProgressBar progress = wizard.findViewById(R.id.uploading_progress_bar);

        assertTrue(AppDriver.texts(wizard).toString(),
                AppDriver.waitUntil(() -> AppDriver.showsText(wizard, "Your file was uploaded."), 20000));
        // Progress is counted against the content length: "Minutes of the meeting" is 22 bytes, so
        // the bar ends with max 22 and progress 22.
        assertEquals(content.length, progress.getMax());
        assertEquals(content.length, progress.getProgress());
        // Exactly one object must be stored; its key is not checked, only its body and metadata.
        assertEquals(1, aws.objects().size());
        AwsStandin.StoredObject object = aws.objects().values().iterator().next();
        assertArrayEquals(content, object.content);
        assertEquals("Meeting minutes", object.metadata.get("title"));
        assertEquals("minutes.txt", object.metadata.get("filename"));
        // The destination is stored as ch-documents, not as the folder's title Documents.
        assertEquals("ch-documents", object.metadata.get("destination"));
    }
}
