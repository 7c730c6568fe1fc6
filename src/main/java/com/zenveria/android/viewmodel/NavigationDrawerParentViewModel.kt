/*
 * Passes a navigation drawer choice to observers by wrapping it in `LiveDataEvent` and posting it
 * to `itemSelected`, which can be done from any thread.
 */
package com.zenveria.android.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenveria.android.pieces.LiveDataEvent
import com.zenveria.android.pieces.navigation.NavigationDrawerItem

class NavigationDrawerParentViewModel : ViewModel() {
	val itemSelected = MutableLiveData<LiveDataEvent<NavigationDrawerItem>>()

	fun selectItem(item: NavigationDrawerItem) {
		itemSelected.postValue(LiveDataEvent(item))
	}
}
