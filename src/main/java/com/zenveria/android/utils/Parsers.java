/*
 * Provides one shared Gson for JSON conversion plus factory methods for XML pull parsers and
 * boolean attribute reads. The Gson is built once at class load from a builder with no options
 * set, and every toJson and parseJson call goes through it.
 */
package com.zenveria.android.utils;

import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Utility methods that help with JSON and XML parsing.
 */
public class Parsers {
    private Parsers() {}

    private static final boolean PRETTY_PRINTING = false;

    private static final GsonBuilder defaultGsonBuilder = gsonBuilder();
    private static final Gson defaultGson = defaultGsonBuilder.create();

    /**
     * Returns a new builder on each call, so options added by a caller do not change the shared
     * Gson.
     */
    public static GsonBuilder gsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        return builder;
    }

    public static Gson gson() {
        return defaultGson;
    }

    public static String toJson(Object obj) {
        return gson().toJson(obj);
    }

    /**
     * Gson gives a null result for a null json string.
     */
    public static <T> T parseJson(@Nullable String json, Class<T> cls) {
        return gson().fromJson(json, cls);
    }

    /**
     * Use this overload for generic targets such as a list type, where a Class cannot carry the
     * element type.
     */
    public static <T> T parseJson(@Nullable String json, Type type) {
        return gson().fromJson(json, type);
    }

    /**
     * Namespace processing is set before the input is attached, since the feature cannot change
     * once parsing has begun; a null encoding leaves detection to the parser.
     */
    public static XmlPullParser newXmlPullParser(InputStream stream, String encoding, boolean processNamespaces)
            throws XmlPullParserException {
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, processNamespaces);
        xpp.setInput(stream, encoding);

        return xpp;
    }

    public static XmlPullParser newXmlPullParser(Reader reader, boolean processNamespaces)
            throws XmlPullParserException {
        XmlPullParser xpp = Xml.newPullParser();
        xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, processNamespaces);
        xpp.setInput(reader);

        return xpp;
    }

    /**
     * Helper static methods for parsing xml attributes
     */
    public static boolean parseBoolean(Attributes attrs, String qName, boolean defaultValue) {
        // A missing attribute reaches Utils.parseBoolean as null, leaving the fallback to
        // defaultValue to that method.
        return Utils.parseBoolean(attrs.getValue(qName), defaultValue);
    }

    public static boolean parseBoolean(XmlPullParser parser, String name, boolean defaultValue) {
        // The null namespace makes the lookup match the attribute by name alone.
        return Utils.parseBoolean(parser.getAttributeValue(null, name), defaultValue);
    }

}
