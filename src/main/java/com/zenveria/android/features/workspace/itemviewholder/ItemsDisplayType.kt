/*
 * Describes how a workspace list lays out its items: as a grid, a table or a dynamic mode. It also
 * turns raw API strings into these values through two factories. fromAPI reads the item display
 * string, and fromNavigationAPI reads a navigation type together with an optional item style. An
 * unrecognised string falls back to a folder grid or a default centered grid rather than failing.
 */
package com.zenveria.android.features.workspace.itemviewholder

sealed class ItemsDisplayType {
    class Grid(val type: GridType): ItemsDisplayType()
    object Table: ItemsDisplayType()
    class Dynamic(val type: DynamicType): ItemsDisplayType()

    sealed class GridType {
        object Standard: GridType()
        object Folder: GridType()
        class Centered(val type: GridStaticType): GridType()
    }

    enum class GridStaticType {
        Default,
        ThumbnailOnly,
        TitleOnly,
        Navbar
    }

    enum class DynamicType {
        Dock,
        Crescent,
        Carousel
    }

    companion object {
        /**
         * "table" maps to Table and "grid" maps to a standard grid. Both "folder" and any unknown
         * value map to a folder grid.
         */
        fun fromAPI(displayType: String): ItemsDisplayType {
            return when (displayType) {
                "table" -> ItemsDisplayType.Table
                "grid" -> ItemsDisplayType.Grid(GridType.Standard)
                "folder" -> ItemsDisplayType.Grid(GridType.Folder)
                else -> ItemsDisplayType.Grid(GridType.Folder)
            }
        }

        /**
         * itemStyle is read only when type is "static", and a null or unknown style gives Default.
         * For example, ("static", "navbar") gives Grid(Centered(Navbar)), while ("dock", "navbar")
         * gives Dynamic(Dock).
         */
        fun fromNavigationAPI(type: String, itemStyle: String?): ItemsDisplayType {
            return when (type) {
                "static" -> ItemsDisplayType.Grid(GridType.Centered(when (itemStyle) {
                    "title-only" -> GridStaticType.TitleOnly
                    "thumbnail-only" -> GridStaticType.ThumbnailOnly
                    "navbar" -> GridStaticType.Navbar
                    else -> GridStaticType.Default
                }))
                "dock" -> ItemsDisplayType.Dynamic(DynamicType.Dock)
                "crescent" -> ItemsDisplayType.Dynamic(DynamicType.Crescent)
                "carousel" -> ItemsDisplayType.Dynamic(DynamicType.Carousel)
                else -> ItemsDisplayType.Grid(GridType.Centered(GridStaticType.Default))
            }
        }
    }
}
