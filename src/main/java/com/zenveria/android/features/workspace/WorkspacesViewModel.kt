/*
 * Fills a LiveData list of workspaces from the local database and updates it after a sync. Both
 * entry points run on the IO dispatcher in the view model scope, so they post values rather than
 * set them.
 */
package com.zenveria.android.features.workspace

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zenveria.android.viewmodel.ZenveriaViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * View model for workspaces.
 */
class WorkspacesViewModel(application: Application) : ZenveriaViewModel(application) {

  val workspaces = MutableLiveData<List<Workspace>>()

  /**
   * Shows cached workspaces at once and clears the loading flag before the sync. Refresh instead
   * keeps the flag set for the whole sync.
   */
  fun load() =
    viewModelScope.launch(Dispatchers.IO) {
      isLoading.postValue(true)
      val currentWorkspaces = databaseManager.getWorkspaces()
      workspaces.postValue(currentWorkspaces)
      isLoading.postValue(false)

      doRefresh()
    }

  fun refresh() =
    viewModelScope.launch(Dispatchers.IO) {
      isLoading.postValue(true)
      doRefresh()
      isLoading.postValue(false)
    }

  /**
   * Reads the database only after a successful sync, so a failed sync leaves the list at its last
   * value.
   */
  private suspend fun doRefresh() {
    try {
      workspaceProvider.sync()
    } catch (throwable: Throwable) {
      // A failed sync leaves the current workspaces untouched
      return
    }

    try {
      val currentWorkspaces = databaseManager.getWorkspaces()
      workspaces.postValue(currentWorkspaces)
    } catch (throwable: Throwable) {
      // Errors while reading the workspaces are ignored
    }
  }
}
