/*
 * Writes a document's format rows (slug, doc type, url) in one INSERT OR REPLACE statement, lists
 * them by slug, and checks whether a slug has a YouTube format. Values are quoted into the SQL
 * text through escapeQuotes rather than bound. The database handle comes from the base class
 * constructor.
 */
package com.zenveria.android.database.retriever;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.request.DatabaseData;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.pieces.DocumentFormat;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDoneException;
import net.sqlcipher.database.SQLiteStatement;

public class DocumentFormatsRequestor extends BaseDatabaseRequestor {

    public DocumentFormatsRequestor(SQLiteDatabase database) {
    }

    public void saveDocumentFormatsToDatabase(final List<DocumentFormat> formats) {
        // A null or empty list returns without touching the database.
        if (formats == null || formats.isEmpty()) {
            return;
        }

        // builds a single INSERT OR REPLACE ... SELECT ... UNION SELECT ... statement for all formats
        final DocumentFormat first = formats.get(0);
        // For each format, the inner SELECT looks up the _id of an existing row with the same slug
        // and doc type. When a row is found, REPLACE overwrites that row and keeps its id instead
        // of adding a second one. When no row is found, _id is null. Only the first SELECT needs
        // the AS aliases, because UNION takes its column names from the first branch.
        final StringBuilder builder =
            new StringBuilder().append("INSERT OR REPLACE INTO ").append(DatabaseTables.TABLE_DOCUMENTFORMATS).append(" (")
                .append("_id").append(',').append("documentslug").append(',')
                .append("doctype").append(',').append("url").append(") SELECT ")
                .append('(').append("SELECT ").append("_id").append(" FROM ")
                .append(DatabaseTables.TABLE_DOCUMENTFORMATS).append(" WHERE ")
                .append("documentslug").append("=\"").append(escapeQuotes(first.getDocumentSlug())).append("\" AND ")
                .append("doctype").append("=\"").append(escapeQuotes(first.getDocType().getStringId())).append("\")")
                .append(" AS ").append("_id").append(',').append('"').append(escapeQuotes(first.getDocumentSlug()))
                .append("\" AS ").append("documentslug").append(',').append('"')
                .append(escapeQuotes(first.getDocType().getStringId())).append("\" AS ").append("doctype")
                .append(',').append('"').append(escapeQuotes(first.getUrl())).append("\" AS ").append("url");

        // With one format, the statement is only the first SELECT. With three, it gets two UNION
        // SELECT branches. UNION also merges fully identical branches, so repeated formats are
        // written once.
        if (formats.size() > 1) {
            for (int x = 1; x < formats.size(); x++) {
                final DocumentFormat format = formats.get(x);
                builder.append(" UNION SELECT ").append('(').append("SELECT ").append("_id").append(" FROM ")
                    .append(DatabaseTables.TABLE_DOCUMENTFORMATS).append(" WHERE ")
                    .append("documentslug").append("=\"").append(escapeQuotes(format.getDocumentSlug()))
                    .append("\" AND ").append("doctype").append("=\"")
                    .append(escapeQuotes(format.getDocType().getStringId())).append("\")").append(',').append('"')
                    .append(escapeQuotes(format.getDocumentSlug())).append("\",").append('"')
                    .append(escapeQuotes(format.getDocType().getStringId())).append("\",").append('"')
                    .append(escapeQuotes(format.getUrl()))
                    .append('"');
            }
        }

        // All formats go through a single execSQL call, as one statement.
        database.execSQL(builder.toString());
    }

    // doubles embedded double quotes so a value cannot break out of its quoted token
    private static String escapeQuotes(final String value) {
        // A value such as a"b becomes a""b. String.valueOf turns a null value into the text null.
        return String.valueOf(value).replace("\"", "\"\"");
    }

    public Cursor getDocumentFormats(final String documentSlug) {
        // The caller owns the returned cursor and must close it.
        return database.query(DatabaseTables.TABLE_DOCUMENTFORMATS.getTableName(), null,
            "documentslug=?", DatabaseData.toArray(documentSlug), null, null, null);
    }

    public boolean isYouTube(final String documentSlug) {
        // The slug is bound, while the YouTube doc type is inlined from DocumentType.YOUTUBE's
        // string form. The statement is compiled again on every call.
        final SQLiteStatement statement =
            database.compileStatement("select count(documentslug) from "
                                          + DatabaseTables.TABLE_DOCUMENTFORMATS + " where documentslug"
                                          + "=? and doctype='" + DocumentType.YOUTUBE + "'");

        statement.bindString(1, documentSlug);

        boolean rc = false;
        try {
            // A count query without GROUP BY always returns one row, so the result is true only
            // when at least one matching format row exists. The catch leaves the result false.
            rc = statement.simpleQueryForLong() > 0;

        } catch (SQLiteDoneException e) {
        } finally {
            // The statement is closed in the finally block, so it is released even when the query
            // throws.
            statement.close();
        }

        return rc;
    }

}
