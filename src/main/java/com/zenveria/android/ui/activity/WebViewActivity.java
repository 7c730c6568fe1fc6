/*
 * Activity that shows either a remote page or a given HTML string in a WebView, under a toolbar
 * with an up button. Callers build the Intent with a createIntent overload, which stores the title
 * and either a URL or the HTML in extras under the ARG_ keys. onCreate reads the same keys back,
 * configures the WebView through setupWebView, then loads the URL or, failing that, the HTML. The
 * lifecycle callbacks pass resume and pause on to the WebView and tear it down on destroy, and the
 * back key walks the page history before leaving.
 */
package com.zenveria.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenveria.android.R;

import java.nio.charset.StandardCharsets;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Extra keys are shared by the createIntent overloads and onCreate, so both sides must use the
     * same strings.
     */
    private static String ARG_CONTENT_URL = "contentUrl";

    private static String ARG_CONTENT_HTML = "contentHtml";

    private static String ARG_TITLE = "title";

    private WebView webView;

    /**
     * Convenience form that fixes the target class to this activity. Subclasses can use the
     * protected overloads with their own class.
     */
    public static Intent createIntent(final Context context, final String title, final Uri uri) {
        return createIntent(context, WebViewActivity.class, title, uri);
    }

    public static Intent createIntent(final Context context, final String title, final String contentHtml) {
        return createIntent(context, WebViewActivity.class, title, contentHtml);
    }

    /**
     * Puts only the title in the intent, so onCreate finds neither URL nor HTML and leaves the
     * WebView empty.
     */
    protected static Intent createIntent(final Context context, final Class<?> clx, final String title) {
        final Intent intent = new Intent(context, clx);
        intent.putExtra(ARG_TITLE, title);
        return intent;
    }

    protected static Intent createIntent(final Context context, final Class<?> clx, final String title, final Uri uri) {
        final Intent intent = new Intent(context, clx);
        intent.putExtra(ARG_TITLE, title);
        // uri must be non-null, since toString() is called on it here.
        intent.putExtra(ARG_CONTENT_URL, uri.toString());
        return intent;
    }

    protected static Intent createIntent(final Context context, final Class<?> clx, final String title, final String contentHtml) {
        final Intent intent = new Intent(context, clx);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_CONTENT_HTML, contentHtml);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so these calls come ahead
        // of super.onCreate and setContentView. The platform throws if they come later.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_container);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.web_toolbar);
        setSupportActionBar(toolbar);

        this.webView = (WebView) findViewById(R.id.webView);

        final Intent intent = getIntent();
        // Extras are read with no null check, so the intent must carry them, as the createIntent
        // overloads ensure.
        final Bundle extras = intent.getExtras();
        final String title = extras.getString(ARG_TITLE);
        if(title != null) setTitle(title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setupWebView(this.getWebView());

        // A URL takes precedence over HTML. If both are present, the HTML is ignored.
        final String contentUrl = extras.getString(ARG_CONTENT_URL);
        if(contentUrl != null){
            this.webView.loadUrl(contentUrl);
        }
        else{
            final String contentHtml = extras.getString(ARG_CONTENT_HTML);
            if(contentHtml != null){
                // With the "base64" encoding argument, the HTML travels Base64-encoded (NO_WRAP,
                // so no line breaks). This stops characters such as '#' or '%' in the markup from
                // being read as URL syntax. Input is encoded as UTF-8 to match the declared
                // charset.
                this.webView.loadData(Base64.encodeToString(contentHtml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");
            }
        }
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    protected void setupWebView(final WebView webView) {

        // A plain WebViewClient makes links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // Together with overview mode, the page is laid out at its own viewport width and then
        // zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // No cache use, plus clearCache(true) below, means each load fetches fresh content from
        // the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Pinch zoom stays available, while the on-screen zoom buttons are hidden by the next
        // line.
        settings.setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.clearCache(true);
        webView.setKeepScreenOn(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A transparent background lets the layout behind the WebView show until the page paints
        // its own.
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public void onResume() {
        // The WebView resumes before super.onResume. In onPause the order is reversed, so it
        // pauses after super.
        this.getWebView().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.getWebView().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its container before destroy() and then nulled, so
        // getWebView returns null from this point on.
        final ViewGroup rootGroup = (ViewGroup) findViewById(R.id.webViewContainer);
        rootGroup.removeView(this.webView);
        this.webView.destroy();
        this.webView = null;
    }

    public WebView getWebView() {
        return this.webView;
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history and only leaves the activity when
        // there is no earlier page.
        if (this.getWebView().canGoBack()) {
            this.getWebView().goBack();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up button closes this activity rather than going back in page history.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
