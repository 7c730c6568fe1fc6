/*
 * Reads a credentials response and serialises it to JSON. parse checks the response status, then
 * stores the accessToken and environmentId attributes of a credentials element in instance fields.
 * getCredentialsJson builds JSON from those fields, so it reflects whatever the last parse stored.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.logger.Logger;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CredentialsParser extends ZenveriaContentParser {

	private static final String CREDENTIALS = "credentials";
	private static final String ACCESS_TOKEN = "accessToken";
	private static final String ENVIRONMENT_ID = "environmentId";

	private static final Logger L = Logger.getLogger(ShareCollectionResponseParser.class);

	private String accessToken;
	private String environmentId;

	/**
	 * 
	 * @param stream
	 * @return true if credentials were read, false on error or when no
	 *         credentials were found.
	 */
	public boolean parse(InputStream stream) {
		Utils.preventRunningOnMainThread();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			parser.nextTag();
			return readCredentials(parser);
		} catch (XmlPullParserException e) {
			L.e(e);
		} catch (IOException e) {
			L.e(e);
		} finally {
			Utils.close(stream);
		}

		return false;
	}

	/**
	 * Returns false on a non-ok status. The err details stay available through the inherited
	 * getters.
	 */
	private boolean readCredentials(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "response");

		checkSuccess(parser);

		if (!isSuccess()) {
			return false;
		}

		// Only a credentials start tag reached before the first end tag counts. If an earlier
		// child element closes first, its end tag ends the loop and the result is false.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(CREDENTIALS)) {
				// An absent attribute yields null and is stored as null.
				accessToken = parser.getAttributeValue(null, ACCESS_TOKEN);
				environmentId = parser.getAttributeValue(null, ENVIRONMENT_ID);
				return true;
			}
		}

		return false;
	}

	public String getCredentialsJson() {
		// JSONObject.put with a null value removes the key, so an unset token or id is left out.
		// For example, with only a token stored the output is {"accessToken":"…"}. Null is
		// returned only when put throws JSONException.
		JSONObject json = new JSONObject();
		try {
			json.put(ACCESS_TOKEN, accessToken);
			json.put(ENVIRONMENT_ID, environmentId);
			return json.toString();
		} catch (JSONException e) {
			L.e(e);
		}

		return null;
	}
}
