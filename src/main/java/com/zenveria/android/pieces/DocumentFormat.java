/*
 * DocumentFormat holds one downloadable variant of a document: its owning slug, its URL and its
 * type, where the type defaults to EXTERNAL.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.enums.DocumentType;

public class DocumentFormat {

    private final String documentSlug;

    /**
     * DocumentFormatCreator assigns this field directly, which skips setDocType's null mapping.
     */
    DocumentType docType = DocumentType.EXTERNAL;
    String url;

    public DocumentFormat(final String documentSlug) {
        this.documentSlug = documentSlug;
    }

    public String getDocumentSlug() {
        return documentSlug;
    }

    public String getUrl() {
        return url;
    }

    public DocumentType getDocType() {
        return docType;
    }

    public void setDocType(final DocumentType docType) {
        // A null type falls back to EXTERNAL, so the getter never returns null after this setter.
        this.docType = docType == null ? DocumentType.EXTERNAL : docType;
    }

    @Override
    public String toString() {
        return "DocumentFormat [docType=" + docType + ", documentSlug=" + documentSlug + ", url=" + url + " ";
    }

}
