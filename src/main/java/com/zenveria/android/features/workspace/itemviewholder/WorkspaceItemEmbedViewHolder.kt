/*
 * Shows an embedded web page section in the workspace list, with an optional title. The web view
 * is configured once when the holder is created. updateUI sizes the view from the embed's height
 * and loads its URL. clearUI loads a blank page so a recycled holder stops showing the previous
 * embed.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.zenveria.android.R
import com.zenveria.android.features.workspace.WorkspaceItem
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionEmbedResponse

class WorkspaceItemEmbedViewHolder(
    parent: ViewGroup,
    viewModel: WorkspacePageViewModel
) : WorkspaceItemViewHolder(
    R.layout.workspace_page_row_item_embed,
    parent,
    viewModel
) {

    private val webView: WebView
    private val titleView: TextView

    init {
        titleView = itemView.findViewById(R.id.workspace_page_row_item_title)
        webView = itemView.findViewById(R.id.workspace_page_row_item_embed)
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }
        // A plain WebViewClient keeps link navigation inside this web view, unlike
        // WorkspaceHTMLWebViewClient, which sends links to an external viewer.
        webView.webViewClient = WebViewClient()
    }

    override fun clearUI() {
        webView.loadUrl("about:blank")
    }

    override fun updateUI(data: WorkspaceItem) {
        // This requires a non-null item whose metadata is an embed response, and any other input
        // throws.
        val section = data.item!!
        val embed = section.metadata as WorkspacePageSectionEmbedResponse
        webView.layoutParams = webView.layoutParams.apply {
            // The embed height is in dp and is converted to pixels. For example, 200 at a density
            // of 2.5 gives 500 px.
            height = (embed.height * itemView.resources.displayMetrics.density).toInt()
        }
        webView.loadUrl(embed.url)
        // A null or empty title hides the title view. Otherwise the view is shown again, since a
        // recycled holder may have hidden it.
        if (TextUtils.isEmpty(embed.title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.text = embed.title
            titleView.visibility = View.VISIBLE
        }
    }

}
