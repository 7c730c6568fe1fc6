/*
 * Signs in as alice and takes a collection's items through each action in order. It adds Sales
 * slides to Starter kit from the Documents channel, then in My collections removes Product sheet,
 * downloads and erases Sales slides, e-mails the collection's links, and opens Test pattern.
 * Adding, finding the collection screen and tapping popup entries come from MyCollectionsTest's
 * static helpers. The local itemMenu opens an item's popup and returns its titles, so a wait can
 * poll on how the menu changes.
 */
package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** From the start: items added to a collection from the channel browser, removed, opened, downloaded, erased and e-mailed. */
@RunWith(RobolectricTestRunner.class)
public class CollectionItemsTest extends WithStandinServer {

    @Test
    public void addsRemovesDownloadsErasesMailsAndOpensItems() {
        Activity channels = AppDriver.signIn("STANDIN", "alice", "alice-pass");
        AppDriver.tap(channels, "Documents");
        Activity docs = AppDriver.waitFor(ChannelActivity.class, 20000);
        // The toast's wording, item name then collection name, is the signal that the add
        // finished.
        MyCollectionsTest.addToCollection(docs, "Sales slides", "Starter kit");
        assertTrue(AppDriver.waitUntil(() -> "Sales slides was added to Starter kit".equals(ShadowToast.getTextOfLatestToast()), 20000));
        AppDriver.back();

        Activity my = MyCollectionsTest.myCollections(channels);
        AppDriver.tap(my, "Starter kit");
        assertTrue(AppDriver.texts(my).toString(), AppDriver.waitUntil(() -> AppDriver.showsText(my, "Sales slides"), 20000));
        // Product sheet is removed without being added here, so it is expected in Starter kit
        // already. Its removal must send doc-pdf as the content slug.
        itemMenu(my, "Product sheet");
        MyCollectionsTest.popupTap("Remove from collection");
        assertTrue(AppDriver.texts(my).toString(), AppDriver.waitUntil(() -> !AppDriver.showsText(my, "Product sheet"), 20000));
        assertEquals("doc-pdf", MyCollectionsTest.last("Zenveria.Collections.RemoveContent").get("contentSlug"));

        itemMenu(my, "Sales slides");
        MyCollectionsTest.popupTap("Download");
        // itemMenu reopens the popup on every poll, so the wait sees the entry change from
        // Download to Erase downloaded once the file is stored. The popup from the last poll stays
        // open, and the next line taps in it.
        assertTrue(AppDriver.waitUntil(() -> itemMenu(my, "Sales slides").contains("Erase downloaded"), 30000));
        MyCollectionsTest.popupTap("Erase downloaded");
        assertTrue(AppDriver.waitUntil(() -> itemMenu(my, "Sales slides").contains("Download"), 20000));
        // The last poll leaves a popup open, so it is dismissed before the toolbar is used.
        ShadowPopupMenu.getLatestPopupMenu().dismiss();

        // the chooser of the e-mail app is another app's screen: it is looked at before the driver passes over it
        Toolbar toolbar = my.findViewById(R.id.collection_host_toolbar);
        toolbar.getMenu().performIdentifierAction(MyCollectionsTest.menuItem(toolbar, "Email links").getItemId(), 0);
        Intent mail = null;
        // peekNextStartedActivity reads the started intent without taking it off Robolectric's
        // queue. The loop idles the main looper until an intent appears or 20 seconds pass.
        for (long end = System.currentTimeMillis() + 20000; mail == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            mail = Shadows.shadowOf(my.getApplication()).peekNextStartedActivity();
        }
        // The send intent sits inside the started intent as EXTRA_INTENT. The collection's name
        // becomes the subject, and the item names appear in the text.
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Starter kit", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Sales slides"));

        // Tapping a video in the collection opens it in the player.
        AppDriver.tap(my, "Test pattern");
        AppDriver.waitFor(com.zenveria.android.video.exoplayer.PlayerActivity.class, 20000);
    }

    /** Opens the menu of the item's row in the collection; returns its entries. */
    private static List<String> itemMenu(Activity my, String item) {
        assertTrue(AppDriver.waitUntil(() -> AppDriver.shown(my, item) != null, 20000));
        // Finds the item's row in the collection's recycler view and clicks its image button to
        // open that row's popup.
        AppDriver.rowOf(my.findViewById(R.id.collection_tab_items_recyclerview), item)
                .findViewById(R.id.collection_item_imagebutton).performClick();
        AppDriver.settle();
        List<String> titles = new ArrayList<>();
        // The titles are read in menu order from the latest popup, which is the one just opened.
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }
}
