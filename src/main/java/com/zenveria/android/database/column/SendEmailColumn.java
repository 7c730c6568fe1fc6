/*
 * Lists the columns of an outgoing email table, each constant holding a name and a full SQL
 * definition with the type included. There is no _id column: slug is unique and required, and
 * recipient, content source, user and status are required too.
 */
package com.zenveria.android.database.column;

import com.zenveria.android.database.request.IDatabaseManager.ColumnEx;

public enum SendEmailColumn implements ColumnEx {
    SLUG("slug", "text not null unique"),
    CONTENT_SOURCE("contentsource", "text not null"),
    USER("user", "text not null"),
    EMAIL_TO("emailTo", "text not null"),
    EMAIL_SUBJECT("emailSubject", "text"),
    EMAIL_BODY("emailBody", "text"),
    EMAIL_CC("emailCc", "text"),
    EMAIL_BCC("emailBcc", "text"),
    /**
     * The constant is singular but the column is emailAttachments, held as one text value.
     */
    EMAIL_ATTACHMENT("emailAttachments", "text"),
    EMAIL_STATUS("emailStatus", "text not null");

    private final String columnName;
    private final String columnDefinitions;

    SendEmailColumn(String columnName, String columnDefinitions) {
        this.columnName = columnName;
        this.columnDefinitions = columnDefinitions;
    }

    @Override
    public int index() {
        // With no _id, SLUG is index 0 and EMAIL_STATUS is 9.
        return ordinal();
    }

    @Override
    public String column() {
        return columnName;
    }

    @Override
    public String toString() {
        return columnName;
    }

    @Override
    public String getColumnDefinitions() {
        return columnDefinitions;
    }
}
