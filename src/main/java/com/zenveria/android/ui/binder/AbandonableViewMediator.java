/*
 * Lets list row views cancel pending work when they are recycled. Once set on an AbsListView, the
 * listener calls abandon on any scrapped view whose tag implements this interface and ignores
 * every other tag.
 */
package com.zenveria.android.ui.binder;

import android.view.View;
import android.widget.AbsListView;

public interface AbandonableViewMediator {

	static final AbsListView.RecyclerListener RECYCLER_LISTENER = new AbsListView.RecyclerListener() {
		@Override
		public void onMovedToScrapHeap(View view) {
			final Object tag = view.getTag();
			if (tag instanceof AbandonableViewMediator) {
				((AbandonableViewMediator)tag).abandon();
			}
		}
	};

	void abandon();
}
