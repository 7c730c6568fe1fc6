package com.zenveria.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.photoview.PhotoView;

/**
 * From the start: each kind of item opened from the channel browser in its screen. Its menu and view helpers serve
 * the other tests of the viewers, notes, annotations, storyboards, streaming and actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest extends WithStandinServer {

    /** Image viewer, turned: the image downloaded and shown with the content source's watermark; swipe to the next image; zoom. */
    @Test
    public void imageSwipesZoomsAndShowsWatermark() {
        Activity channels = AppDriver.signIn("STANDIN-MARK", "bob", "bob-pass");
        Activity viewer = AppDriver.rotate(AppDriver.open(AppDriver.open(AppDriver.open(channels, "Documents"), "Images"), "Test card"));
        assertTrue(viewer instanceof ImageViewActivity);
        assertTrue(AppDriver.waitUntil(() -> shownImageWidth(viewer) == 320, 20000));
        TextView watermark = viewer.findViewById(R.id.watermarkText);
        assertTrue(AppDriver.waitUntil(() -> watermark.isShown() && "Confidential bob".equals(watermark.getText().toString()), 20000));
        assertEquals(Color.argb(191, 255, 0, 0), watermark.getCurrentTextColor()); // the content source's "1 0 0 0.75"

        fling(photo(viewer), -1);
        assertTrue(AppDriver.waitUntil(() -> shownImageWidth(viewer) == 240, 20000));
        assertTrue(AppDriver.showsText(viewer, "Second card"));

        View container = viewer.findViewById(R.id.watermarkContainer);
        int fitted = container.getLayoutParams().height;
        doubleTap(photo(viewer));
        assertTrue(AppDriver.waitUntil(() -> container.getLayoutParams().height > fitted, 5000));
    }

    /** PDF: the file downloaded and its pages rendered (PdfRenderer) into the pager and thumbnail strip; go to page. */
    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void pdfPageAndThumbnail() {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        Activity viewer = AppDriver.open(AppDriver.open(channels, "Documents"), "Product sheet");
        assertTrue(viewer instanceof PdfViewerActivity);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(viewer, "1 / 2") && pageShown(viewer, 0), 20000));
        Bitmap page = pageBitmap(((ViewPager) viewer.findViewById(R.id.document_pages)).findViewWithTag(0)
                .findViewById(R.id.document_page_image));
        assertEquals(792 / 612f, page.getHeight() / (float) page.getWidth(), 0.01f); // the page's proportions (US Letter)

        RecyclerView thumbnails = viewer.findViewById(R.id.document_thumbnails);
        assertTrue(AppDriver.waitUntil(() -> thumbnails.getChildCount() == 2 && pageBitmap(
                thumbnails.getChildAt(0).findViewById(R.id.document_thumbnail_image)) != null, 20000));

        goToPage(viewer, "2");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(viewer, "2 / 2") && pageShown(viewer, 1), 20000));
    }

    /** MMPM document: page images fetched from the server, the thumbnails strip, go to page. */
    @Test
    public void mmpmPagesThumbnailsAndGoToPage() {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        Activity viewer = AppDriver.open(AppDriver.open(channels, "Documents"), "Sales slides");
        assertTrue(viewer instanceof MmpmViewerActivity);
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(viewer, "1 / 2") && pageShown(viewer, 0), 20000));

        RecyclerView thumbnails = viewer.findViewById(R.id.document_thumbnails);
        thumbnails.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(viewer, "2 / 2") && pageShown(viewer, 1), 20000));

        goToPage(viewer, "1");
        assertTrue(AppDriver.waitUntil(() -> AppDriver.showsText(viewer, "1 / 2"), 5000));
    }

    /** Go to page from the viewer's menu: the page number typed into the dialog and confirmed. */
    private static void goToPage(Activity viewer, String page) {
        chooseMenuItem(viewer, viewer.getString(R.string.go_to_page));
        AppDriver.settle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.find(dialog.getWindow().getDecorView(), EditText.class).setText(page);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Interactive HTML: the zip is served to the viewer's WebView from the download, and the page's calls to
     * https://interactive-api and to its JavaScript bridge are answered. Robolectric's WebView has no browser
     * engine: the test makes the requests and the bridge call the page's scripts would make.
     */
    @Test
    public void interactiveZipIsServedAndItsApiAndBridgeAnswered() throws Exception {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        Activity viewer = AppDriver.open(AppDriver.open(channels, "Web and interactive"), "Interactive demo");
        assertTrue(viewer instanceof InteractiveViewerActivity);
        WebView webView = AppDriver.find(viewer.getWindow().getDecorView(), WebView.class);
        assertTrue(AppDriver.waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null, 20000));
        String start = shadowOf(webView).getLastLoadedUrl();
        assertEquals("https://interactive-api/interactive-api/v5/embed/doc-interactive/", start);
        assertTrue(request(webView, start).contains("<h1>Stand-in interactive</h1>"));
        assertTrue(request(webView, "https://interactive-api/interactive-api/v5/account").contains("\"username\":\"bob\""));

        Object bridge = shadowOf(webView).getJavascriptInterface("InteractivesInterface");
        bridge.getClass().getMethod("handleAsync", String.class, String.class, String.class, String.class)
                .invoke(bridge, "call-1", "/interactive-api/v5/item/doc-pdf", "GET", "");
        assertTrue(AppDriver.waitUntil(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript())
                .matches("(?s)mflyCommands.asyncCallback\\('call-1', '.*Product sheet.*'\\);"), 20000));

        // the page's values: a synced delete without a key is refused offline as online, the device's values kept
        String api = "https://interactive-api/interactive-api/v5/";
        request(webView, api + "info/" + Uri.encode("[{\"key\":\"color\",\"value\":\"red\"}]") + "?method=PUT");
        AppDriver.network(false);
        assertTrue(request(webView, api + "syncedinfo?method=DELETE").contains("No key to delete"));
        assertTrue(request(webView, api + "info/color").contains("red"));
    }

    /** Asks the WebView's client for a page, as the browser engine does before it goes to the network. */
    private static String request(WebView webView, String url) throws Exception {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
        return new String(response.getData().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Web link: opened in the in-app browser at the item's URL. */
    @Test
    public void webLinkOpensInAppBrowser() {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        Activity browser = AppDriver.open(AppDriver.open(channels, "Web and interactive"), "Stand-in web page");
        assertTrue(browser instanceof WebViewActivity);
        assertTrue(AppDriver.showsText(browser, "Stand-in web page"));
        WebView webView = browser.findViewById(R.id.webView);
        assertEquals(AppDriver.server.getBaseUrl() + "/files/weblink.html", shadowOf(webView).getLastLoadedUrl());
    }

    private static PhotoView photo(Activity viewer) {
        return AppDriver.find(viewer.findViewById(R.id.image_container), PhotoView.class);
    }

    private static int shownImageWidth(Activity viewer) {
        PhotoView photo = photo(viewer);
        return photo == null || photo.getDrawable() == null ? -1 : photo.getDrawable().getIntrinsicWidth();
    }

    private static boolean pageShown(Activity viewer, int page) {
        View pageView = ((ViewPager) viewer.findViewById(R.id.document_pages)).findViewWithTag(page);
        return pageView != null && pageBitmap(pageView.findViewById(R.id.document_page_image)) != null
                && !pageView.findViewById(R.id.document_page_progress).isShown();
    }

    /** The bitmap the image view shows, if one was set (not a drawable of the app's resources). */
    private static Bitmap pageBitmap(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable
                && shadowOf(image.getDrawable()).getCreatedFromResId() == -1
                ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** A quick horizontal swipe across the view, to the left for direction -1. */
    private static void fling(View view, int direction) {
        float y = view.getHeight() / 2f;
        float from = view.getWidth() / 2f - direction * view.getWidth() / 4f;
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, from, y);
        for (int i = 1; i <= 4; i++) {
            touch(view, t, t + i * 10, MotionEvent.ACTION_MOVE, from + direction * i * view.getWidth() / 8f, y);
        }
        touch(view, t, t + 50, MotionEvent.ACTION_UP, from + direction * view.getWidth() / 2f, y);
        AppDriver.settle();
    }

    private static void doubleTap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t, t + 20, MotionEvent.ACTION_UP, x, y);
        touch(view, t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t + 100, t + 120, MotionEvent.ACTION_UP, x, y);
        AppDriver.settle();
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Picks the entry of the options menu with the title, as a tap on it in the overflow menu does. */
    public static void chooseMenuItem(Activity activity, String title) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
