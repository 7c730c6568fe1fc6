/*
 * Parses a channel-content response whose root element is a channel, and turns its child channels,
 * documents and episodes into elements. The constructor injects dependencies through the app
 * component. parseGetChannelContentResponse walks response, then channel in readRoot, where one
 * timestamp is stamped on the root and its children and the root channel is saved. A response for
 * the __root__ channel that yields no elements is marked as failed. Results build up in instance
 * fields that getRootChannel and getElements expose.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * get channel content parser
 * 
 * root can be only channel
 * 
 * the root channel is saved to database on every request
 * 
 */
public class GetChannelContentParser extends AbstractContentResponseParser {

	private Channel parentChannel;

	/**
	 * Elements from every call on this instance are appended here and never cleared.
	 */
	private List<AbstractElement> channelsAndEpisodes;

	@Inject
	transient IDatabaseManager databaseManager;

	public GetChannelContentParser() {
		super();
		channelsAndEpisodes = new ArrayList<AbstractElement>();

		// Must run before any parse, because getChannelParentName reads the injected
		// databaseManager.
		Zenveria.getComponent().inject(this);
	}

	/**
	 * parse contents
	 * 
	 * @param stream
	 *            that will be parsed
	 */
	public List<AbstractElement> parseGetChannelContentResponse(InputStream stream) {
		Utils.preventRunningOnMainThread();

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			parser.nextTag();

			List<AbstractElement> list = readRootResponse(parser);
			if (list != null) {
				channelsAndEpisodes.addAll(list);
			}

		} catch (XmlPullParserException e) {
			// Errors are recorded for the caller instead of thrown. Elements from a call that
			// threw are not added, because addAll runs only after readRootResponse returns.
			setException(e);

		} catch (IOException e) {
			setException(e);

		} finally {

			Utils.close(stream);
		}

		// If the __root__ channel was parsed but yields nothing, the request counts as failed. The
		// root is dropped so getRootChannel returns null, and an exception is recorded.
		if (parentChannel != null && "__root__".equals(parentChannel.slug)) {
			if (channelsAndEpisodes.isEmpty()) {
				setSuccess(false);
				parentChannel = null;
				setException(new IOException("Request to not existing channel!"));
			}
		}

		// Never null: it returns the accumulated list, possibly empty, even after a failure.
		return channelsAndEpisodes;
	}

	/**
	 * parse response
	 * 
	 * @param parser
	 * @return elements of the response, null if status is not ok
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private List<AbstractElement> readRootResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();

		List<AbstractElement> elements = new ArrayList<AbstractElement>();

		parser.require(XmlPullParser.START_TAG, null, "response");
		// On a non-ok status it returns null at once, without reading err children or changing the
		// success flag.
		String status = parser.getAttributeValue(null, "status");
		if (!"ok".equals(status)) {
			return null;

		} else {
			setSuccess(true);
		}

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			if (name.equals("channel")) {
				// Each channel child of response is read as a root. With several of them,
				// parentChannel ends up as the last one, while the elements of all of them are
				// collected.
				elements.addAll(readRoot(parser));

			} else {
				skip(parser);
			}
		}

		return elements;
	}

	/**
	 * parse root channel
	 * 
	 * @param parser
	 * @return elements contained in the root channel
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private List<AbstractElement> readRoot(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();

		List<AbstractElement> elements = new ArrayList<AbstractElement>();

		// One timestamp is taken per root and passed to the root channel and, through the
		// inherited field, to the children read after it.
		updateTime = System.currentTimeMillis();

		parser.require(XmlPullParser.START_TAG, null, "channel");

		parentChannel = Channel.parseFromParser(parser, getChannelParentName(), source, user, updateTime, parent);
		// root is always on top
		parentChannel.sortOrder = -1;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			if (name.equals("channel")) {
				elements.addAll(readChannel(parser));

			} else if (name.equals("document")) {
				elements.add(readDocument(parser));

			} else if (name.equals("episode")) {
				elements.add(readEpisode(parser));

			} else if (name.equals("metadata")) {
				readMetadata(parentChannel, parser);

			} else if (name.equals("hierarchy")) {
				parentChannel.setHierarchy(readHierarchy(parser));

			} else {
				skip(parser);
			}
		}

		// Saving after the loop means the metadata and hierarchy read from the children are stored
		// with the root. This happens on every call.
		parentChannel.saveToDatabase();

		return elements;
	}

	private String getChannelParentName() {
		// The root channel's parent name comes from the database manager rather than from the XML.
		return databaseManager.getRootParentChannelName();
	}

	public Channel getRootChannel() {
		return parentChannel;
	}

	public List<AbstractElement> getElements() {
		return channelsAndEpisodes;
	}
}
