/*
 * Builds a Storyboard from an XML msbm document. The attributes of the root msbm tag give the
 * frame count, frame size and grid counts. Each frames child adds one Frame built from its start,
 * end and url attributes, and any other child is skipped whole. parseMsbmStream returns null when
 * parsing or reading fails, and closes the stream in every case.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.Storyboard;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StoryboardParser {

    private static final Logger L = Logger.getLogger(StoryboardParser.class);

    private static final String MSBM = "msbm";
    private static final String FRAMES = "frames";
    private static final String START = "start";
    private static final String END = "end";
    private static final String FRAME_WIDTH = "frameWidth";
    private static final String FRAME_HEIGHT = "frameHeight";
    private static final String FRAMES_X = "framesX";
    private static final String FRAMES_Y = "framesY";
    private static final String FRAMES_TOTAL = "framesTotal";

    public static Storyboard parseMsbmStream(InputStream stream) {
        Utils.preventRunningOnMainThread();
        Storyboard storyboard = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();
            storyboard = readMsbm(parser);
        } catch (XmlPullParserException e) {
            L.e(e);
        } catch (IOException e) {
            L.e(e);
        } finally {
            Utils.close(stream);
        }
        return storyboard;
    }

    private static Storyboard readMsbm(XmlPullParser parser) throws XmlPullParserException, IOException {
        Utils.preventRunningOnMainThread();
        parser.require(XmlPullParser.START_TAG, null, MSBM);
        // All five attributes must be present and numeric; otherwise Integer.valueOf throws
        // NumberFormatException, which is not among the caught exceptions and so leaves
        // parseMsbmStream.
        int frameCount = Integer.valueOf(parser.getAttributeValue(null, FRAMES_TOTAL));
        int frameWidth = Integer.valueOf(parser.getAttributeValue(null, FRAME_WIDTH));
        int frameHeight = Integer.valueOf(parser.getAttributeValue(null, FRAME_HEIGHT));
        int framesX = Integer.valueOf(parser.getAttributeValue(null, FRAMES_X));
        int framesY = Integer.valueOf(parser.getAttributeValue(null, FRAMES_Y));
        Storyboard storyboard = new Storyboard(frameCount, frameWidth, frameHeight, framesX, framesY);
        // Stops at the first end tag at this depth, which is the closing msbm tag, because
        // readFrame and skip each consume their own element's end tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals(FRAMES))
                storyboard.addFrame(readFrame(parser));
            else
                skip(parser);
        }
        return storyboard;
    }

    private static Storyboard.Frame readFrame(XmlPullParser parser) throws XmlPullParserException, IOException {
        Utils.preventRunningOnMainThread();
        parser.require(XmlPullParser.START_TAG, null, FRAMES);
        Storyboard.Frame frame = new Storyboard.Frame(
                Integer.valueOf(parser.getAttributeValue(null, START)),
                Integer.valueOf(parser.getAttributeValue(null, END)),
                parser.getAttributeValue(null, "url")
        );
        // A frames element may hold only whitespace: nextTag skips it and must land on the closing
        // frames tag, or the parser throws.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, FRAMES);
        return frame;
    }

    /**
     * Consumes the current element and everything nested in it by counting depth. Example: on
     * <a><b/></a>, depth goes 1, 2 at <b>, 1 at </b> and 0 at </a>, leaving the parser on </a>, so
     * the caller's next() moves to the following sibling.
     */
    protected static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        Utils.preventRunningOnMainThread();
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            // Depth starts at 1 for the tag being skipped, so any position other than a start tag
            // is refused.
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
}
