package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * From the start: the items of a collection reordered, as an interactive page asks through the app's bridge
 * (the only place the app reorders a collection), then shown in the new order in My collections.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionReorderTest extends WithStandinServer {

    /**
     * The reorder is asked for through the page's bridge; My collections must then show the new
     * order.
     */
    @Test
    public void anInteractiveReordersACollection() throws Exception {
        Activity channels = AppDriver.signIn("STANDIN", "alice", "alice-pass");
        AppDriver.tap(channels, "Web and interactive");
        Activity web = AppDriver.waitFor(ChannelActivity.class, 20000);
        AppDriver.tap(web, "Interactive demo");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.front() instanceof InteractiveViewerActivity, 20000));
        Activity viewer = AppDriver.front();
        // The WebView is found by walking the viewer's view tree.
        WebView webView = webView(viewer.getWindow().getDecorView());
        // A loaded URL means the page and its bridge are in place before the bridge is called.
        assertTrue(AppDriver.waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null, 20000));

        // Robolectric's WebView runs no scripts: the call the page's script makes to the bridge
        Object bridge = shadowOf(webView).getJavascriptInterface("InteractivesInterface");
        // The arguments are call id, path, method and body. The call moves ep-video to position 0.
        bridge.getClass().getMethod("handleAsync", String.class, String.class, String.class, String.class).invoke(bridge,
                "call-1", "/interactive-api/v5/collections/col-starter/items/ep-video/order?position=0", "POST", "");
        // The answer comes back as script evaluated with the same call id.
        assertTrue(AppDriver.waitUntil(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript())
                .startsWith("mflyCommands.asyncCallback('call-1'"), 20000));
        // ep-video now comes before doc-pdf.
        assertEquals("ep-video,doc-pdf", MyCollectionsTest.last("Zenveria.Collections.SortCollection").get("contentSlugs"));
        shadowOf(viewer).clickMenuItem(R.id.action_done); // back is refused in an interactive: its Done closes it
        AppDriver.back();

        Activity my = MyCollectionsTest.myCollections(channels);
        AppDriver.tap(my, "Starter kit");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(my, "Product sheet"), 20000));
        List<String> texts = AppDriver.texts(my);
        // Last occurrences are compared, so an earlier text with the same name elsewhere on screen
        // does not decide the order.
        assertTrue(texts.toString(), texts.lastIndexOf("Test pattern") < texts.lastIndexOf("Product sheet"));
    }

    /**
     * Depth-first search; returns the first WebView found, or null when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
