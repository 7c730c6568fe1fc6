/*
 * Loads one workspace and its pages from the database on the IO dispatcher, chooses a home page,
 * and publishes the result through LiveData while setting the inherited loading flag.
 */
package com.zenveria.android.features.workspace

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zenveria.android.viewmodel.ZenveriaViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WorkspaceViewModel(application: Application) : ZenveriaViewModel(application) {
    val workspace = MutableLiveData<WorkspaceView>()

    /**
     * The coroutine runs off the main thread, so it updates LiveData with postValue. The returned
     * Job lets callers wait for the load or cancel it.
     */
    fun load(workspaceSlug: String): Job = viewModelScope.launch(Dispatchers.IO) {
        isLoading.postValue(true)
        val workspace = databaseManager.getWorkspaceBySlug(workspaceSlug)
        val pages = databaseManager.getWorkspacePages(workspaceSlug)
        // With no pages there is nothing to choose as the home page, so nothing is posted and
        // observers keep the previous value.
        if (pages.isEmpty()) {
            isLoading.postValue(false)
            return@launch
        }
        // Prefer the page named as home page, otherwise fall back to the first page
        val homePage: WorkspacePage =
            if (workspace.homePageSlug != null) pages.firstOrNull { it.slug == workspace.homePageSlug } ?: pages.first()
            else pages.first()
        this@WorkspaceViewModel.workspace.postValue(WorkspaceView(workspace, pages, homePage))
        isLoading.postValue(false)
    }
}
