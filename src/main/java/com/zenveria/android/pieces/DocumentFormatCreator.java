/*
 * DocumentFormatCreator builds DocumentFormat lists from database rows and single DocumentFormat
 * objects from XML elements. A single shared instance is created when the class is first loaded,
 * and its constructor pulls the database manager from Zenveria's component. For that reason the
 * component must already exist before this class is touched.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.DocumentType;

import java.util.ArrayList;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

import org.xmlpull.v1.XmlPullParser;

public class DocumentFormatCreator {

    private static DocumentFormatCreator instance;

    @Inject
    transient IDatabaseManager databaseManager;

    public static DocumentFormatCreator getInstance() {
        return instance;
    }

    static {
        // Eager creation in the static block means injection happens during class initialization.
        instance = new DocumentFormatCreator();
    }

    public DocumentFormatCreator() {
        Zenveria.getComponent().inject(this);
    }

    public ArrayList<DocumentFormat> getDocumentFormats(final String documentSlug) {
        Cursor cursor = databaseManager.getDocumentFormats(documentSlug);
        // The cursor's row count only sizes the list; a query with no rows gives an empty list,
        // not null.
        final ArrayList<DocumentFormat> dbDocumentFormats = new ArrayList<>(cursor.getCount());
        try {
            // Column indexes are resolved once, before the loop, instead of for every row.
            final int slugColumn = cursor.getColumnIndex("documentslug");
            final int docTypeColumn = cursor.getColumnIndex("doctype");
            final int urlColumn = cursor.getColumnIndex("url");
            while (cursor.moveToNext()) {
                final DocumentFormat documentFormat = new DocumentFormat(cursor.getString(slugColumn));
                documentFormat.docType = DocumentType.parse(cursor.getString(docTypeColumn));
                documentFormat.url = cursor.getString(urlColumn);
                dbDocumentFormats.add(documentFormat);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return dbDocumentFormats;
    }

    /**
     * The parser must be positioned on a format element; missing attributes leave url or docType
     * as whatever getAttributeValue and DocumentType.parse return for null.
     */
    public static DocumentFormat parseFromParser(final XmlPullParser parser, final String documentSlug) {
        final DocumentFormat documentFormat = new DocumentFormat(documentSlug);
        documentFormat.url = parser.getAttributeValue(null, "url");
        documentFormat.docType = DocumentType.parse(parser.getAttributeValue(null, "docType"));
        return documentFormat;
    }

}
