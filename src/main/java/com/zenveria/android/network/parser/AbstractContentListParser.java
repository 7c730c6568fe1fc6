/*
 * Base for parsers that turn an XML content list into one flat list of channels, documents and
 * episodes. parseListResponse sets up a pull parser on the stream, readResponse checks the root
 * status and marks success, and readResults walks the element named by the subclass's
 * getParentTag. Each child of that element goes to the shared read methods of the parent class.
 * Errors are stored through setException and not thrown, so callers check getException after
 * parsing.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractContentListParser extends AbstractContentResponseParser {
    /**
     * Never cleared: each parseListResponse call appends to this same list and returns it, so
     * reusing one instance also returns earlier results.
     */
    private List<AbstractElement> channelsAndEpisodes = new ArrayList<>();

    public AbstractContentListParser() {
        super();
    }

    public List<AbstractElement> parseListResponse(InputStream in) {
        Utils.preventRunningOnMainThread();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            // Reached only when parsing completes, so on an exception the list is returned without
            // this call's items and the error is recorded.
            channelsAndEpisodes.addAll(readResponse(parser));
        } catch (XmlPullParserException xppe) {
            setException(xppe);
        } catch (IOException ioe) {
            setException(ioe);
        } finally {
            Utils.close(in);
        }
        return channelsAndEpisodes;
    }

    private Collection<? extends AbstractElement> readResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
        Utils.preventRunningOnMainThread();
        List<AbstractElement> channelsAndEpisodes = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, null, "response");
        // A status other than "ok" gives an empty result and leaves success unset.
        if (!"ok".equals(parser.getAttributeValue(null, "status")))
            return channelsAndEpisodes;
        setSuccess(true);
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and other non-start events between children are passed over, and any child
            // other than the parent tag is skipped together with its subtree.
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            else if (getParentTag().equals(parser.getName()))
                channelsAndEpisodes.addAll(readResults(parser));
            else
                skip(parser);
        }
        return channelsAndEpisodes;
    }

    private List<AbstractElement> readResults(XmlPullParser parser) throws XmlPullParserException, IOException {
        Utils.preventRunningOnMainThread();
        List<AbstractElement> channelsAndEpisodes = new ArrayList<>();
        String parentTag = getParentTag();
        parser.require(XmlPullParser.START_TAG, null, parentTag);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            // A channel yields itself plus everything nested in it, hence addAll; a document or an
            // episode adds one element each.
            if (name.equals("channel"))
                channelsAndEpisodes.addAll(readChannel(parser));
            else if (name.equals("document"))
                channelsAndEpisodes.add(readDocument(parser));
            else if (name.equals("episode"))
                channelsAndEpisodes.add(readEpisode(parser));
            else
                skip(parser);
        }
        return channelsAndEpisodes;
    }

    protected abstract String getParentTag();

}
