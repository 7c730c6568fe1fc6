/*
 * Signs in, opens the drawer and goes through the Workspaces list into one workspace. It then
 * checks the home page two ways: the item types in the page fragment's view model, and the set of
 * view holder classes the rows bind. Next it opens a Featured item in its viewer and comes back,
 * then switches to the Media page from the menu and checks that the fragment's page and the
 * activity title follow. Before the workspaces are requested, the static token is replaced so that
 * the token refresh path runs first.
 */
package com.zenveria.android.features.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.network.NetworkManager;
import com.zenveria.android.ui.activity.PdfViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** From the start: the workspaces from the drawer, a workspace's page with each section type, its pages menu. */
@RunWith(RobolectricTestRunner.class)
public class WorkspacesTest extends WithStandinServer {

    @Test
    public void opensAWorkspaceShowsEachSectionMovesBetweenPagesAndOpensAnItem() {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        // Pending work from sign-in is settled before the drawer is touched. Passing false opens
        // the drawer without animation.
        AppDriver.settle();
        ((DrawerLayout) channels.findViewById(R.id.channel_drawer_layout)).openDrawer(GravityCompat.START, false);
        NetworkManager.token = "expired"; // the JSON API answers code 20: the app gets a new token and asks again
        AppDriver.tap(channels, "Workspaces");
        // waitFor returns the started activity, which is then the target of the tap.
        AppDriver.tap(AppDriver.waitFor(WorkspacesActivity.class, 20000), "Stand-in workspace");
        WorkspaceActivity workspace = AppDriver.waitFor(WorkspaceActivity.class, 20000);

        // the home page: its rows from GetWorkspaces in the page's view model, a view for each section type
        RecyclerView rows = workspace.findViewById(R.id.workspace_rows);
        // The rows arrive asynchronously from the network, so the adapter can be null or empty at
        // first.
        assertTrue(AppDriver.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0, 20000));
        // Asking the fragment's own store returns the view model instance the fragment already
        // holds, not a new one.
        WorkspacePageViewModel page = new ViewModelProvider(pageFragment(workspace)).get(WorkspacePageViewModel.class);
        List<String> types = new ArrayList<>(); // 7 rows, three of them with two sections
        for (WorkspaceItem item : page.getWorkspacePageItems().getValue()) {
            types.add(item.getItem().getType().name());
        }
        // These are items in order, not rows, so "Image" appears twice.
        assertEquals(Arrays.asList("Text", "Image", "Image", "Video", "Search", "Items", "Navigation", "Folder", "Embed",
                "HTML"), types);
        Set<String> sections = new HashSet<>();
        // A RecyclerView only has children for laid-out positions. Scrolling each position into
        // view and settling makes every holder type bind at least once.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            AppDriver.settle();
            for (int c = 0; c < rows.getChildCount(); c++) {
                // For example, "WorkspaceItemTextViewHolder" becomes "Text". The set removes
                // holders seen on several scroll steps.
                sections.add(rows.getChildViewHolder(rows.getChildAt(c)).getClass().getSimpleName()
                        .replace("WorkspaceItem", "").replace("ViewHolder", ""));
            }
        }
        // These are nine distinct kinds against the ten items above, because the two Image items
        // share one holder.
        assertEquals(new HashSet<>(Arrays.asList("Text", "Image", "Video", "Embed", "HTML", "Items", "Folder",
                "Search", "Navigation")), sections);

        // an item of the Featured section opens in its viewer
        rows.scrollToPosition(types.indexOf("Items"));
        AppDriver.settle();
        // The tap is found by visible text, so the Featured row must be on screen first.
        AppDriver.tap(workspace, "Product sheet");
        AppDriver.waitFor(PdfViewerActivity.class, 20000);
        // This goes back to the workspace so that its menu can be used next.
        AppDriver.back();

        // the menu's pages: the Media page
        workspace.findViewById(R.id.workspace_menu).performClick();
        AppDriver.settle();
        // The tap opens the entry labelled with the current page, then picks "Media" from what it
        // shows.
        AppDriver.tap(workspace, "Pages: Home");
        AppDriver.tap(workspace, "Media");
        // The page slug and the page content can change at different times, so the wait covers
        // both.
        assertTrue(AppDriver.waitUntil(() -> "page-media".equals(pageFragment(workspace).getPage().getSlug())
                && AppDriver.showsText(workspace, "Tone"), 20000));
        assertEquals("Media", workspace.getTitle().toString());
    }

    /**
     * The fragment is looked up again on each call, so after a page switch it returns the fragment
     * now in the container.
     */
    private static WorkspacePageFragment pageFragment(WorkspaceActivity workspace) {
        return (WorkspacePageFragment) workspace.getSupportFragmentManager().findFragmentById(R.id.workspace_fragment_container);
    }
}
