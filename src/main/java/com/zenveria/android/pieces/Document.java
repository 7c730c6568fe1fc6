/*
 * Document is a document-type media item that can be built from an XML element, a database row or
 * a Parcel. Every constructor path calls the superclass first and then injects dependencies, so
 * injected fields are ready before the parsing helpers use them. Format lookups go through the
 * injected media manager or BaseMediaManager's static finder, and the chosen URL is cached per
 * instance behind a lock. Download and page-count rules branch on the document type.
 */
package com.zenveria.android.pieces;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.media.viewer.MmpmLoader;
import com.zenveria.android.media.viewer.PdfLoader;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.utils.Utils;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.inject.Inject;

import net.sqlcipher.Cursor;

import org.xmlpull.v1.XmlPullParser;

public class Document extends AbstractDocumentEpisode implements Parcelable {

    /**
     * Filled by Zenveria's injection component in each constructor and read by
     * getBestDocumentFormat and parseFromParser; transient keeps it out of Java serialization.
     */
    @Inject
    transient public BaseMediaManager mediaManager;

    public Document(final String slug, final String contentSourceSlug, final String parentSlug) {
        super(slug, contentSourceSlug, parentSlug);
        // Injection runs after the superclass constructor, so fields it fills, such as
        // mediaManager, are still null while super runs.
        Zenveria.getComponent().inject(this);
    }

    public Document(Parcel in) {
        super(in);
        // Injected fields are not written to the parcel, so they must be injected again after
        // unparceling.
        Zenveria.getComponent().inject(this);
    }

    public static final Creator<Document> CREATOR = new Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Document writes nothing of its own, so the layout read back by Document(Parcel) is
        // entirely the superclass's.
        super.writeToParcel(dest);
    }

    @Override
    public void saveToDatabase() {
        databaseManager.saveDocumentToDatabase(this);
    }

    @Override
    public boolean isDownloadable() {
        // A superclass refusal wins, and a shareable document is always downloadable. For any
        // other type outside the listed cases, the type must be MMPM-compatible and an MMPM format
        // must exist, so a compatible type without that format returns false.
        if (!super.isDownloadable())
            return false;
        if (canShare())
            return true;
        DocumentType documentType = getDocType();
        switch (documentType) {
            case IMAGE:
            case ZIP:
            case INTERACTIVE:
            case DATA:
            case XML:
            case JSON:
            case CSV:
            case EXTERNAL:
                return true;
            default:
                return documentType.isMmpmCompatible() && BaseMediaManager.findDocumentFormat(this, DocumentType.MMPM) != null;
        }
    }

    @Override
    public String toString() {
        return "Document(title=" + getTitle() +
                "; slug=" + slug +
                ";contentsource=" + contentSourceSlug +
                "; user=" + getUser() +
                "; parentSlug=;role=" + roleIsPrimary + ")";
    }

    /*
     * Database data
     */

    public static Document parseFromDbCursor(final Cursor cursor) {
        // The column names must match the documents table; a missing column makes getColumnIndex
        // return -1.
        final Document document = new Document(cursor.getString(cursor.getColumnIndex("slug")), cursor.getString(cursor.getColumnIndex("contentsource")), cursor.getString(cursor.getColumnIndex("parentslug")));
        AbstractDocumentEpisode.parseFromDbCursor(document, cursor);
        return document;
    }

    // format url

    private volatile String bestUrl;

    @Override
    public String getBestUrl(boolean canUseOnlineVersion) {
        // Double-checked locking: the volatile read skips the lock once a URL is cached. After
        // that, every later call returns it whatever flag is passed.
        if (bestUrl != null)
            return bestUrl;
        synchronized (this) {
            if (bestUrl != null)
                return bestUrl;
            DocumentFormat df = getBestDocumentFormat(canUseOnlineVersion, null);
            // With no usable format, the superclass URL is used, always asked with true.
            String url = df != null ? df.getUrl() : super.getBestUrl(true);
            bestUrl = url;
            return url;
        }
    }

    public DocumentFormat getBestDocumentFormat(boolean withMmpm, @Nullable DocumentType documentTypeFilter) {
        // An empty or null format list yields null before either lookup runs.
        if (Utils.isEmpty(formats))
            return null;
        if (documentTypeFilter == null) {
            return mediaManager.findPreferredFormat(this);
        } else {
            return BaseMediaManager.findDocumentFormat(this, documentTypeFilter);
        }
    }

    public static Document parseFromParser(final XmlPullParser parser, final String parentSlug, final String webSource, final String div, final long updated) {
        final Document document = new Document(parser.getAttributeValue(null, "slug"), webSource, parentSlug);
        AbstractDocumentEpisode.parseFromParser(document, parser, div, updated);
        final String foundPages = parser.getAttributeValue(null, "pages");
        if (!TextUtils.isEmpty(foundPages)) {
            // A non-numeric pages attribute throws NumberFormatException here. The page count is
            // stored as the media entry's duration, and it is dropped when no entry is found.
            final int pages = Integer.parseInt(foundPages);
            final MediaEntry entry = document.mediaManager.getEpisodeMediaEntry(document, true);
            if (entry != null) {
                entry.setDuration(pages);
            }
        }
        document.setDocType(DocumentType.parse(parser.getAttributeValue(null, "docType")));
        return document;
    }

    @Override
    public boolean isDocument() {
        return true;
    }

    @Override
    public boolean isEpisode() {
        return false;
    }

    @Override
    public boolean canAccessAssetOffline() {
        return true;
    }

    public int getPagesCount(final ItemId itemId) {
        // PDF counts come from PdfLoader, and an IOException is reported as -1; every other type
        // is counted by MmpmLoader.
        if (getDocType() == DocumentType.PDF) {
            try {
                PdfLoader loader = new PdfLoader();
                return loader.getPagesCountIfAvailable(itemId);
            } catch (IOException e) {
                return -1;
            }
        } else {
            MmpmLoader loader = new MmpmLoader();
            return loader.getPagesCount(getItemId());
        }
    }
}
