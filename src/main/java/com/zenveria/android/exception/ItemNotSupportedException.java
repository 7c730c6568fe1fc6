package com.zenveria.android.exception;

import com.zenveria.android.model.ItemId;

/**
 * Thrown when a stored item has a type the application cannot show.
 */
public class ItemNotSupportedException extends Exception {

	public ItemNotSupportedException(ItemId itemId) {
		super("Item type not supported: " + itemId);
	}

}
