/*
 * Holds one mutable count of items excluded by a filter, set and read directly.
 */
package com.zenveria.android.model;

public class FilterInfoItem {

	private int filteredOutItemCount;

	public int getFilteredOutItemCount() {
		return filteredOutItemCount;
	}

	public void setFilteredOutItemCount(int filteredOutItemCount) {
		this.filteredOutItemCount = filteredOutItemCount;
	}

}
