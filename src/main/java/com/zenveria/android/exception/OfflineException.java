package com.zenveria.android.exception;

import java.io.IOException;

/**
 * Thrown when a server call is attempted while the device is offline.
 */
public class OfflineException extends IOException {

	public OfflineException() {
		super("The device is offline");
	}

}
