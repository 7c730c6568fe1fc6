/*
 * Reads a content-updates reply with a pull parser. It checks the status with the inherited
 * checkSuccess, then takes the revision id from the updates element and the slug of every channel
 * element after it. parseXml is called on one instance but puts its results into a new instance,
 * so the receiver keeps only the success state. A non-ok status yields null, and a reply with no
 * channels yields an empty set rather than null.
 */
package com.zenveria.android.network.handler;

import com.zenveria.android.network.parser.ZenveriaContentParser;
import com.zenveria.android.utils.Parsers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ContentUpdatesResponse extends ZenveriaContentParser {

    private String revisionId;
    /**
     * This set is created on first add. Duplicate slugs collapse, so two channel elements with the
     * same slug count once.
     */
    private Set<String> updatedChannels;

    public String getRevisionId() {
        return revisionId;
    }

    public Set<String> getUpdatedChannels() {
        return updatedChannels;
    }

    private void addUpdatedChannel(String channelSlug) {
        if (updatedChannels == null) {
            updatedChannels = new HashSet<String>();
        }
        updatedChannels.add(channelSlug);
    }

    @Override
    public String toString() {
        return "ContentUpdatesResponse[revisionId=" + revisionId + ",updatedChannels=" + updatedChannels + "]";
    }

    public ContentUpdatesResponse parseXml(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Parsers.newXmlPullParser(in, "UTF-8", false);
        // Moves to the root element, which checkSuccess then inspects.
        parser.nextTag();

        checkSuccess(parser);
        if (!isSuccess()) return null;

        // The updates element must be the next tag; require throws XmlPullParserException
        // otherwise.
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "updates");

        String lastRevisionId = parser.getAttributeValue(null, "revisionId");

        ContentUpdatesResponse res = new ContentUpdatesResponse();
        res.revisionId = lastRevisionId;
        // The scan starts at the updates tag and runs to the end of the document, so channel
        // elements at any depth are collected, not just direct children.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("channel".equals(parser.getName())) {
                        // A channel element without a slug attribute adds null to the set.
                        String channelSlug = parser.getAttributeValue(null, "slug");
                        res.addUpdatedChannel(channelSlug);
                    }
                    break;
            }
        }
        if (res.updatedChannels == null) {
            res.updatedChannels = Collections.emptySet();
        }
        return res;
    }
}
