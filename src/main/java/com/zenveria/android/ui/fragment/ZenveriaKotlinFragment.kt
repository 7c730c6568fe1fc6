/*
 * Base class for Kotlin fragments that share the app's injected managers and one coroutine scope.
 * Injection happens in onAttach. The scope runs coroutines on the main dispatcher under a job that
 * onDestroy cancels, which also cancels everything launched in it.
 */
package com.zenveria.android.ui.fragment

import android.content.Context

import androidx.fragment.app.Fragment

import com.zenveria.android.BaseContentSourceManager
import com.zenveria.android.IZenveria
import com.zenveria.android.Zenveria
import com.zenveria.android.database.request.IDatabaseManager
import com.zenveria.android.downloader.BaseMediaManager
import com.zenveria.android.manager.ChannelsManager
import com.zenveria.android.manager.ISettingsManager
import com.zenveria.android.network.INetworkManager
import com.zenveria.android.network.rest.ZenveriaApiHelper
import com.zenveria.android.ui.DrawableManager
import com.zenveria.android.utils.MediaUtils

import javax.inject.Inject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Base of the Kotlin fragments: injected managers and a coroutine scope bound to the fragment's life.
 */
@Suppress("UNUSED")
abstract class ZenveriaKotlinFragment : Fragment(), CoroutineScope {
    /**
     * Every lateinit field below is set in onAttach. Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var app: IZenveria
    @Inject
    internal lateinit var networkManager: INetworkManager
    @Inject
    internal lateinit var zenveriaApi: ZenveriaApiHelper
    @Inject
    internal lateinit var contentSourceManager: BaseContentSourceManager
    @Inject
    internal lateinit var channelsManager: ChannelsManager
    @Inject
    internal lateinit var databaseManager: IDatabaseManager
    @Inject
    internal lateinit var mediaManager: BaseMediaManager
    @Inject
    internal lateinit var mediaUtils: MediaUtils
    @Inject
    internal lateinit var drawableManager: DrawableManager
    @Inject
    internal lateinit var settingsManager: ISettingsManager

    /**
     * Parent job of every coroutine launched in this fragment's scope. It is created once per
     * fragment instance.
     */
    private val job: CompletableJob = Job()
    /**
     * Each read builds a context of the main dispatcher plus the same job. Launches run on the
     * main thread unless they switch dispatchers.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection follows super.onAttach, so subclasses can use the fields from their own
        // onAttach after calling super, and in every later callback.
        Zenveria.getComponent().inject(this)
    }

    override fun onDestroy() {
        // Cancelling the job stops running children. Coroutines launched in this scope after that
        // are cancelled at once.
        job.cancel()
        super.onDestroy()
    }
}
