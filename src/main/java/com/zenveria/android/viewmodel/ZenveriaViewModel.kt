/*
 * Base class for the app's view models. Its init injects the shared managers through the Zenveria
 * component and creates the `isLoading` and `messageToShow` LiveData that subclasses post to and
 * screens observe. It also acts as a coroutine scope that runs on the main dispatcher under a
 * single Job, and that Job is cancelled in `onCleared`, so coroutines launched in this scope stop
 * when the view model is cleared.
 */
package com.zenveria.android.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenveria.android.BaseContentSourceManager
import com.zenveria.android.IZenveria
import com.zenveria.android.Zenveria
import com.zenveria.android.database.request.IDatabaseManager
import com.zenveria.android.downloader.BaseMediaManager
import com.zenveria.android.features.workspace.WorkspaceProvider
import com.zenveria.android.logger.Logger
import com.zenveria.android.manager.ChannelsManager
import com.zenveria.android.manager.ISettingsManager
import com.zenveria.android.network.rest.ZenveriaApiHelper
import com.zenveria.android.pieces.LiveDataEvent
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.Transient
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class ZenveriaViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

	@Transient @Inject internal lateinit var channelsManager: ChannelsManager
	@Transient @Inject internal lateinit var databaseManager: IDatabaseManager
	@Transient @Inject internal lateinit var contentSourceManager: BaseContentSourceManager
	@Transient @Inject internal lateinit var settingsManager: ISettingsManager
	@Transient @Inject internal lateinit var workspaceProvider: WorkspaceProvider
	@Transient @Inject internal lateinit var mediaManager: BaseMediaManager
	@Transient @Inject internal lateinit var zenveria: IZenveria
	@Transient @Inject internal lateinit var zenveriaApi: ZenveriaApiHelper


	val isLoading = MutableLiveData<Boolean>()
	/**
	 * This is open so a subclass can return a different loading source than `isLoading`.
	 */
	open fun getIsLoading(): LiveData<Boolean> = isLoading

	/**
	 * `javaClass` is the runtime subclass, so each view model logs under its own class name.
	 */
	protected val logger: Logger = Logger.getLogger(javaClass)

	protected val messageToShow = MutableLiveData<LiveDataEvent<String>>()
	fun getMessageToShow(): LiveData<LiveDataEvent<String>> = messageToShow

	private val job: CompletableJob = Job()

	init {
		Zenveria.getComponent().inject(this)
	}

	override val coroutineContext: CoroutineContext
		get() = Dispatchers.Main + job

	override fun onCleared() {
		// Cancelling `job` cancels every coroutine started in this scope before the framework
		// finishes clearing the view model.
		job.cancel()
		super.onCleared()
	}
}
