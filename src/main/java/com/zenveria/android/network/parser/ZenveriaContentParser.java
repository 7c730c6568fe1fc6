/*
 * Base for the response parsers that holds the outcome of a response: a success flag, plus the
 * error code and message read from err elements. Subclasses call checkSuccess on the response
 * start tag and may override the flag with setSuccess. Callers read the outcome through the public
 * getters.
 */
package com.zenveria.android.network.parser;

import com.zenveria.android.utils.Utils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ZenveriaContentParser {

	private int statusCode;
	private String message;
	private boolean success;

	/**
	 * On a non-ok status, the rest of the response is consumed by reading each child as an err
	 * element, with the parser left on the response end tag. If there are several, the last code
	 * and message win.
	 */
	protected void checkSuccess(XmlPullParser parser) throws XmlPullParserException, IOException {
		String status = parser.getAttributeValue(null, "status");
		if ("ok".equals(status)) {
			success = true;
		} else {
			success = false;
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				readError(parser);
			}
		}
	}

	private void readError(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();

		parser.require(XmlPullParser.START_TAG, null, "err");
		// The code attribute must parse as an integer, and the value stays 0 when no err element
		// was read.
		statusCode = Integer.valueOf(parser.getAttributeValue(null, "code"));
		message = parser.getAttributeValue(null, "message");
		// skip end tag
		parser.next();
	}

	protected void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
