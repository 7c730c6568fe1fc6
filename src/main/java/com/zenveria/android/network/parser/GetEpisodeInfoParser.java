/*
 * Parses an episode-info response whose response element wraps an episodeResponse element, each
 * with its own status attribute. Both must be ok before the first episode or document inside
 * episodeResponse is read with the inherited readers. Parse failures are stored with setException
 * and give null.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetEpisodeInfoParser extends AbstractContentResponseParser {

	private final static String EPISODE_RESPONSE = "episodeResponse";

	public GetEpisodeInfoParser(String source, String user) {
		super(source, user);
	}

	/**
	 * parse episode info
	 * 
	 * @param stream
	 *            to be parsed
	 * @return AbstractDocumentEpisode
	 */
	public AbstractDocumentEpisode parseGetEpisodeInfoResponse(InputStream stream) {
		Utils.preventRunningOnMainThread();

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			parser.nextTag();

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

	private AbstractDocumentEpisode readInfoResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();

		parser.require(XmlPullParser.START_TAG, null, "response");
		String status = parser.getAttributeValue(null, "status");
		// A non-ok outer status returns null without reading err children or setting the success
		// flag.
		if (!"ok".equals(status)) {
			return null;

		} else {
			setSuccess(true);
		}

		// read episode response
		parser.nextTag();
		// If the first element inside response is not episodeResponse, require throws
		// XmlPullParserException. The public method records it and returns null.
		parser.require(XmlPullParser.START_TAG, null, EPISODE_RESPONSE);

		status = parser.getAttributeValue(null, "status");
		if (!"ok".equals(status)) {
			// Success was already set true for the outer status, so it has to be cleared here.
			setSuccess(false);
			return null;

		} else {
			setSuccess(true);
		}

		// Only children of episodeResponse are searched. Other elements are skipped whole, and
		// null means none matched.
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
