package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServer;

/** From the start: a collection changed offline is queued, then synced with the server once online. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsOfflineTest extends WithStandinServer {

    @Test
    public void anItemAddedOfflineIsSyncedOnceOnline() throws Exception {
        Activity channels = AppDriver.signIn("STANDIN", "alice", "alice-pass");
        Activity my = MyCollectionsTest.myCollections(channels);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(my, "Starter kit"), 20000));
        AppDriver.back();

        // the device goes offline: no network, the servers out of reach
        int port = AppDriver.server.getPort();
        AppDriver.stopServer();
        ConnectivityManager manager = (ConnectivityManager) channels.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = Shadows.shadowOf(manager);
        // The active network info from before the change is kept so it can be restored later.
        NetworkInfo online = manager.getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AppDriver.tap(channels, "Documents");
        Activity docs = AppDriver.waitFor(ChannelActivity.class, 20000);
        MyCollectionsTest.addToCollection(docs, "Sales slides", "Starter kit");
        assertTrue(AppDriver.waitUntil(() -> "Sales slides was added to Starter kit".equals(ShadowToast.getTextOfLatestToast()), 20000));
        AppDriver.back();

        // the network is back, the servers not yet: the collection opened meanwhile keeps the add waiting
        connectivity.setActiveNetworkInfo(online);
        AppDriver.tap(MyCollectionsTest.myCollections(channels), "Starter kit");
        // The condition never becomes true, so this call only lets time pass while the opened
        // collection runs with the server unreachable; its result is not checked.
        AppDriver.waitUntil(() -> false, 3000);
        AppDriver.back();
        // The second back leaves My collections as well and returns to the channels screen.
        AppDriver.back();

        // back online: the servers are reached again at the same address
        AppDriver.server = StandinServer.start(port);
        connectivity.setActiveNetworkInfo(online);
        Activity again = MyCollectionsTest.myCollections(channels);
        // The server records requests, so an AddContent call shows that the queued add was sent
        // once the server was reachable.
        assertTrue(AppDriver.waitUntil(() -> !AppDriver.server.requests("Zenveria.Collections.AddContent").isEmpty(), 20000));
        // The newest AddContent request must name the document's slug.
        assertEquals("doc-slides", MyCollectionsTest.last("Zenveria.Collections.AddContent").get("contentSlug"));
        AppDriver.tap(again, "Starter kit");
        // The message lists the texts on screen, so a failure shows what the collection displayed
        // instead.
        assertTrue(AppDriver.texts(again).toString(), AppDriver.waitUntil(() -> AppDriver.showsText(again, "Sales slides"), 20000));
    }
}
