/*
 * Implements newView by inflating the subclass's layout id; attachToRoot is false, so the
 * container only supplies layout params and the caller attaches the view.
 */
package com.zenveria.android.ui.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class SimpleViewBinder<T> implements ViewBinder<T>
{
    @Override
    public View newView(LayoutInflater inflater, T data, ViewGroup container)
    {
        return inflater.inflate(getViewLayoutResourceId(), container, false);
    }

    protected abstract int getViewLayoutResourceId();
}
