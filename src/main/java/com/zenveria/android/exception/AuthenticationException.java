package com.zenveria.android.exception;

/**
 * Thrown when the server refuses the session or the user's credentials.
 */
public class AuthenticationException extends Exception {

	public AuthenticationException(String detailMessage) {
		super(detailMessage);
	}

}
