/*
 * ViewHolder base that inflates its own layout and re-renders through updateUI whenever data is
 * assigned. Clicks on the item view pass the bound item to an optional callback. It is also a
 * coroutine scope on the main dispatcher, tied to a per-holder Job.
 */
package com.zenveria.android.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import com.zenveria.android.Zenveria
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

abstract class ZenveriaRecyclerViewHolder<DATA : Any>(
    viewId: Int,
    parent: ViewGroup,
    protected val onClick: ((data: DATA) -> Unit)? = null
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(viewId, parent, false)
), CoroutineScope {

    init {
        // Routes through the overridable onClick(), which calls the callback only when data is
        // non-null.
        itemView.setOnClickListener { this.onClick() }
    }

    /**
     * Requires the application class to be Zenveria; otherwise construction throws
     * ClassCastException.
     */
    protected val app: Zenveria = itemView.context.applicationContext as Zenveria

    /**
     * Each holder owns its own Job, so coroutines launched in this scope share one parent.
     */
    private val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    var data: DATA? = null
        set(data) {
            // The field is set before updateUI so that subclasses read the new value; assigning
            // null or an unchanged value still calls updateUI.
            field = data
            updateUI()
        }

    abstract fun updateUI()

    @CallSuper
    protected open fun onClick() {
        data?.let {
            onClick?.invoke(it)
        }
    }
}
