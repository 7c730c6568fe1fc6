/*
 * Adapts a ViewBinder to the adapter-style getView pattern, with one inflater shared by every view
 * it creates.
 */
package com.zenveria.android.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenveria.android.ui.binder.ViewBinder;

public class BindingHelper<T> {

	private final ViewBinder<T> binder;
	private final LayoutInflater inflater;
	
	public BindingHelper(ViewBinder<T> bindable, LayoutInflater inflater) {
		this.binder=bindable;
		this.inflater=inflater;
	}

	/**
	 * A null view means there is nothing to recycle, so the binder creates one. bindView runs on
	 * both paths, so a reused view always gets the current item and position.
	 */
	public View getView(T item, int position, View view, ViewGroup container) {
		if(view==null)
		{
			view=binder.newView(inflater, item, container);
		}
		binder.bindView(view, item, position);
		return view;
	}
	public static <T>BindingHelper<T> newInstance(ViewBinder<T> binder, LayoutInflater inflater)
	{
		return new BindingHelper<T>(binder, inflater);
	}
}
