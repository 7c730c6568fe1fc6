/*
 * Builds the ordered list of entries for a navigation drawer and exposes it as LiveData. The list
 * is built on a background task through Zenveria.executeAsync, and only the first time
 * navigationItems is read. The result is then handed to observers with postValue. Dependency
 * injection runs in init, so contentSourceManager is set before any read can start the build.
 * Which entries appear depends on the default content source, and the exit entry always comes
 * last.
 */
package com.zenveria.android.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenveria.android.BaseContentSourceManager
import com.zenveria.android.Zenveria
import com.zenveria.android.R
import com.zenveria.android.pieces.navigation.NavigationDrawerItem
import javax.inject.Inject

class NavigationDrawerViewModel(application: Application) : AndroidViewModel(application) {
    @Inject
    lateinit var contentSourceManager: BaseContentSourceManager

    /**
     * The lazy initializer creates the LiveData and starts the load from inside also, so the load
     * runs at most once. Kotlin's lazy is synchronized by default, so if the background task
     * touches navigationItemsData early, it waits until this initializer has returned.
     */
    private val navigationItemsData by lazy {
        MutableLiveData<List<NavigationDrawerItem>>().also {
            loadNavigationItems()
        }
    }

    /**
     * This must run during construction, because the background load reads contentSourceManager.
     */
    init {
        Zenveria.getComponent().inject(this)
    }

    val navigationItems: LiveData<List<NavigationDrawerItem>>
        get() = navigationItemsData

    private fun loadNavigationItems() {
        Zenveria.executeAsync {
            val items = mutableListOf<NavigationDrawerItem>()

            // Fetching the device settings blocks on get(), which is acceptable only because this
            // runs off the main thread. Any exception counts as false, including one from the null
            // assertion on defaultContentSource. The collections section is then hidden and the
            // rest of the list is still built.
            val showSettings = try {
                val deviceSettings = contentSourceManager.getDeviceSettings(
                    contentSourceManager.defaultContentSourceSlug
                ).get()
                deviceSettings.value.showCollections() && contentSourceManager.defaultContentSource!!.isSupportsCollections
            } catch (ex: java.lang.Exception) {
                false
            }

            // The collections section is added in this order: label, my collections, new
            // collection, then a divider before the remaining entries.
            if (showSettings) {
                val myCollections = NavigationDrawerItem(
                    R.layout.navigation_drawer_item_view,
                    getApplication<Application>().getString(R.string.navigation_drawer_my_collections),
                    "my_collections",
                    R.drawable.ic_list_black_24dp
                )

                val newCollection = NavigationDrawerItem(
                    R.layout.navigation_drawer_item_view,
                    getApplication<Application>().getString(R.string.navigation_drawer_new_collection),
                    "new_collection",
                    R.drawable.ic_add_black_24dp
                )

                val divider = NavigationDrawerItem(
                    R.layout.navigation_item_divider_view
                )

                items.add(
                    NavigationDrawerItem(
                        R.layout.navigation_drawer_label_view,
                        getApplication<Application>().getString(R.string.navigation_drawer_collections)
                    )
                )
                items += myCollections
                items += newCollection
                items += divider
            }

            // The safe call compared with true treats a missing default source as not supporting
            // workspaces.
            if (contentSourceManager.defaultContentSource?.isSupportsLayoutDesigner == true) {
                items += NavigationDrawerItem(
                    R.layout.navigation_drawer_item_view,
                    getApplication<Application>().getString(R.string.navigation_drawer_workspaces),
                    NavigationDrawerItem.TARGET_WORKSPACES,
                    R.drawable.workspace_ic_folder
                )
            }

            val settings = NavigationDrawerItem(
                R.layout.navigation_drawer_item_view,
                getApplication<Application>().getString(R.string.navigation_drawer_settings),
                "settings",
                R.drawable.ic_settings_black_24dp
            )
            items += settings

            val defaultContentSource = contentSourceManager.defaultContentSource
            // Log out takes precedence over log in, and if neither check passes, no account entry
            // is added. For example, with collections hidden, no workspaces and a user who can log
            // out, the list is settings, log out, exit.
            if (defaultContentSource != null) {
                val userName = defaultContentSource.suggestActiveUserName().accountName
                if (defaultContentSource.canLogoutUser(userName) || defaultContentSource.canLogoutSource()) {
                    items += NavigationDrawerItem(
                        R.layout.navigation_drawer_item_view,
                        getApplication<Application>().getString(R.string.navigation_drawer_log_out),
                        "log_out",
                        R.drawable.ic_person_black_24dp
                    )
                } else if (defaultContentSource.canLoginUser(userName) || defaultContentSource.canLoginSource()) {
                    items += NavigationDrawerItem(
                        R.layout.navigation_drawer_item_view,
                        getApplication<Application>().getString(R.string.navigation_drawer_log_in),
                        "log_in",
                        R.drawable.ic_person_black_24dp
                    )
                }
            }

            val exit = NavigationDrawerItem(
                R.layout.navigation_drawer_item_view,
                getApplication<Application>().getString(R.string.navigation_drawer_exit),
                "exit",
                R.drawable.ic_exit_to_app_black_24dp
            )
            items += exit

            // postValue is used because this code runs on the background task, not the main
            // thread.
            navigationItemsData.postValue(items)
        }
    }
}
