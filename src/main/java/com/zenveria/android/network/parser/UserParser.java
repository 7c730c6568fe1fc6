/*
 * Parses user replies. bindUser reads a single user and wraps it in a UserResponse with the
 * reply's success state, status code and message, while retreiveBoundUsers reads a list of users.
 * Each user element becomes a User through User.parse and is then filled from its
 * additionalFields, availableMFATypes and services children; other children are skipped. The
 * contentSource field is shared state: bindUser sets it from its argument, a contentSource element
 * in a list reply overwrites it with its slug, and each User is built with whatever value it holds
 * at that moment.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.logger.Logger;
import com.zenveria.android.pieces.ActivationMethod;
import com.zenveria.android.pieces.user.MfaBitFields;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.pieces.user.UserService;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserParser extends ZenveriaContentParser {

    private static final Logger L = Logger.getLogger(UserParser.class);

    /**
     * Passed to every User.parse call, so users read before a contentSource element in a list
     * reply get the earlier value.
     */
    private String contentSource;

    public UserResponse bindUser(InputStream stream, String contentSource) {
        Utils.preventRunningOnMainThread();
        this.contentSource = contentSource;

        User user = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();
            user = readSingleUserResponse(parser);
        } catch (XmlPullParserException e) {
            L.e(e);
        } catch (IOException e) {
            L.e(e);
        } finally {
            Utils.close(stream);
        }

        // The branch follows the inherited success state, not whether user is null, so user can be
        // null in either kind of response, for example when an error is thrown after an ok status.
        if (isSuccess()) {
            return new UserResponse(user);
        } else {
            return new UserResponse(user, getStatusCode(), getMessage());
        }
    }

    public List<User> retreiveBoundUsers(InputStream stream) {
        Utils.preventRunningOnMainThread();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();
            return readUserListResponse(parser);
        } catch (XmlPullParserException e) {
            L.e(e);
        } catch (IOException e) {
            L.e(e);
        } finally {
            Utils.close(stream);
        }
        // Reached only after an error; a non-ok status instead returns the null from
        // readUserListResponse.
        return Collections.emptyList();
    }

    private User readSingleUserResponse(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Utils.preventRunningOnMainThread();
        parser.require(XmlPullParser.START_TAG, null, "response");

        checkSuccess(parser);
        if (!isSuccess())
            return null;

        // The first end tag met here ends the search, so only a user element reached before any
        // element closes is returned; otherwise the result is null.
        while (parser.next() != XmlPullParser.END_TAG) {
            if ("user".equals(parser.getName())) {
                return readUser(parser);
            }
        }
        return null;
    }

    private List<User> readUserListResponse(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Utils.preventRunningOnMainThread();
        parser.require(XmlPullParser.START_TAG, null, "response");

        checkSuccess(parser);
        // Null, not an empty list, is returned for a non-ok status, and retreiveBoundUsers passes
        // it straight through.
        if (!isSuccess())
            return null;

        List<User> users = new LinkedList<User>();

        // The loop ends at the first end tag it meets itself; readUser consumes each user's
        // closing tag, so consecutive users are all read.
        while (parser.next() != XmlPullParser.END_TAG) {
            String tagName = parser.getName();
            if ("user".equals(tagName)) {
                users.add(readUser(parser));
            } else if ("contentSource".equals(tagName)) {
                // Overwrites the field, so it applies to users parsed after this element,
                // including those of later calls on this instance.
                contentSource = parser.getAttributeValue(null, "slug");
            }
        }

        return users;
    }

    private User readUser(XmlPullParser parser) throws XmlPullParserException, IOException {
        Utils.preventRunningOnMainThread();
        parser.require(XmlPullParser.START_TAG, null, "user");

        User user = User.parse(contentSource, parser);

        // Children are handled one at a time, and each helper or skip leaves the parser on that
        // child's end tag, so the first end tag this loop meets itself is the closing user tag,
        // which is checked below.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("additionalFields".equals(parser.getName())) {
                Map<String, String> additionalFields = readAdditionalFields(parser);
                user.putAdditionalFields(additionalFields);
            } else if ("availableMFATypes".equals(parser.getName())) {
                List<MfaBitFields.MfaType> mfaTypes = readAvailableMfaTypes(parser);
                user.getAvailableMFATypes().putMfaTypes(mfaTypes);
            } else if ("services".equals(parser.getName())) {
                user.setServices(readServices(parser));
            } else {
                skip(parser);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "user");
        return user;
    }

    /**
     * Reads each child element of additionalFields into a map of
     * element name to element text.
     */
    private static Map<String,String> readAdditionalFields(XmlPullParser parser) throws XmlPullParserException, IOException {
        Utils.preventRunningOnMainThread();
        parser.require(XmlPullParser.START_TAG, null, "additionalFields");
        // A repeated child name keeps the last value, because put replaces the earlier one.
        // Example: <additionalFields><a>1</a><a>2</a></additionalFields> yields a=2.
        Map<String, String> additionalFields = new HashMap<String, String>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String key = parser.getName();
            String value = readText(parser);
            // Confirms that readText stopped on this field's own end tag; a field that holds
            // nested elements throws here.
            parser.require(XmlPullParser.END_TAG, null, key);
            additionalFields.put(key, value);
        }
        parser.require(XmlPullParser.END_TAG, null, "additionalFields");
        return additionalFields;
    }

    private static List<MfaBitFields.MfaType> readAvailableMfaTypes(XmlPullParser parser) throws XmlPullParserException, IOException {
        Utils.preventRunningOnMainThread();
        parser.require(XmlPullParser.START_TAG, null, "availableMFATypes");
        List<MfaBitFields.MfaType> mfaTypes = new ArrayList<MfaBitFields.MfaType>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // The child element's name is ignored; only its text counts.
            String mfaType = readText(parser);
            try {
                // valueOf needs the exact enum constant name, case included. Empty or unknown text
                // throws, is logged and drops only that entry, and the rest are kept.
                mfaTypes.add(MfaBitFields.MfaType.valueOf(mfaType));
            } catch (IllegalArgumentException e) {
                L.e(e);
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "availableMFATypes");
        return mfaTypes;
    }

    /**
     * Reads the services element: each service the user can link, with its activation methods.
     */
    private static List<UserService> readServices(XmlPullParser parser) throws XmlPullParserException, IOException {
        Utils.preventRunningOnMainThread();
        parser.require(XmlPullParser.START_TAG, null, "services");
        List<UserService> services = new ArrayList<UserService>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Non-service children are consumed whole, so their contents are not read as services.
            if (!"service".equals(parser.getName())) {
                skip(parser);
                continue;
            }
            // The service's attributes are copied while the parser still sits on its start tag,
            // before it moves into the children.
            UserService service = UserService.parse(readAttributes(parser));
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                // skip consumes every child of a service after this check, so an activationMethod
                // contributes only its attributes and its nested content is passed over. A null
                // from ActivationMethod.parse is dropped.
                if ("activationMethod".equals(parser.getName())) {
                    ActivationMethod method = ActivationMethod.parse(readAttributes(parser));
                    if (method != null) {
                        service.addActivationMethod(method);
                    }
                }
                skip(parser);
            }
            services.add(service);
        }
        parser.require(XmlPullParser.END_TAG, null, "services");
        return services;
    }

    /**
     * The attributes of the current tag, for the models that read them as SAX attributes.
     */
    private static Attributes readAttributes(XmlPullParser parser) {
        // Each name is used as both local and qualified name with an empty namespace URI, since
        // namespace processing is off, and every value is typed CDATA.
        AttributesImpl attributes = new AttributesImpl();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            attributes.addAttribute("", name, name, "CDATA", parser.getAttributeValue(i));
        }
        return attributes;
    }

    /*
     * Extracts the text value of the current tag, or an empty string if it has none.
     */
    private static String readText(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        Utils.preventRunningOnMainThread();
        String result = "";
        // For an element with text, the text is read and nextTag moves onto the end tag. For an
        // empty element, next lands directly on the end tag and the result stays empty. Either way
        // the parser finishes on the element's end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes the current element and all its descendants by depth counting, leaving the parser
     * on that element's end tag. Example: on <x><y><z/></y></x>, depth runs 1, 2, 3, 2, 1, 0.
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
     * Result of bindUser. The success constructor fixes statusCode at 0 and message at null, and
     * the failure constructor carries the status code and message taken from the inherited state.
     */
    public static class UserResponse {
        private final User user;
        private final int statusCode;
        private final String message;
        private final boolean isSuccess;

        UserResponse(User user) {
            this.user = user;
            this.isSuccess = true;
            this.statusCode = 0;
            this.message = null;
        }

        UserResponse(User user, int statusCode, String message) {
            this.user = user;
            this.isSuccess = false;
            this.statusCode = statusCode;
            this.message = message;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getMessage() {
            return message;
        }

        public User getUser() {
            return user;
        }
    }
}
