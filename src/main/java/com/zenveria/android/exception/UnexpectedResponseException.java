package com.zenveria.android.exception;

import java.io.IOException;

/**
 * Thrown when the server answers with an HTTP status the caller cannot handle.
 */
public class UnexpectedResponseException extends IOException {

	private final int statusCode;

	public UnexpectedResponseException(int statusCode) {
		super("Unexpected response: " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
