/*
 * Renders each new list of workspace items into one of three exclusive areas of the fragment: a
 * navigation view holder when the first item is dynamic navigation, an inflated empty message when
 * the list is empty, or the list view otherwise. Every call first hides and empties both dynamic
 * containers, so nothing from the previous list stays on screen. The optional topItem becomes the
 * selected navigation index in the first case, or a delayed scroll position in the list case.
 */
package com.zenveria.android.features.workspace

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.zenveria.android.R
import com.zenveria.android.features.workspace.itemviewholder.WorkspaceItemNavigationViewHolder
import com.zenveria.android.utils.setHtml
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WorkspacePageItemsObserver(
  private val viewModel: WorkspacePageViewModel,
  private val fragment: WorkspacePageFragment,
  private val topItem: Int?
) : Observer<List<WorkspaceItem>> {

  override fun onChanged(items: List<WorkspaceItem>) {
    // Both containers are emptied before a branch is chosen; without removeAllViews, each empty
    // update would inflate yet another error view into the message container.
    fragment.dynamicMessageContainer.visibility = View.GONE
    fragment.dynamicMessageContainer.removeAllViews()

    fragment.dynamicNavigationContainer.visibility = View.GONE
    fragment.dynamicNavigationContainer.removeAllViews()

    // Only the first item is tested, and an empty list gives null here and falls through to the
    // next branch; in the navigation case the single holder below shows the first item alone and
    // any later items are not rendered.
    if (items.getOrNull(0)?.item?.isDynamicNavigation() ?: false) {
      fragment.listView.visibility = View.GONE
      fragment.dynamicViewHolder = WorkspaceItemNavigationViewHolder(
        fragment.dynamicNavigationContainer,
        viewModel,
        OpenDynamicNavigationItem(fragment),
        true
      )
      fragment.dynamicViewHolder!!.data = items.first()
      if (topItem != null) {
        fragment.dynamicViewHolder!!.selectIndex(topItem)
      }
      fragment.dynamicNavigationContainer.addView(fragment.dynamicViewHolder!!.itemView)
      fragment.dynamicNavigationContainer.visibility = View.VISIBLE
    } else if (items.isEmpty()) {
      fragment.listView.visibility = View.GONE
      LayoutInflater.from(fragment.context).inflate(
        com.zenveria.android.R.layout.workspace_page_row_item_error,
        fragment.dynamicMessageContainer,
        true
      )
      val errorTextView =
        fragment.dynamicMessageContainer.findViewById<TextView>(com.zenveria.android.R.id.workspace_page_row_item_error);

      val title = fragment.getString(R.string.workspace_empty_message_title)
      val description = fragment.getString(R.string.workspace_empty_message_description)
      // The template's {{title}} and {{description}} placeholders are filled with the two strings
      // before the result is set as HTML.
      val message = fragment.getString(R.string.workspace_empty_message)
        .replace("{{title}}", title)
        .replace("{{description}}", description)

      errorTextView.setHtml(message)
      fragment.dynamicMessageContainer.visibility = View.VISIBLE
    } else {
      fragment.listView.visibility = View.VISIBLE

      // The adapter is made once and reused on later updates, so submitList can compare the new
      // list with the one it already holds.
      if (fragment.itemAdapter == null) {
        fragment.itemAdapter = WorkspaceItemAdapter(viewModel, OpenWorkspaceItem(fragment))
      }
      // The scroll to topItem starts only in submitList's commit callback and then waits 100 ms,
      // so the position refers to the new list rather than the old one.
      fragment.itemAdapter!!.submitList(items) {
        // Callback when the list is ready
        if (topItem != null) {
          // Scroll to the top item after a short delay
          fragment.launch {
            delay(100)
            fragment.listView.scrollToPosition(topItem)
          }
        }
      }
      fragment.listView.adapter = fragment.itemAdapter
    }
  }
}
