/*
 * Base view holder for workspace rows. updateUI() first sets the row's horizontal padding. It then
 * passes the bound item to the subclass's updateUI(item), or calls clearUI() when nothing is
 * bound. A failure while filling the row becomes a message inside the row: access denied or
 * generic. The message is shown by replacing the background container's children with an inflated
 * error layout.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import com.zenveria.android.R
import com.zenveria.android.features.workspace.WorkspaceItem
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.network.rest.ZenveriaAPIAccessDeniedException
import com.zenveria.android.ui.adapter.ZenveriaRecyclerViewHolder

abstract class WorkspaceItemViewHolder(@LayoutRes layoutId: Int,
                                                parent: ViewGroup,
                                                internal val viewModel: WorkspacePageViewModel,
                                                onClick: ((WorkspaceItem) -> Unit)? = null)
 : ZenveriaRecyclerViewHolder<WorkspaceItem>(layoutId, parent, onClick) {

  protected val background: ViewGroup

  init {
    background = itemView.findViewById(R.id.workspace_page_row_item_background)
  }

  abstract fun updateUI(data: WorkspaceItem)

  abstract fun clearUI()

  override fun updateUI() {
    data?.also { item ->
      val horizontalPadding = if (item.item?.colSpan == "full-browser") {
        0
      } else {
        itemView.resources.getDimensionPixelOffset(R.dimen.workspace_item_horizontal_padding)
      }

      // Top and bottom padding are kept, so only the sides change.
      background.setPadding(horizontalPadding, background.paddingTop, horizontalPadding, background.paddingBottom)

      // Failures from the subclass are caught here, so one bad row shows a message instead of the
      // exception leaving the bind.
      try {
        updateUI(item)
      } catch (e: ZenveriaAPIAccessDeniedException) {
        showAccessDenied()
      } catch (e: Throwable) {
        showError()
      }
    }
          ?: clearUI()
  }

  protected fun showAccessDenied() {
    showError(R.string.workspace_error_access_denied)
  }

  internal fun showError() {
    showError(R.string.workspace_error_exception)
  }

  internal fun showEmpty() {
    showError(R.string.workspace_error_not_found)
  }

  protected open fun showError(@StringRes errorId: Int) {
    // Anything the subclass added is discarded before the error layout is inflated into the
    // container.
    background.removeAllViews()
    LayoutInflater.from(itemView.context).inflate(R.layout.workspace_page_row_item_error, background, true)
    val errorView = background.findViewById<TextView>(R.id.workspace_page_row_item_error)
    errorView.text = itemView.context.getString(errorId)
  }
}
