/*
 * SAX handler that records the slug attribute of notification elements while a document is parsed.
 * getNotificationSlug returns that slug afterwards.
 */
package com.zenveria.android.network.handler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NotificationSlugHandler extends DefaultHandler {
	private static final String NOTIFICATION = "notification";
	private static final String SLUG = "slug";

	private String notificationSlug;

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (NOTIFICATION.equals(localName)) {
			// Each notification element overwrites the value, so with several the last one wins.
			// The value stays null if none is seen.
			notificationSlug = atts.getValue(SLUG);
		}
	}

	public String getNotificationSlug() {
		return notificationSlug;
	}
}
