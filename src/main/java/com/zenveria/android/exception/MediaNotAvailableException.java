package com.zenveria.android.exception;

import java.io.IOException;

/**
 * Thrown when the media of an item cannot be reached in its media store.
 */
public class MediaNotAvailableException extends IOException {

	public MediaNotAvailableException() {
		super("Media not available");
	}

	public MediaNotAvailableException(String detailMessage) {
		super(detailMessage);
	}

}
