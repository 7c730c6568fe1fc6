package com.zenveria.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.server.StandinServer;

/**
 * From the start: opening and paging a document and playing a video post Experience.PostAction, an interactive's
 * events post Events.PostEvent; made offline, both are kept in the database and sent when the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionsAndEventsTest extends WithStandinServer {

    private static final String ACTION = "Zenveria.Experience.PostAction";
    private static final String EVENT = "Zenveria.Events.PostEvent";

    @Test
    public void actionsAndEventsArePostedAndQueuedWhileOffline() throws Exception {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        Activity slides = AppDriver.open(AppDriver.open(channels, "Documents"), "Sales slides");
        // Waits for both the page "1" view action and the "1 / 2" page counter before the second
        // thumbnail is clicked.
        assertTrue(AppDriver.waitUntil(() -> actions("doc-slides", "view").contains("1")
                && AppDriver.withText(slides.getWindow().getDecorView(), "1 / 2") != null, 20000));
        ((RecyclerView) slides.findViewById(R.id.document_thumbnails)).findViewHolderForAdapterPosition(1)
                .itemView.performClick();
        assertTrue(AppDriver.waitUntil(() -> actions("doc-slides", "view").contains("2"), 20000));
        // Each back undoes one of the two opens above and returns to the channel browser for the
        // next item.
        AppDriver.back();
        AppDriver.back();

        AppDriver.open(AppDriver.open(channels, "Audio and video"), "Test pattern");
        assertTrue(AppDriver.waitUntil(() -> !actions("ep-video", "play").isEmpty(), 20000));
        AppDriver.back();
        AppDriver.back();

        Activity interactive = AppDriver.open(AppDriver.open(channels, "Web and interactive"), "Interactive demo");
        WebView page = AppDriver.find(interactive.getWindow().getDecorView(), WebView.class);
        // Bridge posts are made only once the WebView has loaded a URL.
        assertTrue(AppDriver.waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null, 20000));
        // The properties value is itself a JSON string inside the JSON body, hence the doubly
        // escaped quotes.
        post(page, "events", "{\"key\": \"demo-opened\", \"properties\": \"{\\\"step\\\": 1}\"}");
        assertTrue(AppDriver.waitUntil(() -> events().contains("demo-opened"), 20000));

        // The port is kept so that the restarted server listens where the app already sends.
        int port = AppDriver.server.getPort();
        AppDriver.stopServer();
        AppDriver.network(false);
        post(page, "events", "{\"key\": \"demo-offline\", \"properties\": \"{}\"}");
        post(page, "actions", "{\"id\": \"doc-pdf\", \"type\": \"document\", \"page\": 1}");
        // The condition is never true, so this just waits the full 2000 ms while the network is
        // off; its result is ignored.
        AppDriver.waitUntil(() -> false, 2000);

        AppDriver.server = StandinServer.start(port);
        // The fresh server has no events yet, so any event found later arrived after the network
        // came back.
        assertTrue(AppDriver.server.requests(EVENT).isEmpty());
        AppDriver.network(true);
        assertTrue(AppDriver.waitUntil(() -> events().contains("demo-offline") && !actions("doc-pdf", "view").isEmpty(), 20000));
        // The first event the new server records carries "bob" as its user_context.
        assertEquals("bob", AppDriver.server.requests(EVENT).get(0).get("user_context"));
    }

    /** A POST of the interactive's page to the app through its JavaScript bridge, as its scripts make it. */
    private static void post(WebView page, String what, String body) throws Exception {
        // Looks up the bridge by the name it is registered under, then calls handleAsync by
        // reflection with a call id, an API path built from what, the method and the body.
        Object bridge = shadowOf(page).getJavascriptInterface("InteractivesInterface");
        bridge.getClass().getMethod("handleAsync", String.class, String.class, String.class, String.class)
                .invoke(bridge, "call-" + what, "/interactive-api/v5/" + what, "POST", body);
    }

    /** The pages of the item's actions of that kind posted. */
    private static List<String> actions(String slug, String kind) {
        // Keeps the server's recording order; an action without a page field adds null.
        List<String> pages = new java.util.ArrayList<>();
        for (Map<String, String> action : AppDriver.server.requests(ACTION)) {
            if (slug.equals(action.get("slug")) && kind.equals(action.get("action"))) {
                pages.add(action.get("page"));
            }
        }
        return pages;
    }

    private static List<String> events() {
        List<String> keys = new java.util.ArrayList<>();
        for (Map<String, String> event : AppDriver.server.requests(EVENT)) {
            keys.add(event.get("key"));
        }
        return keys;
    }
}
