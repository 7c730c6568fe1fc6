/*
 * Persists notes in a note table and in a separate queue of notes pending synchronization, and
 * reads them back as Note and NotSynchronizedNote objects. Saved notes replace conflicting rows,
 * while queued notes are appended with a status code and removed one at a time by their _id.
 * Boolean fields are written as booleans and read back as ints, where non-zero means true. Reading
 * notes for an item hides rows flagged deleted, while the queue read keeps them and exposes the
 * flag.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.NotSynchronizedNote;
import com.zenveria.android.pieces.Note;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class NoteRequestor extends BaseDatabaseRequestor {

    public NoteRequestor(SQLiteDatabase database) {
    }

    /**
     * Each note is saved in its own transaction, so a failure partway through leaves the earlier
     * notes saved.
     */
    public void saveNotesToDatabase(Collection<Note> notes) {
        for(Note note : notes){
            saveNoteToDatabase(note);
        }
    }

    public void saveNoteToDatabase(Note note) {
        ContentValues values = new ContentValues();
        values.put("contentsource", note.getContentSourceSlug());
        values.put("slug", note.getSlug());
        values.put("parentslug", note.getParentSlug());
        values.put("user", note.getUser());
        values.put("created", note.getCreated());
        values.put("modified", note.getModified());
        values.put("bookmark", note.getOwnerBookmark());
        values.put("text", note.getText());
        values.put("imageUrl", note.getImageUrl());
        values.put("annotated", note.isAnnotated());
        values.put("deleted", note.isDeleted());
        values.put("displayName", note.getDisplayName());

        // The transaction commits only if insertWithOnConflict returns. An exception skips
        // setTransactionSuccessful, and endTransaction then rolls back.
        try {
            database.beginTransaction();
            database.insertWithOnConflict(DatabaseTables.TABLE_NOTE.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }


    public List<Note> getNotes(ItemId itemId) {
        List<Note> notes = Collections.emptyList();
        // Without a context there is no user or content source to match, so the immutable empty
        // list is returned and callers must not add to it.
        if (itemId.getContextId() == null) {
            return notes;
        }

        Cursor cursor = null;
        try {
            // Matches notes whose parentslug equals the item's slug, within the item's user and
            // content source.
            cursor = database.query(DatabaseTables.TABLE_NOTE.getTableName(),
                    null,
                    "user=? AND contentsource=? AND parentslug=?",
                    new String[]{itemId.getUserId(), itemId.getContentSourceSlug(), itemId.getItemSlug()},
                    null, null, null);

            // The list is presized from the row count, which still includes the deleted rows
            // skipped below.
            notes = new ArrayList<Note>(cursor.getCount());
            final int slugIndex = cursor.getColumnIndex("slug");
            final int parentSlugIndex = cursor.getColumnIndex("parentslug");
            final int contentSourceSlugIndex = cursor.getColumnIndex("contentsource");
            final int userIndex = cursor.getColumnIndex("user");
            final int textIndex = cursor.getColumnIndex("text");
            final int deletedIndex = cursor.getColumnIndex("deleted");
            final int createdIndex = cursor.getColumnIndex("created");
            final int modifiedIndex = cursor.getColumnIndex("modified");
            final int bookmarkIndex = cursor.getColumnIndex("bookmark");
            final int imageUrlIndex = cursor.getColumnIndex("imageUrl");
            final int annotatedIndex = cursor.getColumnIndex("annotated");
            final int displayNameIndex = cursor.getColumnIndex("displayName");
            while (cursor.moveToNext()) {
                // Rows with a non-zero deleted flag stay in the table but are left out of the
                // result.
                if(cursor.getInt(deletedIndex) != 0){
                    continue;
                }

                final String slug = cursor.getString(slugIndex);
                final String parentSlug = cursor.getString(parentSlugIndex);
                final String contentSource = cursor.getString(contentSourceSlugIndex);
                final String user = cursor.getString(userIndex);
                // ItemId.make takes the parent slug, content source and user in that order,
                // rebuilding the item the note belongs to.
                Note note = new Note(slug, ItemId.make(parentSlug, contentSource, user));
                note.setText(cursor.getString(textIndex));
                note.setCreated(cursor.getLong(createdIndex));
                note.setModified(cursor.getLong(modifiedIndex));
                note.setOwnerBookmark(cursor.getDouble(bookmarkIndex));
                note.setImageUrl(cursor.getString(imageUrlIndex));
                // annotated was written as a boolean and is read back as an int, where non-zero
                // means true.
                note.setIsAnnotated(cursor.getInt(annotatedIndex) != 0);
                note.setDisplayName(cursor.getString(displayNameIndex));
                notes.add(note);

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return notes;
    }

    public List<NotSynchronizedNote> getNotSynchronizedNotes(String contentSourceSlug, String user) {
        List<NotSynchronizedNote> notes = Collections.emptyList();

        Cursor cursor = null;
        try {
            // The method takes the content source before the user, but the selection binds user
            // first to match the order of its where clause.
            cursor = database.query(DatabaseTables.TABLE_NOT_SYNCHRONIZED_NOTES.getTableName(),
                    null,
                    "user=? AND contentsource=?",
                    new String[]{user, contentSourceSlug},
                    null, null, null);

            notes = new ArrayList<NotSynchronizedNote>(cursor.getCount());
            final int idIndex = cursor.getColumnIndex("_id");
            final int slugIndex = cursor.getColumnIndex("slug");
            final int notSyncNoteForNewNoteSlugIndex = cursor.getColumnIndex("innerSlug");
            final int parentSlugIndex = cursor.getColumnIndex("parentslug");
            final int contentSourceSlugIndex = cursor.getColumnIndex("contentsource");
            final int userIndex = cursor.getColumnIndex("user");
            final int textIndex = cursor.getColumnIndex("text");
            final int deletedIndex = cursor.getColumnIndex("deleted");
            final int createdIndex = cursor.getColumnIndex("created");
            final int modifiedIndex = cursor.getColumnIndex("modified");
            final int bookmarkIndex = cursor.getColumnIndex("bookmark");
            final int imageUrlIndex = cursor.getColumnIndex("imageUrl");
            final int annotatedIndex = cursor.getColumnIndex("annotated");
            final int displayNameIndex = cursor.getColumnIndex("displayName");
            final int statusIndex = cursor.getColumnIndex("notSynchronizedStatus");
            while (cursor.moveToNext()) {
                // The _id is kept on the note so deleteNotSynchronizedNote can later remove this
                // queued row.
                int notSyncId = cursor.getInt(idIndex);
                final String slug = cursor.getString(slugIndex);
                final String notSyncNoteForNewNoteSlug = cursor.getString(notSyncNoteForNewNoteSlugIndex);
                final String parentSlug = cursor.getString(parentSlugIndex);
                final String contentSource = cursor.getString(contentSourceSlugIndex);
                final String userDb = cursor.getString(userIndex);
                final String text = cursor.getString(textIndex);
                NotSynchronizedStatus status =
                        NotSynchronizedStatus.getNotSynchronizedStatus(cursor.getInt(statusIndex));
                NotSynchronizedNote note = NotSynchronizedNote.createByDBEntry(ItemId.make(parentSlug, contentSource, userDb), slug, notSyncNoteForNewNoteSlug, text, status, notSyncId);
                note.setCreated(cursor.getLong(createdIndex));
                note.setModified(cursor.getLong(modifiedIndex));
                note.setOwnerBookmark(cursor.getDouble(bookmarkIndex));
                note.setImageUrl(cursor.getString(imageUrlIndex));
                note.setIsAnnotated(cursor.getInt(annotatedIndex) != 0);
                // Unlike getNotes, deleted rows are kept here and their flag is copied onto the
                // note.
                note.setIsDeleted(cursor.getInt(deletedIndex) != 0);
                note.setDisplayName(cursor.getString(displayNameIndex));
                notes.add(note);

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return notes;
    }

    /**
     * Appends a queued copy that includes innerSlug and the status int code. It uses plain insert,
     * not the replace that saveNoteToDatabase uses.
     */
    public void saveNotSynchronizedNoteToDatabase(NotSynchronizedNote note) {
        ContentValues values = new ContentValues();
        values.put("contentsource", note.getContentSourceSlug());
        values.put("slug", note.getSlug());
        values.put("innerSlug", note.getInnerSlug());
        values.put("parentslug", note.getParentSlug());
        values.put("user", note.getUser());
        values.put("created", note.getCreated());
        values.put("modified", note.getModified());
        values.put("bookmark", note.getOwnerBookmark());
        values.put("text", note.getText());
        values.put("imageUrl", note.getImageUrl());
        values.put("annotated", note.isAnnotated());
        values.put("deleted", note.isDeleted());
        values.put("displayName", note.getDisplayName());
        values.put("notSynchronizedStatus", note.getStatus().status());

        database.insert(DatabaseTables.TABLE_NOT_SYNCHRONIZED_NOTES.getTableName(), null, values);
    }

    public void deleteNotSynchronizedNote(int notSyncId) {
        // Deletes by the _id read in getNotSynchronizedNotes; an unknown id deletes nothing.
        database.delete(DatabaseTables.TABLE_NOT_SYNCHRONIZED_NOTES.getTableName(), "_id=?", new String[]{String.valueOf(notSyncId)});
    }
}
