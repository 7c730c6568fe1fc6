/*
 * Records whether a response element carried status ok and, if it did not, the message attribute
 * of an err element. Once success is set, err elements are no longer read. If several err elements
 * appear, the last one's message is kept.
 */
package com.zenveria.android.network.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetStatusHandler extends DefaultHandler {

	private boolean success;
	private String message;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("response")) {
			String status = attributes.getValue("status");
			if (status.equals("ok")) {
				success = true;
			}
		} else if (!success && localName.equals("err")) {
			message = attributes.getValue("message");
		}

		super.startElement(uri, localName, qName, attributes);
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

}
