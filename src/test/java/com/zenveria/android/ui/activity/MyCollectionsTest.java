package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;
import java.util.Map;

/**
 * From the start: the user's collections and those shared with him, reached from the drawer of the channel browser.
 * The helpers (package-private) serve the other collection and share tests of this package as well.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionsTest extends WithStandinServer {

    @Test
    public void listsMineAndSharedThenCreatesRenamesAndDeletesOne() {
        Activity my = myCollections(AppDriver.signIn("STANDIN", "bob", "bob-pass"));
        // The shared collection is listed even while the user's own list is empty.
        assertTrue(AppDriver.texts(my).toString(), AppDriver.waitUntil(() -> AppDriver.showsText(my, "Starter kit")
                && AppDriver.showsText(my, "You have no collections yet."), 20000));

        AppDriver.click(my, R.id.collection_lists_new_collection_button);
        typeInDialog("Trip kit");
        AppDriver.tap(my, "OK");
        assertTrue(AppDriver.texts(my).toString(), AppDriver.waitUntil(() -> AppDriver.showsText(my, "Trip kit"), 20000));
        // The add request carries the name exactly as typed in the dialog.
        assertEquals("Trip kit", last("Zenveria.Collections.AddCollection").get("name"));

        AppDriver.tap(my, "Trip kit");
        Toolbar toolbar = my.findViewById(R.id.collection_host_toolbar);
        // The toolbar menu fills only after the collection opens. Waiting avoids menuItem's
        // AssertionError.
        assertTrue(AppDriver.waitUntil(() -> toolbar.getMenu().size() > 0, 20000));
        menu(toolbar, "Rename collection");
        typeInDialog("Road kit");
        AppDriver.tap(my, "OK");
        assertTrue(AppDriver.texts(my).toString(), AppDriver.waitUntil(() -> AppDriver.showsText(my, "Road kit")
                && !AppDriver.showsText(my, "Trip kit"), 20000));
        assertEquals("Road kit", last("Zenveria.Collections.UpdateCollection").get("name"));

        menu(toolbar, "Delete collection");
        assertTrue(AppDriver.texts(my).toString(), AppDriver.waitUntil(() -> !AppDriver.showsText(my, "Road kit"), 20000));
        // Exactly one delete request must reach the server.
        assertEquals(1, AppDriver.server.requests("Zenveria.Collections.DeleteCollection").size());
    }

    // ---- helpers: the drawer, taps on texts, menus and dialogs as a user would

    /** From the root of the channel browser: the drawer's My collections. */
    static Activity myCollections(Activity channels) {
        // Pending work is settled first so the drawer layout is ready.
        AppDriver.settle();
        ((DrawerLayout) channels.findViewById(R.id.channel_drawer_layout)).openDrawer(GravityCompat.START, false);
        AppDriver.tap(channels, "My collections");
        return AppDriver.waitFor(MyCollectionsActivity.class, 20000);
    }

    /** Long-presses the item's row in the channel browser, chooses Add to collection and the collection. */
    static void addToCollection(Activity browser, String item, String collection) {
        // The view is looked up again after the wait, since the list can rebuild its rows.
        assertTrue(AppDriver.waitUntil(() -> AppDriver.shown(browser, item) != null, 20000));
        View row = AppDriver.shown(browser, item);
        // Climbs from the text to the row that is a direct child of the list. The text must sit
        // inside an AbsListView, or the climb fails.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        ((AbsListView) row.getParent()).showContextMenuForChild(row);
        AppDriver.settle();
        AppDriver.tap(browser, "Add to collection");
        AppDriver.tap(browser, collection);
    }

    /** Chooses the entry of the popup menu shown last, as a user would. */
    static void popupTap(String title) {
        AppDriver.settle();
        // Fails with a NullPointerException if no popup menu has been shown.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (title.contentEquals(popup.getMenu().getItem(i).getTitle())) {
                // The listener is called directly, then the popup is dismissed, as a user's choice
                // would close it.
                Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                popup.dismiss();
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError(title + " not in the popup menu");
    }

    /** The parameters of the last request the stand-in received for the action. */
    static Map<String, String> last(String action) {
        List<Map<String, String>> requests = AppDriver.server.requests(action);
        // An empty list fails with the action's name rather than an index error.
        assertFalse(action + " never asked", requests.isEmpty());
        return requests.get(requests.size() - 1);
    }

    /** Chooses the entry of the toolbar's menu, as a user would. */
    static void menu(Toolbar toolbar, String title) {
        // Runs the item's action as a tap on it would, with no flags.
        toolbar.getMenu().performIdentifierAction(menuItem(toolbar, title).getItemId(), 0);
        AppDriver.settle();
    }

    static MenuItem menuItem(Toolbar toolbar, String title) {
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            // contentEquals compares against the title as a CharSequence, whatever its class.
            if (title.contentEquals(toolbar.getMenu().getItem(i).getTitle())) {
                return toolbar.getMenu().getItem(i);
            }
        }
        throw new AssertionError(title + " not in the menu");
    }

    /** Types the name in the collection name dialog shown last. */
    static void typeInDialog(String text) {
        AppDriver.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_new_collection_name_edittext)).setText(text);
        AppDriver.settle();
    }
}
