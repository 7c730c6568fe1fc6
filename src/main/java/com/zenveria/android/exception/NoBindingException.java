package com.zenveria.android.exception;

/**
 * Thrown when the server reports that the user has no binding to the content source.
 */
public class NoBindingException extends Exception {

	public NoBindingException() {
		super("No user binding");
	}

}
