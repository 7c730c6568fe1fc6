/*
 * Reads two kinds of MFA SMS reply, each an XML document whose root response element carries a
 * status attribute. parseSmsId returns an id taken from the first child element, and
 * parseSmsVerification reduces the reply to whether status is ok. Both methods build their own
 * pull parser, close the stream in every case, and log parse and read errors rather than
 * rethrowing them.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.logger.Logger;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MfaParser {

    private static final Logger L = Logger.getLogger(MfaParser.class);

    /**
     * Parse the InputStream result into the corresponding MFA SMS id
     *
     * @param   stream
     * @return  mfa sms id
     */
    public static String parseSmsId(InputStream stream) {
        Utils.preventRunningOnMainThread();
        // Stays empty when status is not ok or parsing fails, so callers get an empty string
        // rather than null in those cases.
        String smsId = "";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "response");
            // Read before nextTag, because attribute lookups apply to the tag the parser currently
            // sits on; after nextTag they apply to the child element.
            String status = parser.getAttributeValue(null, "status");
            parser.nextTag();  // move to the tag inside <response>
            // Any status other than exactly ok, including a missing attribute, takes the error
            // branch and logs the child's message attribute.
            if (!"ok".equals(status)) {
                L.e("Error parsing MFA SMS id: " + parser.getAttributeValue("", "message"));
            } else {
                smsId = parser.getAttributeValue("", "smsId");
            }
        } catch (XmlPullParserException e) {
            L.e(e);
        } catch (IOException e) {
            L.e(e);
        } finally {
            Utils.close(stream);
        }
        return smsId;
    }

    /**
     * Parse the InputStream result into the MFA SMS verification status
     *
     * @param   stream
     * @return  verification status
     */
    public static boolean parseSmsVerification(InputStream stream) {
        Utils.preventRunningOnMainThread();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "response");
            String status = parser.getAttributeValue(null, "status");
            // True only for the exact value ok; parse and read errors fall through to the false
            // below.
            return "ok".equals(status);
        } catch (XmlPullParserException e) {
            L.e(e);
        } catch (IOException e) {
            L.e(e);
        } finally {
            Utils.close(stream);
        }
        return false;
    }
}
