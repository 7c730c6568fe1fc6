/*
 * Shows a workspace page's navigation section in one of several layouts: a DiscreteScrollView list
 * shaped as a dock or crescent, a carousel, an ActionMenuView bar, or the base class's plain list.
 * updateUI works out the display type from the section metadata, stores it, and sends the items to
 * the matching loader. Every loader goes through loadItems, which runs a LoadNavigationItems block
 * on Dispatchers.IO with the raw section items and a callback. The stored display type and the
 * list stored by setItems are read later by the menu click listener and by the selection methods.
 * Those methods decide whether a tap selects an item or clicks it.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.content.res.Configuration
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.ActionMenuView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.R
import com.zenveria.android.features.workspace.WorkspaceItem
import com.zenveria.android.features.workspace.WorkspacePageElement
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionNavigationItemMetadataResponse
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionNavigationMetadataResponse
import com.zenveria.android.pieces.AbstractElement
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.Pivot
import com.yarolegovich.discretescrollview.transform.ScaleTransformer
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WorkspaceItemNavigationViewHolder(
    parent: ViewGroup,
    viewModel: WorkspacePageViewModel,
    onItemClick: (AbstractElement) -> Unit,
    private val isFixedView: Boolean = false
) : WorkspaceItemListViewHolder(
    R.layout.workspace_page_row_item_navigation,
    parent,
    viewModel,
    onItemClick
) {

    /**
     * setupDynamicBackground hides all three of these views, then shows the dock or crescent one
     * again. carouselView also hosts the item views that loadCarouselItems adds to it.
     */
    private val dockBackground = itemView.findViewById<View>(R.id.workspace_page_row_item_background_dock)
    private val crescentBackground =
        itemView.findViewById<View>(R.id.workspace_page_row_item_background_crescent)
    private val carouselView =
        itemView.findViewById<CarouselView>(R.id.workspace_page_row_item_background_carousel)
    /**
     * Hosts one menu entry per item when the section is a centered Navbar grid.
     */
    private val navigationMenu =
        itemView.findViewById<ActionMenuView>(R.id.workspace_page_row_item_background_navigation)

    /**
     * Reading this before updateUI has assigned it throws IllegalStateException. That includes
     * calls to selectedIndex and selectIndex.
     */
    private var display by Delegates.notNull<ItemsDisplayType>()
    /**
     * Assigned only through setItems. The navbar click listener and selectOrClickItem throw if
     * they read it before that.
     */
    private var items by Delegates.notNull<List<AbstractElement>>()

    /**
     * Throws if data.item is null or its metadata is not navigation metadata.
     */
    override fun updateUI(data: WorkspaceItem) {
        val item = data.item!!
        val metadata = item.metadata as WorkspacePageSectionNavigationMetadataResponse
        var display = ItemsDisplayType.fromNavigationAPI(
            type = metadata.type,
            itemStyle = metadata.itemStyle
        )

        // On phones, every Dynamic type, Carousel included, is replaced by orientation: landscape
        // gives Dock and portrait gives Crescent. Carousel can therefore only be chosen on
        // tablets.
        if (display is ItemsDisplayType.Dynamic && !itemView.context.resources.getBoolean(R.bool.isTablet)) {
            display = if (itemView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ItemsDisplayType.Dynamic(type = ItemsDisplayType.DynamicType.Dock)
            } else {
                ItemsDisplayType.Dynamic(type = ItemsDisplayType.DynamicType.Crescent)
            }
        }

        // The local shadows the property. Storing it is what lets the selection methods know which
        // view holds the items.
        this.display = display

        // Carousel goes to carouselView and a centered Navbar grid goes to the menu bar. Dock,
        // Crescent and all other grids go through the base list setup.
        when {
            display is ItemsDisplayType.Dynamic && display.type == ItemsDisplayType.DynamicType.Carousel ->
                loadCarouselItems(metadata.navigationSectionItems)
            display is ItemsDisplayType.Grid
                && display.type is ItemsDisplayType.GridType.Centered
                && display.type.type == ItemsDisplayType.GridStaticType.Navbar ->
                loadNavbarItems(metadata.navigationSectionItems)
            else ->
                loadItems(metadata.navigationSectionItems, display)
        }
    }

    /**
     * Any Dynamic type gets a bare DiscreteScrollView. Other types make the background and holder
     * wrap their height and use the base list at full width.
     */
    override fun createRecyclerView(displayType: ItemsDisplayType): RecyclerView {
        return if (displayType is ItemsDisplayType.Dynamic) {
            DiscreteScrollView(itemView.context)
        } else {
            background.wrapContentHeight()
            recyclerViewHolder.wrapContentHeight()
            super.createRecyclerView(displayType).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
    }

    /**
     * The background is set up before the list. setupDynamicRecyclerView casts recyclerView to
     * DiscreteScrollView, so it depends on createRecyclerView having run for a Dynamic type.
     */
    override fun setupOtherItemListType(displayType: ItemsDisplayType) {
        if (displayType is ItemsDisplayType.Dynamic) {
            setupDynamicBackground(displayType)
            setupDynamicRecyclerView(displayType)
        }
    }

    override fun showError(errorId: Int) {
        if (isFixedView) {
            // fixed views push the error below the height of an action bar
            val tv = TypedValue()
            // If the theme has no actionBarSize, no padding is added.
            if (itemView.context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data,
                    itemView.context.resources.displayMetrics
                )
                background.setPadding(0, actionBarHeight, 0, 0)
            }
        }

        // Runs after the padding, so the base error display sits inside the padded background.
        super.showError(errorId)
    }

    /**
     * Returns null for non-dynamic types, or when the list is missing or not a DiscreteScrollView.
     */
    fun selectedIndex(): Int? {
        return (display as? ItemsDisplayType.Dynamic)?.let {
            if (it.type == ItemsDisplayType.DynamicType.Carousel) {
                carouselView.selectedIndex
            } else {
                (super.recyclerView?.let { recyclerView -> recyclerView as? DiscreteScrollView })?.currentItem
            }
        }
    }

    fun selectIndex(index: Int) {
        (display as? ItemsDisplayType.Dynamic)?.let {
            if (it.type == ItemsDisplayType.DynamicType.Carousel) {
                carouselView.selectedIndex = index
            } else {
                // Waits 100 ms in this holder's coroutine scope, then jumps to the position
                // without animation.
                launch {
                    delay(100)
                    super.recyclerView?.let { recyclerView -> recyclerView.layoutManager?.scrollToPosition(index) }
                }
            }
        }
    }

    private fun loadCarouselItems(navigationSectionItems: List<WorkspacePageSectionNavigationItemMetadataResponse>) {
        // The index argument is unused here. Each item gets a new holder that routes taps through
        // SelectOrClickCarouselItem, and its view is appended in load order.
        loadFixedItems(navigationSectionItems, carouselView) { _, item ->
            val viewHolder = WorkspaceItemDynamicNavigationItemViewHolder(
                viewModel, carouselView,
                SelectOrClickCarouselItem(this@WorkspaceItemNavigationViewHolder)
            )

            viewHolder.data = item
            carouselView.addView(viewHolder.itemView)
        }
    }

    private fun loadNavbarItems(navigationSectionItems: List<WorkspacePageSectionNavigationItemMetadataResponse>) {
        // let the navbar wrap its height
        background.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        navigationMenu.setPopupTheme(R.style.WorkspaceNavigationToolbarPopup)
        // Clearing first stops a rebind from piling up duplicate entries.
        navigationMenu.menu.clear()

        loadFixedItems(navigationSectionItems, navigationMenu) { order, item ->
            val title = if (item is WorkspacePageElement) {
                item.page.metadata.title
            } else {
                item.title
            }

            // The menu id is the item's hashCode. The listener below relies on it to map a tapped
            // entry back to an item.
            navigationMenu.menu.add(0, item.hashCode(), order, title)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }

        navigationMenu.setOnMenuItemClickListener { menuItem ->
            val item = items.singleOrNull { it.hashCode() == menuItem.itemId }
            // singleOrNull gives null when no item, or more than one, has that hash. The tap is
            // then reported as unhandled.
            if (item != null) {
                onItemClick(item)
                true
            } else {
                false
            }
        }
    }

    private fun loadItems(
        navigationSectionItems: List<WorkspacePageSectionNavigationItemMetadataResponse>,
        display: ItemsDisplayType
    ) {
        // The list view must exist before the callback hands it items.
        setupItemList(display)
        loadItems(navigationSectionItems) { items ->
            setItems(display, items, SelectOrClickNavigationItem(this))

            // the crescent list starts at its middle item
            if (display is ItemsDisplayType.Dynamic && display.type == ItemsDisplayType.DynamicType.Crescent) {
                // Middle index rounds down: 5 items give 2.5, so position 2; 4 items give position
                // 2; 0 items give position 0.
                recyclerView?.layoutManager?.scrollToPosition((items.size / 2f).toInt())
            }
        }
    }

    private fun loadFixedItems(
        navigationSectionItems: List<WorkspacePageSectionNavigationItemMetadataResponse>,
        parent: View,
        itemViewLoader: (Int, AbstractElement) -> Unit
    ) {
        // ShowFixedNavigationItems receives the parent view and the per-item loader that builds
        // its entries.
        loadItems(navigationSectionItems, ShowFixedNavigationItems(parent, itemViewLoader))
    }

    internal fun selectOrClickItem(item: AbstractElement) {
        val selectedIndex = getSelectedIndex()
        val index = items.indexOf(item)
        // For example, if item 2 is selected, tapping item 2 calls onItemClick, while tapping item
        // 4 scrolls to 4. Non-dynamic types report -1, so every tap is a click.
        return if (selectedIndex == -1 || selectedIndex == index) {
            // only the currently selected item is clicked, any other one gets selected
            onItemClick(item)
        } else {
            setSelectedIndex(index)
        }
    }

    /**
     * Dock and Crescent force-cast the list, so this throws if it is missing.
     */
    private fun getSelectedIndex(): Int {
        return (display as? ItemsDisplayType.Dynamic)?.let {
            when (it.type) {
                ItemsDisplayType.DynamicType.Carousel -> carouselView.selectedIndex
                else -> (super.recyclerView!! as DiscreteScrollView).currentItem
            }
        } ?: -1
    }

    private fun setSelectedIndex(selectedIndex: Int) {
        (display as? ItemsDisplayType.Dynamic)?.let {
            when (it.type) {
                ItemsDisplayType.DynamicType.Carousel -> carouselView.selectedIndex = selectedIndex
                else -> super.recyclerView!!.smoothScrollToPosition(selectedIndex)
            }
        }
    }

    private fun loadItems(
        navigationSectionItems: List<WorkspacePageSectionNavigationItemMetadataResponse>,
        callback: (List<AbstractElement>) -> Unit
    ) {
        launch(
            Dispatchers.IO,
            block = LoadNavigationItems(this, navigationSectionItems, callback)
        )
    }

    private fun setupDynamicBackground(displayType: ItemsDisplayType.Dynamic) {
        // Everything is reset first, including padding that showError may have added. A rebind
        // with another type then keeps no stale background.
        dockBackground.visibility = View.GONE
        crescentBackground.visibility = View.GONE
        carouselView.visibility = View.GONE
        background.setPadding(0, 0, 0, 0)

        // Dock spans the width with wrapped height. Crescent wraps its width, fills the height and
        // is biased left.
        recyclerViewHolder.updateLayoutParams {
            when (displayType.type) {
                ItemsDisplayType.DynamicType.Dock -> {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    dockBackground.visibility = View.VISIBLE
                }
                ItemsDisplayType.DynamicType.Crescent -> {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                    crescentBackground.visibility = View.VISIBLE
                    alignItemsToTheLeft()
                }
                else -> {
                    // Carousel doesn't have a background image
                }
            }
        }
    }

    private fun alignItemsToTheLeft() {
        val container = background as ConstraintLayout
        with(ConstraintSet()) {
            clone(container)
            // Places the items view a quarter of the free horizontal space from the left. The cast
            // throws unless background is a ConstraintLayout.
            setHorizontalBias(R.id.workspace_page_row_item_items, 0.25f)
            applyTo(container)
        }
    }

    private fun setupDynamicRecyclerView(displayType: ItemsDisplayType.Dynamic) {
        val scrollView = recyclerView!! as DiscreteScrollView
        scrollView.setSlideOnFling(true)
        // Each move to the next item animates over 150 ms, and a fling slides to a neighbouring
        // item.
        scrollView.setItemTransitionTimeMillis(150)

        when (displayType.type) {
            ItemsDisplayType.DynamicType.Crescent -> {
                scrollView.setOrientation(DSVOrientation.VERTICAL)
                // Items further than 2 positions from the center all get the same transform
                // progress.
                scrollView.setClampTransformProgressAfter(2)
                val scale =
                    createScaleTransformer(pivotX = Pivot.X.LEFT, pivotY = Pivot.Y.CENTER)
                val slide = createSlideTransformer(
                    orientation = 0,
                    itemSlide = R.dimen.workspace_items_dynamic_crescent_item_slide
                )
                // Scale and slide are combined into one transformer. The dock gets the same setup
                // with a different pivot, orientation value and slide dimension.
                scrollView.setItemTransformer(WorkspaceItemTransformer(scale, slide))
            }
            ItemsDisplayType.DynamicType.Dock -> {
                val scale =
                    createScaleTransformer(pivotX = Pivot.X.CENTER, pivotY = Pivot.Y.BOTTOM)
                val slide = createSlideTransformer(
                    orientation = 1,
                    itemSlide = R.dimen.workspace_items_dynamic_dock_item_slide
                )
                scrollView.setItemTransformer(WorkspaceItemTransformer(scale, slide))
            }
            else -> {
                // Carousel gets no item transformer
            }
        }
    }

    /**
     * Items scale from 1 at the center down to 0.6 away from it, around the given pivot.
     */
    private fun createScaleTransformer(pivotX: Pivot.X, pivotY: Pivot.Y): ScaleTransformer {
        return ScaleTransformer.Builder()
            .setMaxScale(1f)
            .setMinScale(0.6f)
            .setPivotX(pivotX)
            .setPivotY(pivotY)
            .build()
    }

    private fun createSlideTransformer(orientation: Int, itemSlide: Int): SlideTransformer {
        // getDimension converts the resource to pixels as a float.
        return SlideTransformer(orientation, itemView.context.resources.getDimension(itemSlide))
    }

    private fun View.wrapContentHeight() {
        updateLayoutParams { height = ViewGroup.LayoutParams.WRAP_CONTENT }
    }

    /**
     * Stores the list that the navbar click listener and selectOrClickItem read.
     */
    internal fun setItems(items: List<AbstractElement>) {
        this.items = items
    }
}
