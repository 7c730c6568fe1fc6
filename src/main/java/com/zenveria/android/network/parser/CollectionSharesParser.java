/*
 * Parses a collection-shares XML response into CollectionShare objects. getCollectionShares opens
 * a pull parser on the stream, and readCollectionSharesList checks the response status through the
 * inherited checkSuccess. It then builds one share per share element with readCollectionShare,
 * which reads a nested permissions list only for shares whose access type is PERMISSIONS. The
 * success flag and any error code or message stay on the instance for later getters.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.enums.AccessType;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.collections.CollectionShare;
import com.zenveria.android.model.collections.SharePermission;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CollectionSharesParser extends ZenveriaContentParser {

	private static final Logger L = Logger.getLogger(CollectionSharesParser.class);

	/**
	 * 
	 * @param stream
	 * @return List of parsed collection shares. null on error.
	 */
	public List<CollectionShare> getCollectionShares(InputStream stream) {
		// The stream is closed by the finally block on every path, so the caller must not read it
		// afterwards.
		Utils.preventRunningOnMainThread();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			// nextTag moves from the document start to the root element, which
			// readCollectionSharesList then requires to be response.
			parser.nextTag();
			return readCollectionSharesList(parser);

		} catch (XmlPullParserException e) {
			L.e(e);
		} catch (IOException e) {
			L.e(e);
		} finally {
			Utils.close(stream);
		}

		return null;
	}

	private List<CollectionShare> readCollectionSharesList(XmlPullParser parser) throws IOException, XmlPullParserException {
		Utils.preventRunningOnMainThread();
		parser.require(XmlPullParser.START_TAG, null, "response");

		List<CollectionShare> shares = new LinkedList<CollectionShare>();

		checkSuccess(parser);

		// On a non-ok status, checkSuccess has already read the err children, so the caller gets
		// null and can find the cause through getStatusCode and getMessage.
		if (!isSuccess()) {

			return null;

		}

		// The scan ends only at the end tag named shares and skips every other end tag. Text
		// events have a null name, so they match nothing.
		while (parser.next() != XmlPullParser.END_TAG || !"shares".equals(parser.getName())) {
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				continue;
			}

			String name = parser.getName();

			if ("share".equals(name)) {
				shares.add(readCollectionShare(parser));
			}
		}

		return shares;
	}

	private static CollectionShare readCollectionShare(XmlPullParser parser) throws IOException, XmlPullParserException {
		Utils.preventRunningOnMainThread();

		parser.require(XmlPullParser.START_TAG, null, "share");

		CollectionShare share = CollectionShare.createFromParser(parser);

		// The scan ends at this share's end tag. When the access type is not PERMISSIONS, a
		// permissions element is walked past event by event, and its permission tags are ignored
		// because only the name permissions is tested.
		while (parser.next() != XmlPullParser.END_TAG || !"share".equals(parser.getName())) {
			if (parser.getEventType() == XmlPullParser.END_TAG) {
				continue;
			}

			String name = parser.getName();

			if (share.getAccessType() == AccessType.PERMISSIONS && "permissions".equals(name)) {
				share.addPermissions(readSharePermissions(parser));
			}
		}

		return share;
	}

	private static List<SharePermission> readSharePermissions(XmlPullParser parser) throws IOException, XmlPullParserException {
		Utils.preventRunningOnMainThread();

		parser.require(XmlPullParser.START_TAG, null, "permissions");

		List<SharePermission> permissions = new LinkedList<SharePermission>();

		// The name is tested before the event type. Text events have a null name and are skipped,
		// and permission end tags are skipped by the event check, so each permission element is
		// added once.
		while (parser.next() != XmlPullParser.END_TAG || !"permissions".equals(parser.getName())) {

			String name = parser.getName();

			if (!"permission".equals(name) || parser.getEventType() == XmlPullParser.END_TAG) {
				continue;
			}

			permissions.add(SharePermission.createFromListParser(parser));
		}

		return permissions;
	}

}
