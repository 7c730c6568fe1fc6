/*
 * Base ListView adapter that hands view creation and binding to a per-position ViewBinder. getView
 * fetches the item, asks the subclass for a binder, reuses convertView or has the binder inflate a
 * new view, and then binds the item into it.
 */
package com.zenveria.android.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.zenveria.android.ui.binder.ViewBinder

abstract class BindingAdapter<T>(private val inflater: LayoutInflater) : BaseAdapter() {

    abstract override fun getItem(position: Int): T

    abstract fun getViewBinder(position: Int, item: T): ViewBinder<out T>?

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        // The binder is declared as ViewBinder<out T>, so it is cast to ViewBinder<T> to allow
        // passing the item into it; the cast is unchecked.
        @Suppress("UNCHECKED_CAST")
        val viewBinder = getViewBinder(position, item) as ViewBinder<T>?

        val view = convertView ?: viewBinder?.newView(inflater, item, parent)
        if (view != null) {
            viewBinder?.bindView(view, item, position)
        }
        // With no convertView and no binder, an empty View is returned so getView never returns
        // null.
        return view ?: View(parent.context)
    }
}
