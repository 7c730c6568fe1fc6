package com.zenveria.android.model;

/** Holds long foreign keys looked up by int values. */
abstract class ForeignKeyCollection {
	/**
	 * Implementations map an int filter value to a long key id.
	 */
	public abstract void put(long keyId, int filterValue);

	public abstract long get(int filterValue);
}
