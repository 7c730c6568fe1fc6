/*
 * Contract for holding a drawer open, holding it closed, or freeing it again.
 */
package com.zenveria.android.ui.activity;

public interface DrawerLayoutLocker {

	public abstract void lockOpened();

	public abstract void lockClosed();

	public abstract void unlock();
}
