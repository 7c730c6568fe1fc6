/*
 * Shows one page of a workspace as a grid of items over a background image or color, and opens the
 * matching screen when an item is picked. The workspace, all its pages and the chosen page slug
 * come from the fragment arguments, so instances must be built through newInstance before any lazy
 * property is read. The view model loads the items, and its live data feed both the item list
 * observer and the background. The selected or first fully visible item position is saved and
 * handed to the items observer when the view is rebuilt.
 */
package com.zenveria.android.features.workspace

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenveria.android.R
import com.zenveria.android.enums.DirectoryType
import com.zenveria.android.features.workspace.itemviewholder.WorkspaceItemNavigationViewHolder
import com.zenveria.android.pieces.AbstractElement
import com.zenveria.android.pieces.Channel
import com.zenveria.android.pieces.MediaItem
import com.zenveria.android.pieces.media.Episode
import com.zenveria.android.ui.activity.ChannelActivity
import com.zenveria.android.ui.activity.ShareLinkCollectionActivity
import com.zenveria.android.ui.fragment.ZenveriaKotlinFragment
import java.util.Locale

class WorkspacePageFragment : ZenveriaKotlinFragment() {

  private val workspace: Workspace by lazy { arguments!!.getParcelable<Workspace>(ARG_KEY_WORKSPACE)!! }
  private val pages: List<WorkspacePage> by lazy { arguments!!.getParcelableArray(ARG_KEY_PAGES)!!.map { it as WorkspacePage } }
  /**
   * single throws unless exactly one page in the list has the saved slug.
   */
  val page: WorkspacePage by lazy { arguments!!.getString(ARG_KEY_PAGE_SLUG)!!.let { slug -> pages.single { it.slug == slug } } }
  /**
   * Null while the fragment has no activity. The factory passes the application into the view
   * model, and ViewModelProvider hands back the same instance for this fragment across
   * configuration changes.
   */
  private val viewModel: WorkspacePageViewModel? by lazy {
    activity?.application?.let {
      ViewModelProvider(this,
        object : ViewModelProvider.Factory {
          @Suppress("UNCHECKED_CAST")
          override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return WorkspacePageViewModel(it) as T
          }
        }
      ).get(WorkspacePageViewModel::class.java)
    }
  }

  private lateinit var backgroundImage: ImageView
  internal lateinit var listView: RecyclerView
  private var layoutManager: WorkspaceGridLayoutManager? = null

  internal lateinit var dynamicNavigationContainer: ViewGroup
  internal lateinit var dynamicMessageContainer: ViewGroup
  internal var itemAdapter: WorkspaceItemAdapter? = null
  internal var dynamicViewHolder: WorkspaceItemNavigationViewHolder? = null

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val isLightText = page.isLightText(workspace)
    // The activity theme is set before inflating so that theme attributes in the layout resolve to
    // the light or dark variant.
    activity?.setTheme(if (isLightText) R.style.Theme_Zenveria_Workspace_Light else R.style.Theme_Zenveria_Workspace_Dark)
    return inflater.inflate(R.layout.workspace_page_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    backgroundImage = view.findViewById(R.id.workspace_image_background)

    listView = view.findViewById(R.id.workspace_rows)
    val spanCount = resources.getInteger(R.integer.workspace_grid_columns)
    layoutManager =
      WorkspaceGridLayoutManager(
        viewModel,
        spanCount,
        view.context,
        resources.getInteger(R.integer.workspace_grid_columns)
      )
    listView.layoutManager = layoutManager

    dynamicNavigationContainer = view.findViewById(R.id.workspace_dynamic_navigation_container)
    dynamicMessageContainer = view.findViewById(R.id.workspace_dynamic_message_container)

    // The key exists only when a position above zero was saved, so a fresh start or a saved zero
    // gives null.
    observeViewModel(savedInstanceState?.getInt(SAVE_KEY_TOP_ITEM))
    setPageMetadata()

    viewModel?.apply {
      // Loading runs only when the view model's column count differs from the current span count,
      // so a kept view model with matching columns keeps its items and avoids a reload.
      if (columns != spanCount) {
        load(workspace, pages, page, spanCount)
      }
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // The navigation holder's selected index, when present and non-null, wins over the first fully
    // visible grid position.
    val topItem: Int? =
      dynamicViewHolder?.selectedIndex() ?: layoutManager?.findFirstCompletelyVisibleItemPosition()
    // NO_POSITION and zero are not stored, which matches the null restore case in onViewCreated.
    if (topItem != null && topItem != RecyclerView.NO_POSITION && topItem > 0) {
      outState.putInt(SAVE_KEY_TOP_ITEM, topItem)
    }
  }

  private fun setPageMetadata() {
    activity?.setTitle(page.metadata.title ?: workspace.metadata.title)
  }

  private fun setPageBackgroundImage(url: String?) {
    if (url != null) {
      Glide.with(this)
        .load(url)
        .transform(
          PositionCrop(
            PositionCrop.Position.parse(page.metadata.backgroundImageXPosition),
            PositionCrop.Position.parse(page.metadata.backgroundImageYPosition)
          )
        ).into(backgroundImage)
    } else {
      // Clears any earlier image so the color underneath shows.
      backgroundImage.setImageDrawable(null)

      // The page color falls back to the workspace color and then to white. Colors are stored
      // without a hash, so "ff8800" becomes "#FF8800"; parseColor throws on a string it cannot
      // read.
      val backgroundColor = page.metadata.backgroundColor
        ?: workspace.metadata.backgroundColor

      val color =
        backgroundColor?.uppercase(Locale.ROOT)?.let { "#$it" }?.let { Color.parseColor(it) }
          ?: Color.WHITE

      backgroundImage.setBackgroundColor(color)
    }

    TypedValue().also { typedValue ->
      activity?.theme?.resolveAttribute(R.attr.workspaceTextColor, typedValue, true)
    }
  }

  private fun observeViewModel(topItem: Int?) {
    viewModel?.apply {
      // Both observers are bound to the view lifecycle, so they stop when the view is destroyed
      // and are added again on the next onViewCreated.
      workspacePageItems.observe(
        viewLifecycleOwner,
        WorkspacePageItemsObserver(this, this@WorkspacePageFragment, topItem)
      )
      backgroundImageUrl.observe(viewLifecycleOwner) { setPageBackgroundImage(it) }
    }
  }

  internal fun openItem(item: AbstractElement) {
    // Does nothing unless the host is a WorkspaceActivity, which is needed for loadPage.
    val activity = activity as? WorkspaceActivity ?: return
    when (item) {
      is MediaItem -> {
        // Episodes open the share link collection screen. Other media items open through
        // mediaManager as a collection.
        if (item is Episode) {
          startActivity(
            ShareLinkCollectionActivity.openEpisodeIntent(
              activity,
              settingsManager,
              mediaUtils,
              item
            )
          )
        } else {
          mediaManager.openMediaItem(activity, item.itemId, DirectoryType.COLLECTION, null)
        }
      }
      is Channel -> startActivity(ChannelActivity.createIntent(activity, item, null))
      is WorkspacePageElement -> activity.loadPage(item.page)
    }
  }

  companion object {
    private const val ARG_KEY_WORKSPACE = "WorkspacePageFragment.Workspace"
    private const val ARG_KEY_PAGES = "WorkspacePageFragment.Pages"
    private const val ARG_KEY_PAGE_SLUG = "WorkspacePageFragment.PageSlug"
    private const val SAVE_KEY_TOP_ITEM = "WorkspacePageFragment.TopItem"

    fun newInstance(
      workspace: Workspace,
      pages: List<WorkspacePage>,
      pageSlug: String
    ): WorkspacePageFragment{
      val fragment = WorkspacePageFragment()
      val args = Bundle().also {
        it.putParcelable(ARG_KEY_WORKSPACE, workspace)
        // Pages travel as a parcelable array, and the pages property casts each entry back to
        // WorkspacePage.
        it.putParcelableArray(ARG_KEY_PAGES, pages.toTypedArray())
        it.putString(ARG_KEY_PAGE_SLUG, pageSlug)
      }
      fragment.arguments = args
      return fragment
    }
  }
}
