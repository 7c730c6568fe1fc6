/*
 * Drives one collection's shares end to end with a signed-in user: a public link, a password share
 * with expiry and message, and a permission share for a user and a group found by search, then an
 * edit and a removal. Each share is made in the dialog that the toolbar's Share item opens. Its
 * fields are reached through the most recently shown dialog, so each dialog must be opened before
 * it is looked up. The shares helper reads the names straight from the Shares tab's adapter, and
 * pick fills the permission field by search. Each check on the server's recorded requests follows
 * the save it belongs to.
 */
package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.model.collections.CollectionShare;
import com.zenveria.android.model.collections.SharePermission;
import com.zenveria.android.ui.adapter.collections.CollectionSharesAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * From the start: a collection shared by a public link, by password (with expiry and message) and by permissions for a user and a group
 * found by search; its shares listed, updated and removed.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionShareTest extends WithStandinServer {

    @Test
    public void sharesByLinkPasswordAndPermissionsThenUpdatesAndRemoves() {
        // The wait for the existing share For Bob also means the tab's adapter has loaded, so the
        // later waits compare against a filled list rather than an empty one.
        Activity my = MyCollectionsTest.myCollections(AppDriver.signIn("STANDIN", "alice", "alice-pass"));
        AppDriver.tap(my, "Starter kit");
        AppDriver.tap(my, "Shares");
        assertTrue(AppDriver.waitUntil(() -> shares(my).contains("For Bob"), 20000));

        // a public link
        MyCollectionsTest.menu(my.findViewById(R.id.collection_host_toolbar), "Share");
        // ShadowDialog.getLatestDialog gives the dialog shown last, so it is read right after the
        // Share item opens the form; the form's fields are then found in its decor view.
        View link = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) link.findViewById(R.id.share_name_edittext)).setText("Client link");
        MyCollectionsTest.menu(link.findViewById(R.id.share_toolbar), "Save");
        assertTrue(AppDriver.waitUntil(() -> shares(my).contains("Client link"), 20000));
        // With only a name entered, the saved share is expected to go out with public access.
        assertEquals("public", MyCollectionsTest.last("Zenveria.Collections.AddShare").get("access"));

        // a password share with an expiry and a message
        MyCollectionsTest.menu(my.findViewById(R.id.collection_host_toolbar), "Share");
        View share = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) share.findViewById(R.id.share_name_edittext)).setText("Client room");
        ((EditText) share.findViewById(R.id.share_message_edittext)).setText("Have a look");
        // The password option is chosen and the screen settled before the password field is
        // filled.
        share.findViewById(R.id.password_share_view).performClick();
        AppDriver.settle();
        ((EditText) share.findViewById(R.id.password_share_edittext)).setText("s3cret");
        // Tapping the expiry field opens a date picker, which is the latest dialog once settled;
        // the cast fails if any other dialog came last.
        share.findViewById(R.id.expiration_edittext).performClick();
        AppDriver.settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // One year from today keeps the expiry in the future on any run day; a run in year Y picks
        // the same month and day in Y+1, and Calendar.add moves a 29 February to 28 February.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        picker.updateDate(nextYear.get(Calendar.YEAR), nextYear.get(Calendar.MONTH), nextYear.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        MyCollectionsTest.menu(share.findViewById(R.id.share_toolbar), "Save");
        assertTrue(AppDriver.waitUntil(() -> shares(my).contains("Client room"), 20000));
        Map<String, String> added = MyCollectionsTest.last("Zenveria.Collections.AddShare");
        assertEquals("password", added.get("access"));
        assertEquals("s3cret", added.get("password"));
        assertEquals("Have a look", added.get("message"));
        // Only the leading year is compared, so the rest of the expiration's format is left
        // unchecked.
        assertTrue(added.get("expiration"), added.get("expiration").startsWith(String.valueOf(nextYear.get(Calendar.YEAR))));

        // a permission share for a user and a group found by search
        MyCollectionsTest.menu(my.findViewById(R.id.collection_host_toolbar), "Share");
        View team = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) team.findViewById(R.id.share_name_edittext)).setText("Team");
        team.findViewById(R.id.permissions_share_view).performClick();
        AppDriver.settle();
        pick(team, "bob", "Bob Example");
        pick(team, "field", "Field team");
        MyCollectionsTest.menu(team.findViewById(R.id.share_toolbar), "Save");
        assertTrue(AppDriver.waitUntil(() -> shares(my).contains("Team"), 20000));
        Map<String, String> team2 = MyCollectionsTest.last("Zenveria.Collections.AddShare");
        assertEquals("permissions", team2.get("access"));
        assertEquals("user-bob", team2.get("userIds"));
        assertEquals("group-field", team2.get("groupIds"));

        // the public link shown, its share updated, then removed
        AppDriver.tap(my, "Client link");
        // Tapping a listed share opens its editing dialog, whose link field is settled before it
        // is read.
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.settle();
        TextView url = edit.findViewById(R.id.link_share_textview);
        assertTrue(String.valueOf(url.getText()), url.getText().toString().startsWith(AppDriver.server.getBaseUrl() + "/share/share-"));
        ((EditText) edit.findViewById(R.id.share_name_edittext)).setText("Client page");
        MyCollectionsTest.menu(edit.findViewById(R.id.share_toolbar), "Save");
        assertTrue(AppDriver.waitUntil(() -> shares(my).contains("Client page"), 20000));
        assertEquals("Client page", MyCollectionsTest.last("Zenveria.Collections.UpdateShare").get("name"));

        AppDriver.tap(my, "Client page");
        View remove = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // On this dialog the item labelled Delete collection removes the share; the OK that
        // follows confirms it, and exactly one RemoveShare request must reach the server.
        MyCollectionsTest.menu(remove.findViewById(R.id.share_toolbar), "Delete collection");
        AppDriver.tap(my, "OK");
        assertTrue(AppDriver.waitUntil(() -> !shares(my).contains("Client page"), 20000));
        assertEquals(1, AppDriver.server.requests("Zenveria.Collections.RemoveShare").size());
    }

    /** The names of the shares the Shares tab lists. */
    private static List<String> shares(Activity my) {
        // The view is looked up on every call because the tab may not exist yet. With no list, or
        // with another adapter, the result is an empty list rather than an error, so waitUntil can
        // keep polling it.
        RecyclerView list = my.findViewById(R.id.collection_tab_shares_recyclerview);
        List<String> names = new ArrayList<>();
        if (list != null && list.getAdapter() instanceof CollectionSharesAdapter) {
            for (CollectionShare share : ((CollectionSharesAdapter) list.getAdapter()).getData()) {
                names.add(share.getName());
            }
        }
        return names;
    }

    /** Types a search term in the access field and taps the suggestion, as a user would. */
    private static void pick(View dialog, String term, String suggestion) {
        AutoCompleteTextView access = dialog.findViewById(R.id.access_textview);
        access.setText(term);
        // The wait ends once the field's adapter holds at least one suggestion; the rows are then
        // scanned for the title given as suggestion.
        assertTrue(AppDriver.waitUntil(() -> access.getAdapter() != null && access.getAdapter().getCount() > 0, 20000));
        for (int i = 0; i < access.getAdapter().getCount(); i++) {
            if (suggestion.equals(((SharePermission) access.getAdapter().getItem(i)).getTitle())) {
                // Selecting the row and calling performCompletion does what tapping that
                // suggestion would do.
                access.setListSelection(i);
                access.performCompletion();
                AppDriver.settle();
                // After completion, the chosen title must show on the front screen.
                assertTrue(AppDriver.showsText(AppDriver.front(), suggestion));
                return;
            }
        }
        // Reached only when no suggestion's title matches; the message names both the title and
        // the term.
        throw new AssertionError(suggestion + " not suggested for " + term);
    }
}
