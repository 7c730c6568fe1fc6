package com.zenveria.android.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.DirectoryType;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/** MediaManager opens each kind of item of the signed-in user's channels in the screen that shows it. */
@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest extends WithStandinServer {

    @Test
    public void eachKindOfItemOpensInItsScreen() throws Exception {
        FragmentActivity channels = (FragmentActivity) AppDriver.signIn("STANDIN", "bob", "bob-pass");
        // The explicit type witness is needed because the result is used directly in a call chain,
        // which leaves inference no target type.
        ContextId context = this.<ISettingsManager>component("provideSettingsManagerProvider").getLastActiveContextId();
        IDatabaseManager databaseManager = component("provideDatabaseManagerProvider");
        // Items are opened by id from the database, so all three channels must have synced first.
        // The wait polls for up to 20000 ms.
        assertTrue(AppDriver.waitUntil(() -> !databaseManager.getChannelContent(ChannelId.make("ch-images", context)).isEmpty()
                && !databaseManager.getChannelContent(ChannelId.make("ch-web", context)).isEmpty()
                && !databaseManager.getChannelContent(ChannelId.make("ch-media", context)).isEmpty(), 20000));

        // Insertion order sets the order in which items are opened and keeps both maps in the same
        // order in a failure message.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("doc-pdf", "PdfViewerActivity");
        expected.put("doc-slides", "MmpmViewerActivity");
        expected.put("doc-image", "ImageViewActivity");
        expected.put("doc-interactive", "InteractiveViewerActivity");
        expected.put("doc-link", "WebViewActivity");
        expected.put("ep-audio", "EpisodeShowActivity");
        expected.put("ep-video", "PlayerActivity");
        BaseMediaManager mediaManager = component("provideMediaManagerProvider");
        Map<String, String> opened = new LinkedHashMap<>();
        for (String slug : expected.keySet()) {
            mediaManager.openMediaItem(channels, ItemId.make(slug, context), 0, DirectoryType.CHANNEL, false, null, null);
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // what its own call started. It returns null when nothing started, and that null is
            // recorded as the mismatch.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // For "com.zenveria.android.ui.activity.PdfViewerActivity", or the short form
            // ".ui.activity.PdfViewerActivity", the regex strips everything up to the last dot,
            // leaving "PdfViewerActivity". An intent with no component is recorded as its toString
            // so that it shows in the failure.
            opened.put(slug, started == null ? null : started.getComponent() == null ? started.toString()
                    : started.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        assertEquals(expected, opened);
    }

    @SuppressWarnings("unchecked")
    private <T> T component(String provider) throws Exception {
        Object component = Zenveria.getComponent();
        Field field = component.getClass().getDeclaredField(provider);
        field.setAccessible(true);
        return ((javax.inject.Provider<T>) field.get(component)).get();
    }
}
