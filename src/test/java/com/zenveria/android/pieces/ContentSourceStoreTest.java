/*
 * Enters the company code on the landing screen and waits for the sign-in screen. It then reads
 * the saved content source through the app's own database instance, taken from its dependency
 * graph by reflection, and checks each field parsed from the server's answer. The stored row is
 * turned back into objects with the same cursor parser, so the checks cover both the saving and
 * the reading side.
 */
package com.zenveria.android.pieces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.ui.activity.ContentSourcesBindingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** The content source that the server's XML answer to the company code describes is saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class ContentSourceStoreTest extends WithStandinServer {

    @Test
    public void contentSourceFromTheCompanyCodeIsSavedAndReadBack() throws Exception {
        Activity landing = AppDriver.launch();
        AppDriver.type(landing, R.id.landing_code_edit, "STANDIN");
        AppDriver.click(landing, R.id.landing_submit_button);
        // The database is read only after the sign-in screen has opened.
        AppDriver.waitFor(ContentSourcesBindingsActivity.class, 20000);

        IDatabaseManager databaseManager = component("provideDatabaseManagerProvider");
        // Lookup by company code; exactly one source must come back.
        List<ContentSource> stored = ContentSource.ContentSources.parseContentSourcesFromDbCursor(
                databaseManager.getContentSourceByMCode("STANDIN"));
        assertEquals(1, stored.size());
        ContentSource cs = stored.get(0);
        assertEquals("standin-source", cs.slug);
        assertEquals("Stand-in Content", cs.getTitle());
        assertEquals("Content served by the stand-in for the Zenveria API servers", cs.getDescription());
        // Only the endings of the URLs are checked, which leaves the host part open.
        assertTrue(cs.getImageUrl(), cs.getImageUrl().endsWith("/thumb.png"));
        assertTrue(cs.getManageAccountUrl(), cs.getManageAccountUrl().endsWith("/files/weblink.html"));
        assertEquals("support@standin.example", cs.getContactSupport());
        assertTrue(cs.isSupportsCollections() && cs.isSupportsNotes() && cs.isSupportsSubscriptions());
        assertTrue(cs.isSupportsSharedCollectionsPassword() && cs.getAllowEmailLinksToCollectionItems());
        assertTrue(cs.isLocked() && cs.isSupportsUserBindings());
        // Both flags must be false: unbound users are not allowed and SSL is not required.
        assertFalse(cs.isAllowsUnboundUsers() || cs.requiresSSL());
        assertTrue(cs.getBindingMethods().toString(), cs.supportBindingMethod("UsernamePassword"));
        // With exactly one binding method, username and password is the only one.
        assertEquals(1, cs.getBindingMethods().size());
    }

    @SuppressWarnings("unchecked")
    private static <T> T component(String provider) throws Exception {
        Object component = Zenveria.getComponent();
        Field field = component.getClass().getDeclaredField(provider);
        field.setAccessible(true);
        return ((javax.inject.Provider<T>) field.get(component)).get();
    }
}
