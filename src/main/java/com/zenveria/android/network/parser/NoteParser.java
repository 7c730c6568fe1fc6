/*
 * Turns XML note replies into Note objects and, for update replies, into a list of changed note
 * slugs plus a revision id. Each parse builds a pull parser over the stream and closes the stream
 * in finally. The success field records whether the last parse saw an ok status, and isSuccess
 * reads it, so it reflects only the most recent call on this instance. The ItemId given at
 * construction is handed to every Note that the list parse creates.
 */
package com.zenveria.android.network.parser;

import android.util.Xml;

import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.Note;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NoteParser  {

    private static final Logger L = Logger.getLogger(NoteParser.class);

    private ItemId itemId;
    /**
     * Set true on an ok status and false on a parse or read error; a non-ok status leaves it as it
     * was.
     */
    private boolean success;

    public NoteParser(ItemId itemId) {
        this.itemId = itemId;
    }

    public List<Note> parseNotesStream(InputStream stream) {
        Utils.preventRunningOnMainThread();
        // Returned unchanged when parsing throws, so callers get an empty list, not null.
        List<Note> notes = Collections.emptyList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();
            notes = readNoteListResponse(parser);
        } catch (XmlPullParserException e) {
            success = false;
            L.e(e);
        } catch (IOException e) {
            success = false;
            L.e(e);
        } finally {
            Utils.close(stream);
        }

        return notes;
    }

    private List<Note> readNoteListResponse(XmlPullParser parser) throws XmlPullParserException, IOException {
        Utils.preventRunningOnMainThread();
        parser.require(XmlPullParser.START_TAG, null, "response");

        List<Note> notes = new LinkedList<Note>();

        String status = parser.getAttributeValue(null, "status");
        if (!"ok".equals(status)) {
            // A non-ok status returns an empty list without touching success.
            return Collections.emptyList();
        }
        success = true;

        Note note = null;

        // Walks every event until the closing notes or response tag. A note start tag is parsed
        // and held, and only the next noteText element gives it its text and adds it, so a note
        // with no following noteText is never added and is replaced by the next note.
        while (true) {
            //2 = START_TAG, 3 = END_TAG
            if (parser.next() == XmlPullParser.END_TAG && (parser.getName().equals("notes") || parser.getName().equals("response"))) {
                //bail out if we hit either closing notes or response tags.
                break;
            }
            String tagName = parser.getName();

            if("note".equals(tagName) && parser.getEventType() == XmlPullParser.START_TAG) {
                note = readNote(parser);
            }else if("noteText".equals(tagName) && note != null) {
                // Steps onto the text event inside noteText so its text can be read.
                parser.next();
                note.setText(parser.getText());
                notes.add(note);
                parser.next(); //skip the closing noteText tag
                note = null;
            }

        }

        return notes;
    }

    private Note readNote(XmlPullParser parser) throws XmlPullParserException, IOException {
        Utils.preventRunningOnMainThread();
        parser.require(XmlPullParser.START_TAG, null, "note");

        return  Note.parseNote(parser, itemId);
    }

    public String parseNotesUpdateStream(InputStream stream, List<String> updatedNoteSlugs) {
        Utils.preventRunningOnMainThread();
        String lastUpdateId = "";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "response");

            String status = parser.getAttributeValue(null, "status");
            if ("ok".equals(status)) {
                success = true;
                // The loop stops at the first end tag it meets itself, so each slug's own end tag
                // has to be consumed inside its branch, or the loop would end after the first
                // slug.
                while (parser.next() != XmlPullParser.END_TAG) {
                    String tagName = parser.getName();

                    // revisionId comes from the updates start tag and is returned; it stays empty
                    // if no updates tag is reached or status is not ok.
                    if ("updates".equals(tagName))
                        lastUpdateId = parser.getAttributeValue(null, "revisionId");
                    else if ("slug".equals(tagName)) {
                        parser.next();
                        // Slugs are appended to the caller's list in document order.
                        updatedNoteSlugs.add(parser.getText());
                        parser.next(); // skip the closing slug tag
                    }
                }
            }
        } catch (XmlPullParserException e) {
            success = false;
            L.e(e);
        } catch (IOException e) {
            success = false;
            L.e(e);
        } finally {
            Utils.close(stream);
        }
        return lastUpdateId;
    }

    public boolean isSuccess() {
        return success;
    }

}
