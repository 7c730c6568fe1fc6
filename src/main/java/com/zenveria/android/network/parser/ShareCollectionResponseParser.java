/*
 * Extracts a share url from a share-collection reply. parseShareUrl sets up a pull parser and
 * closes the stream, and readShareUrl checks the response status with the inherited checkSuccess
 * and then looks for a share element, returning its url attribute. Null is returned for a non-ok
 * status, a missing share element or url attribute, and any parse or read error.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.logger.Logger;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShareCollectionResponseParser extends ZenveriaContentParser {

    private static final Logger L = Logger.getLogger(ShareCollectionResponseParser.class);

    public String parseShareUrl(InputStream stream) {
        Utils.preventRunningOnMainThread();
        String shareUrl = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();
            shareUrl = readShareUrl(parser);
        } catch (XmlPullParserException e) {
            L.e(e);
        } catch (IOException e) {
            L.e(e);
        } finally {
            Utils.close(stream);
        }
        return shareUrl;
    }

    private String readShareUrl(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "response");

        // Runs on the response start tag before isSuccess is consulted.
        checkSuccess(parser);
        if (!isSuccess())
            return null;

        // The first end tag seen at this point ends the search, so only a share element reached
        // before it is found.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String name = parser.getName();
            if (name.equals("share")) {
                return readUrl(parser);
            }
        }
        return null;
    }

    private String readUrl(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "share");
        return parser.getAttributeValue(null, "url");
    }
}
