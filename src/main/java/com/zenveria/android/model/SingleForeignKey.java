/*
 * Holds a single foreign key and ignores the position on both put and get. It reads 0 until put is
 * called.
 */
package com.zenveria.android.model;

class SingleForeignKey extends ForeignKeyCollection {

	private long key = 0;

	@Override
	public void put(long foreignMediaItemKey, int value) {
		this.key = foreignMediaItemKey;
	}

	@Override
	public long get(int index) {
		return this.key;
	}

}
