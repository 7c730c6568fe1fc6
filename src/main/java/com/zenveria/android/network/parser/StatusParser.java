/*
 * Answers whether an XML reply reports success: true only when the root element is response and
 * its status attribute is exactly ok. A different root element, a missing or other status value,
 * and any parse or read error all give false, and the stream is closed in every case.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.logger.Logger;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatusParser {

    private static final Logger L = Logger.getLogger(StatusParser.class);

    public static boolean parseStatus(InputStream stream) {
        Utils.preventRunningOnMainThread();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);

            parser.nextTag();
            return readStatus(parser);
        } catch (XmlPullParserException e) {
            L.e(e);
            return false;
        } catch (IOException e) {
            L.e(e);
            return false;
        } finally {
            Utils.close(stream);
        }
    }

    private static boolean readStatus(XmlPullParser parser) throws XmlPullParserException, IOException {
        Utils.preventRunningOnMainThread();
        // A root element other than response throws here, and parseStatus turns that into false.
        parser.require(XmlPullParser.START_TAG, null, "response");
        String status = parser.getAttributeValue(null, "status");
        return "ok".equals(status);
    }
}
