/*
 * Copies a document's downloaded content into the file that the Sender base class shares.
 * writeFile looks up the document's media entry and requires it to be downloaded. It then opens
 * the item from the media store of the entry's store type and copies its content stream in
 * fixed-size chunks. The file name and MIME type both come from the item type's default extension.
 * Without one, they fall back to the bare title and application/octet-stream.
 */
package com.zenveria.android.utils.send;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.store.MediaStore;
import com.zenveria.android.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

/**
 * Sends the downloaded file of a document (decrypted when it is kept in the secure store).
 */
public class DocumentSender extends Sender {

    private static final int BUFFER_SIZE = 16 * 1024;

    @Inject
    transient BaseMediaManager mediaManager;

    private final Document document;

    public DocumentSender(Document document) {
        super();
        // Sender's constructor passes this typed as Sender; injecting again with the
        // DocumentSender type is what sets mediaManager.
        Zenveria.getComponent().inject(this);
        this.document = document;
    }

    @Override
    protected void writeFile(File file) throws IOException {
        final ItemId itemId = document.getItemId();
        final MediaEntry mediaEntry = mediaManager.getMediaEntry(itemId);
        // A missing entry and an entry not yet downloaded fail the same way, so Sender logs the
        // error and no chooser opens.
        if (mediaEntry == null || !mediaEntry.isDownloaded()) {
            throw new IOException("Document is not downloaded: " + itemId);
        }
        final MediaStore.MediaStoreItem item;
        try {
            // A store that can't be reached raises MediaNotAvailableException, which is wrapped so
            // writeFile keeps to IOException.
            item = app.getMediaStore(mediaEntry.getStoreType()).getMediaStoreItem(itemId);
        } catch (MediaNotAvailableException e) {
            throw Utils.newIOException(e);
        }
        if (item == null) {
            throw new IOException("Document file not found: " + itemId);
        }
        final InputStream in = item.openContentInputStream(0);
        final OutputStream out = new FileOutputStream(file);
        try {
            final byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Output is closed before input, and both are closed even when the copy fails midway.
            Utils.close(out);
            Utils.close(in);
        }
    }

    @Override
    protected String getFileName() {
        final String extension = document.getItemType() != null ? document.getItemType().getDefaultExtension() : null;
        // For example, the title "Report" with extension "pdf" gives "Report.pdf"; with no item
        // type or no extension, the title is used unchanged.
        return extension == null ? document.getTitle() : document.getTitle() + '.' + extension;
    }

    @Override
    protected String getMimeType() {
        final String extension = document.getItemType() != null ? document.getItemType().getDefaultExtension() : null;
        final String mimeType = extension == null ? null : Utils.getMimeTypeFromExtension(extension);
        // Extensions with no known MIME type fall back to the generic binary type, so the send
        // intent always has a type.
        return mimeType == null ? "application/octet-stream" : mimeType;
    }
}
