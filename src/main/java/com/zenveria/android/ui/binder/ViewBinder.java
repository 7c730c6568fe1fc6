/*
 * newView creates an item view; bindView fills a created view with one item and its position.
 */
package com.zenveria.android.ui.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ViewBinder<T>
{
    View newView(LayoutInflater inflater, T data, ViewGroup root);

    void bindView(View view, T data, int position);
}
