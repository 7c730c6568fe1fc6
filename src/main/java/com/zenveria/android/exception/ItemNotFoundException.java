package com.zenveria.android.exception;

/**
 * Thrown when an item can be found neither in the database nor on the server.
 */
public class ItemNotFoundException extends Exception {

	public ItemNotFoundException(String detailMessage) {
		super(detailMessage);
	}

}
