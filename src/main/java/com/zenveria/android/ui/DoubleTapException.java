/*
 * Checked exception that rejects a repeated tap; the no-argument form carries a fixed message.
 */
package com.zenveria.android.ui;

public class DoubleTapException extends Exception {

	public DoubleTapException() {
		super("Double tap is not supported");
	}
	
	public DoubleTapException(String detailMessage) {
		super(detailMessage);
	}

}
