/*
 * Stores foreign media item keys at integer positions in a list that grows on demand.
 */
package com.zenveria.android.model;

import java.util.ArrayList;

class MultipleForeignKey extends ForeignKeyCollection {
	private ArrayList<Long> keys;

	/**
	 * count only sets the initial capacity; the list starts empty.
	 */
	public MultipleForeignKey(int count) {
		keys = new ArrayList<Long>(count);
	}

	@Override
	public void put(long foreignMediaItemKey, int value) {

		// For example, with two keys stored, put(42, 4) fills positions 2 and 3 with null and then
		// sets position 4 to 42.
		if (keys.size() <= value) {
			keys.ensureCapacity(value + 1);
			while (keys.size() <= value) {
				keys.add(null);

			}
		}
		keys.set(value, foreignMediaItemKey);

	}

	@Override
	public long get(int index) {

		// An index past the end returns -1.
		if (keys.size() <= index) {
			return -1;
		}
		return keys.get(index);
	}
}
