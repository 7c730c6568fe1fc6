/*
 * Reads the share users in an XML reply into SharePermission objects. getUsers builds the parser,
 * closes the stream in every case, and logs parse or read errors. readSharedUsers requires a
 * response root with status ok and then makes one SharePermission per user element. A non-ok
 * status or an error gives null, while an ok reply without users gives an empty list.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.collections.SharePermission;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShareUsersParser {

    private static final Logger L = Logger.getLogger(ShareUsersParser.class);

    public static List<SharePermission> getUsers(InputStream stream) {
        Utils.preventRunningOnMainThread();
        List<SharePermission> result = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();
            result = readSharedUsers(parser);
        } catch (XmlPullParserException e) {
            L.e(e);
        } catch (IOException e) {
            L.e(e);
        } finally {
            Utils.close(stream);
        }
        return result;
    }

    private static List<SharePermission> readSharedUsers(XmlPullParser parser) throws IOException, XmlPullParserException {
        Utils.preventRunningOnMainThread();
        parser.require(XmlPullParser.START_TAG, null, "response");
        List<SharePermission> users = new ArrayList<SharePermission>();

        String status = parser.getAttributeValue(null, "status");
        if (!"ok".equals(status)) {
            return null;
        }

        // Runs until the closing users tag, or until the end of the document when no such tag
        // appears. Each user start tag, however deeply nested, goes to createFromUserParser while
        // the parser sits on it.
        while (true) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }
            boolean done = eventType == XmlPullParser.END_TAG;
            String tagName = parser.getName();

            // Other end tags, and start tags not named user, are ignored.
            if (done && "users".equals(tagName)) {
                break;
            }

            if (!done && "user".equals(tagName)) {
                SharePermission sharedUser = SharePermission.createFromUserParser(parser);
                users.add(sharedUser);
            }
        }
        return users;
    }
}
