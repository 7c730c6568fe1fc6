/*
 * Reads collection responses in three shapes: a list of collection infos, a single collection
 * info, and the episode and document slugs of one collection turned into ItemIds. Each public
 * method opens a pull parser, requires a response root with status ok, and returns null on a
 * non-ok status or on XML or read errors, which are logged. The stream is closed in all cases. An
 * ok status sets the success flag, which isSuccess reports.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.collections.CollectionInfo;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MediaCollectionParser {

	private static final Logger L = Logger.getLogger(MediaCollectionParser.class);

	/**
	 * Set to true on any ok status and never set back to false in this class. After one success,
	 * isSuccess stays true for later calls on the same instance.
	 */
	private boolean success;

	/**
	 * 
	 * @param stream
	 * @return List of collection infos, null on error.
	 */
	public List<CollectionInfo> parseMediaCollectionsStream(InputStream stream) {
		Utils.preventRunningOnMainThread();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			parser.nextTag();
			return readCollectionInfoListResponse(parser);

		} catch (XmlPullParserException e) {
			L.e(e);
		} catch (IOException e) {
			L.e(e);
		} finally {
			Utils.close(stream);
		}

		return null;
	}

	/**
	 * Returns null when no collection element comes before the first end tag inside response.
	 */
	public CollectionInfo parseSingleMediaCollectionStream(InputStream stream) {
		Utils.preventRunningOnMainThread();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			parser.nextTag();
			return readSingleCollectionInfoResponse(parser);
		} catch (XmlPullParserException e) {
			L.e(e);
		} catch (IOException e) {
			L.e(e);
		} finally {
			Utils.close(stream);
		}

		return null;
	}

	/**
	 * Each returned ItemId pairs a slug with the given parent context.
	 */
	public List<ItemId> parseMediaCollectionItemsStream(InputStream stream, ContextId parent) {
		Utils.preventRunningOnMainThread();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			parser.nextTag();
			return readCollectionForItems(parser, parent);
		} catch (XmlPullParserException e) {
			L.e(e);
		} catch (IOException e) {
			L.e(e);
		} finally {
			Utils.close(stream);
		}

		return null;
	}

	private CollectionInfo readSingleCollectionInfoResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();

		parser.require(XmlPullParser.START_TAG, null, "response");
		String status = parser.getAttributeValue(null, "status");
		if ("ok".equals(status)) {
			success = true;
			// The match is by name only. Any collection name met before the first end tag belongs
			// to a start tag, since the loop would have stopped at an end tag first.
			while (parser.next() != XmlPullParser.END_TAG) {
				if ("collection".equals(parser.getName())) {
					return CollectionInfo.parseCollectionInfo(parser);
				}
			}
		}
		return null;
	}

	private List<CollectionInfo> readCollectionInfoListResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();

		parser.require(XmlPullParser.START_TAG, null, "response");

		List<CollectionInfo> collections = new LinkedList<CollectionInfo>();

		String status = parser.getAttributeValue(null, "status");

		if ("ok".equals(status)) {
			success = true;
			// readCollectionInfo leaves the parser on the collection end tag, so the scan
			// continues with the next sibling. A child element with another name closes with an
			// end tag that stops the scan.
			while (parser.next() != XmlPullParser.END_TAG) {
				if ("collection".equals(parser.getName())) {
					collections.add(readCollectionInfo(parser));
				}
			}
		} else {
			// Null marks a non-ok status. An ok response with no collections gives an empty list
			// instead.
			return null;
		}

		return collections;
	}

	private List<ItemId> readCollectionForItems(XmlPullParser parser, ContextId parent) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();

		parser.require(XmlPullParser.START_TAG, null, "response");

		String status = parser.getAttributeValue(null, "status");

		if ("ok".equals(status)) {
			success = true;
			while (parser.next() != XmlPullParser.END_TAG) {
				if ("collection".equals(parser.getName())) {
					return readCollectionItems(parser, parent);
				}
			}
		} else {
			return null;
		}

		// Reached when the status is ok but an end tag comes before any collection element.
		return null;
	}

	private static List<ItemId> readCollectionItems(XmlPullParser parser, ContextId parent) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();

		List<ItemId> items = new ArrayList<ItemId>();

		parser.require(XmlPullParser.START_TAG, null, "collection");

		// For example, collection holding episode slug a, channel, and document slug b gives the
		// items [a, b]. The channel is passed over by skip.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("episode".equals(name) || "document".equals(name)) {
				// A missing slug attribute reaches ItemId.make as null.
				items.add(ItemId.make(parser.getAttributeValue(null, "slug"), parent));
			}
			// Every child, matched or not, is consumed to its end tag, so nested elements inside
			// it are never mistaken for items.
			skip(parser);
		}

		return items;
	}

	private static CollectionInfo readCollectionInfo(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();

		parser.require(XmlPullParser.START_TAG, null, "collection");
		CollectionInfo cInfo = CollectionInfo.parseCollectionInfo(parser);
		// nextTag skips whitespace and throws if it meets other text. Each child element is
		// consumed whole until the collection's own end tag is reached.
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			skip(parser);
		}

		// Throws XmlPullParserException if the end tag reached is not the collection's.
		parser.require(XmlPullParser.END_TAG, null, "collection");

		return cInfo;
	}

	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();

		// Called anywhere other than on a start tag, it throws IllegalStateException.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Counting depth consumes one whole element. For a element holding an empty b element:
		// start at depth 1, the b start tag gives 2, the b end tag gives 1, the a end tag gives 0,
		// and the parser is left on the a end tag.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	public boolean isSuccess() {
		return success;
	}
}
