/*
 * SAX handler that turns every notification element of a parsed document into a
 * SubscribedChannelInfo and collects them in document order.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.model.SubscribedChannelInfo;
import com.zenveria.android.pieces.DeviceSettings;

import java.util.ArrayList;
import java.util.Collection;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NotificationsListHandler extends DefaultHandler {
	private final Collection<SubscribedChannelInfo> subscribedChannelsList = new ArrayList<SubscribedChannelInfo>();

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if ("notification".equals(localName)) {
			// Any type other than exactly "email", including a missing type attribute, maps to
			// NONE. The slug and channelSlug values are stored as given and may be null.
			final SubscribedChannelInfo channelInfo = new SubscribedChannelInfo(atts.getValue("slug"),
					atts.getValue("channelSlug"),
					"email".equals(atts.getValue("type")) ? DeviceSettings.NotificationType.EMAIL : DeviceSettings.NotificationType.NONE);
			subscribedChannelsList.add(channelInfo);
		}
	}

	/**
	 * Returns the live list rather than a copy, so it also grows if this handler is used for
	 * another parse.
	 */
	public Collection<SubscribedChannelInfo> getSubscribedChannels() {
		return subscribedChannelsList;
	}
}
