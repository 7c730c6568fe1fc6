/*
 * Shared XML reading for content responses: it turns channel, document and episode elements into
 * model objects, each stamped with the parent, source and user strings and with one update time
 * per instance. While it reads items it also collects their formats, media modes and supporting
 * items into lists that the getters return after parsing. Channels recurse into nested channels,
 * and one running counter numbers every channel, document and episode in the order met. Metadata
 * elements fill in titles, descriptions, status labels, keywords and free-form custom fields, and
 * unknown elements are skipped whole.
 */
package com.zenveria.android.network.parser;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractDocumentEpisode;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.DocumentFormatCreator;
import com.zenveria.android.pieces.SupportingItem;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.media.MediaMode;
import com.zenveria.android.pieces.search.SearchableList;
import com.zenveria.android.pieces.search.SearchableMap;
import com.zenveria.android.utils.Parsers;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractContentResponseParser extends ZenveriaContentParser {
	private static final Logger L = Logger.getLogger(AbstractContentResponseParser.class);

	/**
	 * Zero until the first element is read, then fixed, so all elements read by this instance
	 * share one value.
	 */
	protected long updateTime;
	/**
	 * The two-argument constructor overwrites user and source, and the no-argument one leaves
	 * source null; parent stays empty until setRelatives.
	 */
	protected String parent = "", user = "", source = "";

	@Inject
	transient IZenveria app;
	@Inject
	transient BaseMediaManager mediaManager;
	@Inject
	transient ISettingsManager settingsManager;

	private Exception exception;
	/**
	 * Shared by channels and items and starting at 0, so the first element read gets 1.
	 */
	private int sortOrder;
	private final List<DocumentFormat> documentFormats;
	private final List<MediaMode> mediaModes;
	private final List<SupportingItem> supportingItems;
    private DeviceSettings deviceSettings;

    public AbstractContentResponseParser() {
		this(null, "app_context_system");
	}

	public AbstractContentResponseParser(String source, String userSystem) {
		Zenveria.getComponent().inject(this);
		documentFormats = new ArrayList<>();
		mediaModes = new ArrayList<>();
		supportingItems = new ArrayList<>();
		this.user = userSystem;
		this.source = source;
	}

	/**
	 * Takes effect only for elements read after the call; elements already read keep the old
	 * values.
	 */
	public void setRelatives(String parent, String user, String source) {
		this.parent = parent;
		this.user = user;
		this.source = source;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * Keeps only the latest exception, so an earlier one is overwritten.
	 */
	protected void setException(Exception e) {
		this.exception = e;
		L.e(e);
	}

	/**
	 * Returns the channel first, then everything nested under it in document order, flattened by
	 * recursion. Example: channel A holding document D and channel B with episode E gives [A, D,
	 * B, E] with sort orders 1, 2, 3 and 4.
	 */
	protected List<AbstractElement> readChannel(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();
		List<AbstractElement> channelsAndEpisodes = new ArrayList<>();
		parser.require(XmlPullParser.START_TAG, null, "channel");
		setUpdateTimeIfNeeded();
		final Channel channel = Channel.parseFromParser(parser, parent, source, user, updateTime);
		channel.sortOrder = ++sortOrder;
		channelsAndEpisodes.add(channel);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals("channel"))
				channelsAndEpisodes.addAll(readChannel(parser));
			else if (name.equals("document"))
				channelsAndEpisodes.add(readDocument(parser));
			else if (name.equals("episode"))
				channelsAndEpisodes.add(readEpisode(parser));
			else if (name.equals("metadata"))
				AbstractContentResponseParser.readMetadata(channel, parser);
			else if (name.equals("hierarchy"))
				channel.setHierarchy(AbstractContentResponseParser.readHierarchy(parser));
			else
				skip(parser);
		}
		return channelsAndEpisodes;
	}

	/**
	 * Uses 0 to mean "not yet set".
	 */
	private void setUpdateTimeIfNeeded() {
		if (updateTime == 0) {
			updateTime = System.currentTimeMillis();
		}
	}

	protected Document readDocument(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();
		parser.require(XmlPullParser.START_TAG, null, "document");
		setUpdateTimeIfNeeded();
		Document doc = Document.parseFromParser(parser, parent, source, user, updateTime);
		readCommonAttributes(parser, doc);
		return doc;
	}

	protected Episode readEpisode(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();
		parser.require(XmlPullParser.START_TAG, null, "episode");
        setUpdateTimeIfNeeded();
        Episode episode = Episode.parseFromParser(parser, parent, source, user, updateTime);
        readCommonAttributes(parser, episode);
		// Looked up on the first episode only and kept for later ones.
		if (deviceSettings == null)
			deviceSettings = settingsManager.getLastActiveDeviceSettings();
		return episode;
	}

    /**
     * Reads the item's child elements up to the next end tag. updateMediaItem runs both before and
     * after the loop, so it sees the item as first parsed and again once formats, hierarchy and
     * metadata have been added.
     */
    private void readCommonAttributes(XmlPullParser parser, AbstractDocumentEpisode item) throws XmlPullParserException, IOException {
		BaseMediaManager.updateMediaItem(item);
		item.setSortOrder(++sortOrder);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if (name.equals("metadata"))
                readMetadata(item, parser);
            else if (name.equals("format")) {
                // A single YouTube format marks the whole item as YouTube; other format types
                // leave the item's type as parsed.
                if (readDocumentFormat(parser, item).getDocType() == DocumentType.YOUTUBE)
                    item.setDocType(DocumentType.YOUTUBE);
			} else if (name.equals("hierarchy"))
				item.setHierarchy(readHierarchy(parser));
            else if (name.equals("media"))
                readMedia(parser, item.getItemId());
			else if (name.equals("supportingItem"))
				readSupportingItem(parser, item.slug);
            else
                skip(parser);
        }
		BaseMediaManager.updateMediaItem(item);
    }

	private void readSupportingItem(XmlPullParser parser, String parentId) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();
		parser.require(XmlPullParser.START_TAG, null, "supportingItem");
		SupportingItem supportingItem = SupportingItem.parseFromParser(parser, parentId);
		supportingItems.add(supportingItem);
		// After the item is parsed, the next tag must be the supportingItem end tag, or require
		// throws.
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "supportingItem");
	}

	/**
	 * Media modes are linked by the item's id, while formats and supporting items use its slug.
	 */
	private void readMedia(XmlPullParser parser, ItemId itemId) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();
        parser.require(XmlPullParser.START_TAG, null, "media");
		MediaMode mediaMode = MediaMode.emptyInstance().parseFromParser(parser, itemId);
		mediaModes.add(mediaMode);
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "media");
    }

	private DocumentFormat readDocumentFormat(XmlPullParser parser, AbstractDocumentEpisode item) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();
		String parentId = item.slug;
		parser.require(XmlPullParser.START_TAG, null, "format");
		DocumentFormat docFormat = DocumentFormatCreator.getInstance().parseFromParser(parser, parentId);
		// Each format is both attached to the item and collected in documentFormats for the
		// getter.
		item.addFormat(docFormat);
		documentFormats.add(docFormat);
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "format");
		return docFormat;
	}

	protected static void readMetadata(AbstractElement item, XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();
		parser.require(XmlPullParser.START_TAG, null, "metadata");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			String name = parser.getName();
			if (name.equals("title"))
				item.setTitle(AbstractContentResponseParser.readTitle(parser));
			else if (name.equals("description"))
				item.setDescription(AbstractContentResponseParser.readDescription(parser));
			else if (name.equals("statusLabel"))
				item.setStatusLabel(AbstractContentResponseParser.readStatusLabel(parser));
			else if (name.equals("keywords"))
				item.setKeywords(AbstractContentResponseParser.readKeywords(parser));
			else
				addCustomMetadata(item, parser);
		}
	}

	/**
	 * Turns every start tag nested in the hierarchy element, at any depth, into a {id, name,
	 * autoStart} object in one JSON array and returns the array as a string. id comes from the
	 * slug attribute, and autoStart is read through Parsers.parseBoolean with false as the
	 * fallback argument.
	 */
	protected static String readHierarchy(XmlPullParser parser) throws IOException, XmlPullParserException {
		Utils.preventRunningOnMainThread();
		parser.require(XmlPullParser.START_TAG, null, "hierarchy");
		JSONArray array = new JSONArray();
		// Stops only at an end tag named hierarchy, so end tags of the nested entries do not end
		// the loop.
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getName().equals("hierarchy"))) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			final String slug = parser.getAttributeValue(null, "slug");
			final String name = parser.getAttributeValue(null, "name");
			final boolean autoStart = Parsers.parseBoolean(parser, "autoStart", false);
			final JSONObject obj = new JSONObject();
			try {
				obj.put("id", slug);
				obj.put("name", name);
				obj.put("autoStart", autoStart);
				array.put(obj);
			} catch (JSONException e) {
				L.e(e);
			}
		}
		return array.toString();
	}

    private static String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
		Utils.preventRunningOnMainThread();
		parser.require(XmlPullParser.START_TAG, null, "title");
		String title = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, "title");
		return title;
	}

	private static String readDescription(XmlPullParser parser) throws IOException, XmlPullParserException {
		Utils.preventRunningOnMainThread();
		parser.require(XmlPullParser.START_TAG, null, "description");
		String description = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, "description");
		return description;
	}

	private static String readStatusLabel(XmlPullParser parser) throws IOException, XmlPullParserException {
		Utils.preventRunningOnMainThread();
		parser.require(XmlPullParser.START_TAG, null, "statusLabel");
		String label = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, "statusLabel");
		return label;
	}

	private static String readKeywords(XmlPullParser parser) throws IOException, XmlPullParserException {
		Utils.preventRunningOnMainThread();
		parser.require(XmlPullParser.START_TAG, null, "keywords");
		String keywords = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, "keywords");
		return keywords;
	}

	/**
	 * Requires a start tag, then counts depth, +1 for each start and -1 for each end, until it
	 * returns to zero. Example: at <a><b/></a>, the events <b> (2), </b> (1) and </a> (0) leave
	 * the parser on </a>.
	 */
	protected static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		Utils.preventRunningOnMainThread();
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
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

	/**
	 * The first event after the custom element's start tag picks the shape. An end tag means no
	 * value, text gives a plain field, and a value child that starts with text gives a string
	 * array. A value child holding elements gives an array of maps, and any other child element
	 * gives one map. Example: <tags><value>a</value><value>b</value></tags> gives the array [a,
	 * b].
	 */
	private static void addCustomMetadata(AbstractElement item, XmlPullParser parser) throws IOException, XmlPullParserException {
		Utils.preventRunningOnMainThread();
		String customKey = parser.getName();
		parser.next();
		int eventType = parser.getEventType();
		if (eventType == XmlPullParser.END_TAG) {
			return;
		} else if (eventType == XmlPullParser.TEXT) {
			String text = parser.getText();
			item.addCustomField(customKey, text);
			// Moves to the custom element's end tag so that readMetadata's loop continues from
			// there.
			parser.nextTag();
		} else if (parser.getName().equals("value")) {
			if (parser.next() == XmlPullParser.TEXT)
				item.addCustomArray(customKey, readSimpleArray(parser));
			else
				item.addCustomArray(customKey, readObjectArray(parser));
		} else
			item.addCustomObject(customKey, readObject(parser));
	}

	/**
	 * Starts on the first value's text, which the caller has already reached, then reads each
	 * later value until the custom element's end tag.
	 */
	private static SearchableList<String> readSimpleArray(XmlPullParser parser) throws IOException, XmlPullParserException {
		Utils.preventRunningOnMainThread();
		SearchableList<String> result = new SearchableList<>();
		String formatName = parser.getText();
		result.add(formatName);
		parser.nextTag();
		while (parser.next() != XmlPullParser.END_TAG) {
			result.add(readText(parser));
		}
		return result;
	}

	/**
	 * Example: <links><value><url>u1</url></value><value><url>u2</url></value></links> gives
	 * [{url=u1}, {url=u2}]; each readObject call stops on a value end tag and the loop ends at
	 * </links>.
	 */
	private static SearchableList<Map> readObjectArray(XmlPullParser parser) throws IOException, XmlPullParserException {
		Utils.preventRunningOnMainThread();
		SearchableList<Map> result = new SearchableList<>();
		do {
			int eventType = parser.getEventType();
			if (eventType != XmlPullParser.START_TAG) {
				// A continue in a do-while still runs the condition, so non-start events advance
				// the parser.
				continue;
			} else {
				if (parser.getName().equals("value"))
					parser.next();
				result.add(readObject(parser));
			}
		} while (parser.next() != XmlPullParser.END_TAG);
		return result;
	}

	/**
	 * Uses a do-while so that the start tag the caller left current is read before the parser
	 * moves on. Example: <author><name>N</name><role>R</role></author> gives {name=N, role=R} and
	 * stops on </author>.
	 */
	private static SearchableMap<String, String> readObject(XmlPullParser parser) throws IOException, XmlPullParserException {
		Utils.preventRunningOnMainThread();
		SearchableMap<String, String> object = new SearchableMap<>();
		do {
			int eventType = parser.getEventType();
			if (eventType != XmlPullParser.START_TAG) {
				continue;
			} else {
				object.put(parser.getName(), readText(parser));
			}
		} while (parser.next() != XmlPullParser.END_TAG);
		return object;
	}

	/**
	 * Returns the element's text, or "" when the element is empty; in both cases the parser ends
	 * on that element's end tag, which is what the readTitle-style callers then require. Example:
	 * <title>Hi</title> gives "Hi" and <title/> gives "".
	 */
	private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		Utils.preventRunningOnMainThread();
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * Returns the live list, not a copy, and it is never cleared, so it keeps growing if this
	 * instance parses again.
	 */
	public List<DocumentFormat> getDocumentFormats() {
		return documentFormats;
	}

	public List<SupportingItem> getSupportingItems() {
		return supportingItems;
	}

	public List<MediaMode> getMediaModes() {
		return mediaModes;
	}

}
