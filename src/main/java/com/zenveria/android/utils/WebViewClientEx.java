package com.zenveria.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenveria.android.logger.Logger;

import java.util.Locale;

/**
 * WebViewClient that keeps web pages in the WebView and hands links of other schemes
 * (mailto:, tel:, sms:, market:, intent: ...) to the application that handles them.
 */
public abstract class WebViewClientEx extends WebViewClient {

    private static final Logger L = Logger.getLogger(WebViewClientEx.class);

    /**
     * @return context to start the external applications from, or null if it is gone
     */
    protected abstract Context getContext();

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.US);
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)
                || "about".equals(scheme) || "data".equals(scheme) || "javascript".equals(scheme)) {
            return false;
        }
        return openExternally(url, scheme);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    private boolean openExternally(String url, String scheme) {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        try {
            Intent intent;
            if ("intent".equals(scheme)) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            L.w("No application to open %s", url);
        } catch (Exception e) {
            L.w(e);
        }
        // nothing can open it; the WebView cannot either, so swallow the link
        return true;
    }
}
