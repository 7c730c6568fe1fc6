/*
 * Caps the height of an HTML web view once its page has loaded, and sends http and https links to
 * an external viewer instead of navigating inside the view.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

class WorkspaceHTMLWebViewClient(
    private val maxHeight: Int?
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // This only shrinks the view and never grows it, and a null maxHeight turns the cap off.
        // For example, a height of 500 with a maxHeight of 300 becomes 300.
        if (maxHeight != null && view != null && view.height > maxHeight) {
            view.layoutParams = view.layoutParams.apply {
                height = maxHeight
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            view!!.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            return true
        }
        // Returning false for other schemes, or for a null url, lets the WebView load them itself.
        return false
    }
}
