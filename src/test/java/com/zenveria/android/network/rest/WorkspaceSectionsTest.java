/*
 * Parses section JSON written in the test with the Gson instance the API factory builds. It checks
 * the section type, the metadata class and the derived values the parse yields. It runs under a
 * plain Application, so the test depends only on the factory and the response classes.
 */
package com.zenveria.android.network.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionNavigationMetadataResponse;
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionResponse;
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionTextMetadataResponse;
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The JSON API's Gson reads each workspace section into the metadata class of its type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WorkspaceSectionsTest {

    /**
     * One Gson per test instance, built by the factory's invoke.
     */
    private final Gson gson = ApiGsonFactory.INSTANCE.invoke();

    private WorkspacePageSectionResponse section(String json) {
        return gson.fromJson(json, WorkspacePageSectionResponse.class);
    }

    @Test
    public void sectionTypeChoosesItsMetadata() {
        // "6-col" is read as a column span of 6; "full" below gives no span (null).
        WorkspacePageSectionResponse text = section(
                "{\"type\":\"Text\",\"offset\":0,\"colSpan\":\"6-col\",\"metadata\":{\"text\":\"<b>Hello</b>\"}}");
        assertEquals(WorkspacePageSectionType.Text, text.getType());
        assertEquals("<b>Hello</b>", ((WorkspacePageSectionTextMetadataResponse) text.getMetadata()).getText());
        assertEquals(Integer.valueOf(6), text.getColumnSpan());
        assertFalse(text.isDynamicNavigation());

        // Both "Text" and lowercase "navigation" map to their enum values. The navigation metadata
        // has its own type field, and only this section reports dynamic navigation.
        WorkspacePageSectionResponse nav = section("{\"type\":\"navigation\",\"offset\":2,\"colSpan\":\"full\","
                + "\"metadata\":{\"type\":\"carousel\",\"navigationSectionItems\":[]}}");
        assertEquals(WorkspacePageSectionType.Navigation, nav.getType());
        assertEquals("carousel", ((WorkspacePageSectionNavigationMetadataResponse) nav.getMetadata()).getType());
        assertTrue(nav.isDynamicNavigation());
        assertNull(nav.getColumnSpan());
    }

    @Test
    public void unknownTypeIsUnsupported() {
        // An unknown type such as "poll" still parses and is mapped to Unsupported.
        assertEquals(WorkspacePageSectionType.Unsupported,
                section("{\"type\":\"poll\",\"offset\":0,\"colSpan\":\"4-col\",\"metadata\":{}}").getType());
    }
}
