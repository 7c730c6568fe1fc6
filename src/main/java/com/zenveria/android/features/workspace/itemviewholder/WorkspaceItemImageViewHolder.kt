/*
 * Shows an image section with an optional title above it. updateUI resets the row, then picks the
 * title gravity and image scale type from metadata.align. It then starts a coroutine on
 * Dispatchers.IO that asks the view model for the image URL and switches to the main thread to
 * pass the URL to Glide, or to show the empty or error state. The title only becomes visible after
 * Glide reports the image ready through AlignedRequestListener. clearUI and clearImage undo the
 * image and title state.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zenveria.android.R
import com.zenveria.android.features.workspace.WorkspaceItem
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionImageMetadataResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WorkspaceItemImageViewHolder(parent: ViewGroup, viewModel: WorkspacePageViewModel) :
    WorkspaceItemViewHolder(R.layout.workspace_page_row_item_image, parent, viewModel) {

    private val titleView: TextView = itemView.findViewById(R.id.workspace_page_row_item_title)
    private val imageView: ImageView = itemView.findViewById(R.id.workspace_page_row_item_image)

    override fun updateUI(data: WorkspaceItem) {
        val sectionItem = checkNotNull(data.item)
        val metadata = sectionItem.metadata as WorkspacePageSectionImageMetadataResponse
        // This reset runs before the async load, so the previous item's image and title are gone
        // while the new URL is fetched.
        clearUI()

        // Only "right" and "left" are matched exactly; any other value, including null, centers
        // both views.
        when (metadata.align) {
            "right" -> {
                titleView.gravity = Gravity.END
                imageView.scaleType = ImageView.ScaleType.FIT_END
            }
            "left" -> {
                titleView.gravity = Gravity.START
                imageView.scaleType = ImageView.ScaleType.FIT_START
            }
            else -> {
                titleView.gravity = Gravity.CENTER_HORIZONTAL
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            }
        }
        launch(Dispatchers.IO) {
            try {
                // A null URL leads to showEmpty rather than a Glide load.
                val url = viewModel.loadImageUrl(metadata.fileSlug, metadata.imageSlug)
                withContext(Dispatchers.Main) {
                    if (url != null) {
                        // The listener is typed RequestListener<Any>; the cast to Drawable passes
                        // because generic types are erased at runtime.
                        @Suppress("UNCHECKED_CAST")
                        Glide.with(itemView).load(url).listener(
                            AlignedRequestListener(metadata) as RequestListener<Drawable>
                        )
                            .centerInside()
                            .into(imageView)
                    } else {
                        showEmpty()
                    }
                }
            } catch (ignore: Throwable) {
                withContext(Dispatchers.Main) {
                    showError()
                }
            }
        }
    }

    // Shows the title once the image has been loaded
    private inner class AlignedRequestListener(
        private val metadata: WorkspacePageSectionImageMetadataResponse,
    ) : RequestListener<Any> {
        override fun onResourceReady(
            resource: Any?,
            model: Any?,
            target: Target<Any>?,
            dataSource: DataSource?,
            isFirstResource: Boolean,
        ): Boolean {
            updateTitle(metadata)
            // Returning false lets Glide still put the drawable into imageView.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Any>?,
            isFirstResource: Boolean,
        ): Boolean {
            // Returning false leaves failure handling to Glide; the title stays hidden because
            // clearUI hid it.
            return false
        }
    }

    override fun clearUI() {
        clearImage()
        titleView.visibility = View.GONE
    }

    private fun clearImage() {
        imageView.setImageDrawable(null)
    }

    private fun updateTitle(metadata: WorkspacePageSectionImageMetadataResponse) {
        // A null or empty title keeps the title view gone.
        if (TextUtils.isEmpty(metadata.title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.text = metadata.title
            titleView.visibility = View.VISIBLE
        }
    }
}
