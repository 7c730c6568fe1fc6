/*
 * Turns a response made of keyValue elements into a map from their key attribute to their value
 * attribute. All state is static: parseKeyValueStream resets an error flag, sets it on a non-ok
 * status or a parse failure, and success() reports it for the most recent call.
 */
package com.zenveria.android.network.parser;

import android.text.TextUtils;
import android.util.Xml;

import com.zenveria.android.logger.Logger;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class KeyValueParser {

	private static final Logger L = Logger.getLogger(KeyValueParser.class);

	/**
	 * Shared by every caller of this class, so success() describes only the latest
	 * parseKeyValueStream call.
	 */
	private static boolean error = false;

	public static Map<String, String> parseKeyValueStream(InputStream stream) {
		Utils.preventRunningOnMainThread();
		error = false;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			parser.nextTag();
			return readKeyValueCollectionResponse(parser);

		} catch (XmlPullParserException e) {
			error = true;
			L.e(e);
		} catch (IOException e) {
			error = true;
			L.e(e);
		} finally {
			Utils.close(stream);
		}

		// Failures return an empty immutable map rather than null. Callers must check success() to
		// tell an error from an empty result.
		return Collections.emptyMap();
	}

	private static Map<String, String> readKeyValueCollectionResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();

		parser.require(XmlPullParser.START_TAG, null, "response");

		Map<String, String> keyValueMap = new HashMap<String, String>();

		String status = parser.getAttributeValue(null, "status");

		// The status is compared ignoring case, so OK is accepted as well as ok.
		if (!"ok".equalsIgnoreCase(status)) {
			error = true;
			return Collections.emptyMap();
		}

		// The scan stops at the end tag named keyValues or response, so keyValue elements can sit
		// directly under response or inside a keyValues wrapper.
		while (parser.next() != XmlPullParser.END_TAG || !(parser.getName().equals("keyValues") || parser.getName().equals("response"))) {

			if (!"keyValue".equals(parser.getName()) || parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getAttributeValue(null, "key");

			// Elements with no key or an empty key are skipped. A repeated key keeps the later
			// value, and a missing value attribute is stored as null.
			if (TextUtils.isEmpty(name)) {
				continue;
			}

			String value = parser.getAttributeValue(null, "value");

			keyValueMap.put(name, value);
		}

		return keyValueMap;
	}

	public static boolean success() {
		return !error;
	}

}
