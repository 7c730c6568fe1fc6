/*
 * Binds one workspace row for a media item, channel or page element: updateUI picks a branch by
 * the element's runtime type, and each branch runs as a coroutine on the IO dispatcher and
 * switches to Main for every view write. Media items and channels share the title-and-image path
 * in updateStandardUI, while pages first resolve an image URL through the view model. Images load
 * through Glide into imageView with a placeholder and a start-anchored crop. A missing image or a
 * failed load can end in the overridable onNoImage hook.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zenveria.android.R
import com.zenveria.android.features.workspace.PositionCrop
import com.zenveria.android.features.workspace.WorkspacePageElement
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.pieces.AbstractElement
import com.zenveria.android.pieces.Channel
import com.zenveria.android.pieces.MediaItem
import com.zenveria.android.ui.adapter.ZenveriaRecyclerViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A base [RecyclerView.ViewHolder] shown for existing items (page, mediaitem or channel).
 *
 * @param viewModel the view model
 * @param layoutId the layout id
 * @param parent the parent view group
 */
abstract class WorkspaceItemItemsItemViewHolder(
    private val viewModel: WorkspacePageViewModel,
    layoutId: Int,
    parent: ViewGroup,
    onItemClick: (AbstractElement) -> Unit,
) : ZenveriaRecyclerViewHolder<AbstractElement>(layoutId, parent, onItemClick) {

    protected val imageView: ImageView = itemView.findViewById(R.id.workspace_page_row_item_item_image)
    protected val titleView: TextView = itemView.findViewById(R.id.workspace_page_row_item_item_title)
    /**
     * Nullable because the layout may not contain this view; setType then writes nothing.
     */
    private val typeView: TextView? = itemView.findViewById(R.id.workspace_page_row_item_item_type)

    override fun updateUI() {
        data?.also {
            // There is no else branch, so any other AbstractElement subtype leaves the row as it
            // was.
            when (it) {
                is MediaItem -> updateMediaItemUI(it)
                is Channel -> updateChannelUI(it)
                is WorkspacePageElement -> updatePageUI(it)
            }
        }
    }

    /**
     * The title and image are bound on Main before the type label is computed, so the two writes
     * happen in that order.
     */
    private fun updateMediaItemUI(mediaItem: MediaItem) = launch(Dispatchers.IO) {
        updateStandardUI(mediaItem)

        val type = mediaItem.itemType.getTitle(itemView.context)
        // The icon variant depends on whether the page uses light text.
        val typeIcon = mediaItem.itemType.getWorkspaceIconResourceId(viewModel.isPageLightText())
        setType(type, typeIcon)
    }

    private fun updateChannelUI(channel: Channel) = launch(Dispatchers.IO) {
        updateStandardUI(channel)

        // The count serves as both the plural selector and the format argument, so a count of 3
        // picks the plural form for 3 and inserts 3 into it.
        val type = itemView.context.resources.getQuantityString(
            R.plurals.workspace_item_type_folder,
            channel.count,
            channel.count
        )
        setType(type, R.drawable.workspace_ic_folder)
    }

    private fun updatePageUI(page: WorkspacePageElement) = launch(Dispatchers.IO) {
        val type = itemView.context.getString(R.string.workspace_item_type_page)
        setType(type, R.drawable.workspace_ic_folder)

        val url = if (page.fileSlug != null) {
            // Any failure while resolving the URL becomes null, and the row then takes the
            // no-image path.
            runCatching { viewModel.loadImageUrl(page.fileSlug, null) }.getOrNull()
        } else {
            null
        }

        withContext(Dispatchers.Main) {
            titleView.text = page.page.metadata.title
            if (url == null) {
                // The image is cleared and onNoImage is called only while imageView is visible; a
                // hidden image view is left untouched.
                if (imageView.isVisible) {
                    imageView.setImageDrawable(null)
                    onNoImage()
                }
            } else {
                loadImageUrl(url)
            }
        }
    }

    private suspend fun updateStandardUI(item: AbstractElement) = withContext(Dispatchers.Main) {
        titleView.text = item.title
        // TextUtils.isEmpty treats both null and "" as empty; every other case hands the URL to
        // Glide.
        if (TextUtils.isEmpty(item.imageUrl) && imageView.isVisible) {
            onNoImage()
        } else {
            loadImageUrl(item.imageUrl)
        }
    }

    private fun loadImageUrl(imageUrl: String) {
        // Exceptions thrown while building or starting the request are discarded, so binding
        // continues.
        runCatching {
            Glide.with(itemView)
                .asDrawable()
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        onNoImage()
                        // Returning false lets Glide carry on with its normal failure handling
                        // after onNoImage has run.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide set the drawable on imageView itself.
                        return false
                    }
                })
                .load(imageUrl)
                .placeholder(R.drawable.defaultthumb)
                .transform(PositionCrop(PositionCrop.Position.Start, PositionCrop.Position.Start))
                .into(imageView)
        }
    }

    /**
     * Does nothing by default; subclasses override it to react when a row has no image.
     */
    protected open fun onNoImage() { }

    /**
     * Places the icon at the start side only; 0 means no drawable for the other three sides.
     */
    private suspend fun setType(type: String, icon: Int) = withContext(Dispatchers.Main) {
        typeView?.run {
            text = type
            setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        }
    }
}
