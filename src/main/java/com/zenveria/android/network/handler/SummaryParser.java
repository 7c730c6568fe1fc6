/*
 * Reads a Summary from an XML stream with a pull parser. parseSummary sets up the parser and
 * passes the stream to Utils.close in every case, and readSummary checks the root response element
 * and hands the summary element to Summary. A parse or I/O error is logged and yields null, as
 * does a status other than ok or a response with no summary element.
 */
package com.zenveria.android.network.handler;

import android.util.Xml;

import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.Summary;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SummaryParser {
    private static final Logger L = Logger.getLogger(SummaryParser.class);

    public static Summary parseSummary(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            return readSummary(parser);
        } catch (XmlPullParserException xppe) {
            L.e(xppe);
        } catch (IOException ioe) {
            L.e(ioe);
        } finally {
            Utils.close(in);
        }
        return null;
    }

    /**
     * Expects the parser to sit on the root start tag; any status other than "ok", including a
     * missing attribute, returns null before any child is read.
     */
    private static Summary readSummary(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "response");
        if (!"ok".equals(parser.getAttributeValue(null, "status")))
            return null;
        while (parser.next() != XmlPullParser.END_TAG) {
            String name = parser.getName();
            if ("summary".equals(name)) {
                parser.require(XmlPullParser.START_TAG, null, "summary");
                try {
                    return Summary.getSummaryFromParser(parser);
                } finally {
                    // Runs even when Summary parsing throws, moving to the next tag and requiring
                    // it to be the summary end tag.
                    parser.nextTag();
                    parser.require(XmlPullParser.END_TAG, null, "summary");
                }
            }
        }
        return null;
    }
}
