/*
 * Signs in, then reads the stored channel tree back through the app's own settings and database
 * instances, which are taken from its dependency graph by reflection. The titles helper lists the
 * titles of a channel's stored content in the last active context, so it relies on both fields
 * being set first. The test polls until the images channel has content, then compares the root
 * channel's title and the titles in each channel.
 */
package com.zenveria.android.network.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.AbstractElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The channel tree the app fetches after sign-in, parsed by GetChannelContentParser, is stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class GetChannelContentParserTest extends WithStandinServer {

    /**
     * Set at the start of the test and read by titles; calling titles before they are set fails.
     */
    private IDatabaseManager databaseManager;
    private ContextId context;

    @Test
    public void channelTreeIsStoredAndReadBack() throws Exception {
        AppDriver.signIn("STANDIN", "bob", "bob-pass");
        databaseManager = component("provideDatabaseManagerProvider");
        context = this.<ISettingsManager>component("provideSettingsManagerProvider").getLastActiveContextId();
        // Polls until the nested images channel has stored content before the rest is checked.
        assertTrue(AppDriver.waitUntil(() -> !titles("ch-images").isEmpty(), 20000));

        assertEquals("Stand-in Library", databaseManager.getChannel(ChannelId.makeRoot(context)).getTitle());
        // Exact list equality also fixes the order for the root and images channels. The documents
        // and media checks use containsAll, so extra items and any order pass there.
        assertEquals(List.of("Documents", "Audio and video", "Web and interactive"), titles("__root__"));
        assertTrue(titles("ch-documents").toString(),
                titles("ch-documents").containsAll(List.of("Product sheet", "Sales slides", "Images")));
        assertEquals(List.of("Test card", "Second card"), titles("ch-images"));
        assertTrue(titles("ch-media").toString(), titles("ch-media").containsAll(List.of("Tone", "Test pattern")));
    }

    private List<String> titles(String channelSlug) {
        List<String> titles = new ArrayList<>();
        for (AbstractElement element : databaseManager.getChannelContent(ChannelId.make(channelSlug, context))) {
            titles.add(element.getTitle());
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    private <T> T component(String provider) throws Exception {
        Object component = Zenveria.getComponent();
        Field field = component.getClass().getDeclaredField(provider);
        field.setAccessible(true);
        return ((javax.inject.Provider<T>) field.get(component)).get();
    }
}
