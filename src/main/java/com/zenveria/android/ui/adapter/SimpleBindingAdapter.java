/*
 * Binding adapter that hands every position and value the single ViewBinder given at construction;
 * getViewBinder is final, so subclasses supply the data but can't vary the binder.
 */
package com.zenveria.android.ui.adapter;

import android.view.LayoutInflater;

import com.zenveria.android.ui.binder.ViewBinder;

/**
 * Simple bindable adapter of custom data.
 *
 */
public abstract class SimpleBindingAdapter<T> extends BindingAdapter<T> {

    private final ViewBinder<T> viewBinder;

    public SimpleBindingAdapter(ViewBinder<T> viewBinder, LayoutInflater layoutInflater) {
        super(layoutInflater);
        this.viewBinder = viewBinder;
    }

    @Override
    public final ViewBinder<T> getViewBinder(int position, T value) {
        return viewBinder;
    }

}
