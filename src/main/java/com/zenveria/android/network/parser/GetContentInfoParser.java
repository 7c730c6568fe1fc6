/*
 * Parses a content-info response into the first episode or document it contains. The inherited
 * checkSuccess records the status and any error, and the inherited readEpisode and readDocument
 * build the element from the source and user passed to the constructor.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetContentInfoParser extends AbstractContentResponseParser {

	public GetContentInfoParser(String source, String user) {
		super(source, user);
	}

	public AbstractElement parseGetContentInfoResponse(InputStream stream) {
		Utils.preventRunningOnMainThread();

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			parser.nextTag();

			// XML or read failures are stored through setException, and the method then returns
			// null.
			return readInfoResponse(parser);

		} catch (XmlPullParserException e) {
			setException(e);

		} catch (IOException e) {
			setException(e);

		} finally {
			Utils.close(stream);
		}

		return null;
	}

	private AbstractElement readInfoResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();

		parser.require(XmlPullParser.START_TAG, null, "response");

		checkSuccess(parser);

		// On a non-ok status, checkSuccess has consumed the err children and recorded the code and
		// message, so null here means a server error.
		if (!isSuccess()) {
			return null;
		}

		// Only direct children of response are examined. The first episode or document is returned
		// and other elements are skipped whole. Null means neither was present.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			if (name.equals("episode")) {
				return readEpisode(parser);

			} else if (name.equals("document")) {
				return readDocument(parser);

			} else {
				skip(parser);
			}
		}

		return null;
	}
}
