/*
 * Renders an HTML workspace section inside a WebView in a list row. The init block sets up the
 * WebView once: JavaScript on, DOM storage on, and cache-first loading. updateUI unescapes the
 * section's HTML and loads it, after installing a client that carries this item's optional height
 * cap in pixels. clearUI loads a blank page so a reused holder stops showing the previous section.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenveria.android.R
import com.zenveria.android.features.workspace.WorkspaceItem
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionHTMLResponse
import org.apache.commons.text.StringEscapeUtils

class WorkspaceItemHTMLViewHolder(parent: ViewGroup, viewModel: WorkspacePageViewModel) :
    WorkspaceItemViewHolder(R.layout.workspace_page_row_item_html, parent, viewModel) {

    private val webView: WebView = itemView.findViewById(R.id.workspace_page_row_item_html)

    init {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        // This plain client is replaced on every bind at the client assignment in updateUI.
        webView.webViewClient = WebViewClient()
    }

    override fun updateUI(data: WorkspaceItem) {
        val sectionItem = checkNotNull(data.item)
        // The cast throws ClassCastException if this item's metadata is not the HTML type.
        val metadata = sectionItem.metadata as WorkspacePageSectionHTMLResponse
        // Max height is given in dp; convert it to pixels
        val maxHeightPx = metadata.maxHeight?.takeIf { it > 0 }?.let {
            (it * itemView.resources.displayMetrics.density).toInt()
        }

        // A new client is set on each bind so it gets this item's cap. For example, maxHeight 200
        // at density 2.75 gives 550 px, while a null, zero or negative maxHeight passes null.
        webView.webViewClient = WorkspaceHTMLWebViewClient(maxHeightPx)
        // The stored HTML is entity-escaped, so it is unescaped to real markup before loading as
        // UTF-8.
        webView.loadDataWithBaseURL(
            null,
            StringEscapeUtils.unescapeHtml4(metadata.html),
            "text/html; charset=UTF-8",
            "UTF-8",
            null,
        )
    }

    override fun clearUI() {
        webView.loadUrl("about:blank")
    }
}
