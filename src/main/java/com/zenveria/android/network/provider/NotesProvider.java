/*
 * Keeps a user's notes on an item consistent between the network and the local database, using a
 * queue of NotSynchronizedNote records with an ADD, EDIT or DELETE status whenever a network write
 * fails. Writes call networkManager first and fall back to that queue. getNotes replays the queue
 * when requiredSync allows, refreshes from the network, then overlays any records still queued
 * onto the database list. All public methods are synchronized on the one shared instance, so they
 * run one at a time on it.
 */
package com.zenveria.android.network.provider;

import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.exception.AuthenticationException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.NotSynchronizedNote;
import com.zenveria.android.pieces.Note;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class NotesProvider extends ZenveriaProvider {

    private static final Logger L = Logger.getLogger(NotesProvider.class);

    /**
     * Eager singleton: the superclass constructor runs injection when the class is initialized, so
     * Zenveria.getComponent() must be ready before NotesProvider is first used.
     */
    private static final NotesProvider instance = new NotesProvider();

    private NotesProvider() {

    }

    public static NotesProvider getInstance() {
        return instance;
    }

    /**
     * A null slug gives an empty immutable list. Otherwise, when online and not the default user,
     * queued changes are replayed and the notes refreshed. Auth and IO failures are swallowed, so
     * the database copy is still returned. The merge then adds to and removes from the list
     * databaseManager returned, so that list must be mutable.
     */
    public synchronized List<Note> getNotes(final ItemId slug) {
        if (slug == null) {
            return Collections.emptyList();
        }

        if (requiredSync()) {
            // Replayed before the refresh, so records that succeed are already gone from the queue
            // when it is read again below.
            syncNotSynchronizedItems(slug);
            try {
                networkManager.synchronizeNotes(slug);
            } catch (AuthenticationException e) {
                L.e(e);
            } catch (IOException e) {
                L.e(e);
            }
        }

        List<Note> result = databaseManager.getNotes(slug);
        // The queue is fetched per content source and user, not per item;
        // mergeNotSynchronizedItems filters it down to this item's slug.
        List<NotSynchronizedNote> notSynchronizedItems = databaseManager.getNotSynchronizedNotes(slug.getContentSourceSlug(), slug.getUserId());
        if (!notSynchronizedItems.isEmpty()) {
            mergeNotSynchronizedItems(result, notSynchronizedItems, slug);
        }

        return result;
    }

    /**
     * An auth or IO failure, or a null result from addNote, queues the text as an ADD record. The
     * method then returns null, so callers get null both for a null slug and for a queued insert.
     */
    public synchronized Note insertNewNote(final String annotation, final ItemId slug) {
        if (slug == null) {
            return null;
        }

        Note note = null;
        try {
            note = networkManager.addNote(annotation, slug);
        } catch (AuthenticationException e) {
            L.e(e);
        } catch (IOException e) {
            L.e(e);
        }

        if (note == null) {
            databaseManager.saveNotSynchronizedNoteToDatabase(NotSynchronizedNote.create(slug, annotation, NotSynchronizedStatus.ADD));
        } else {
            databaseManager.saveNoteToDatabase(note);
        }

        return note;
    }

    /**
     * The caller's note gets the new text before the network call, so it holds that text even when
     * the call fails. The failure path queues it as EDIT and skips the database save. note must be
     * non-null.
     */
    public synchronized void editNote(final Note note, final String annotation, ItemId slug) {
        if (slug == null) {
            return;
        }

        note.setText(annotation);
        try {
            networkManager.editNote(note, annotation, slug);
        } catch (AuthenticationException | IOException e) {
            processError(e, note, NotSynchronizedStatus.EDIT);
            return;
        }

        databaseManager.saveNoteToDatabase(note);
    }

    /**
     * Does nothing for a null slug or the default user. On success the note is written back with
     * saveNoteToDatabase. On failure it is queued as DELETE, which later hides it from getNotes
     * results.
     */
    public synchronized void deleteNote(final Note note, final ItemId slug){
        if (slug == null) {
            return;
        }

        if ((isUserDefault())) {
            return;
        }

        try {
            networkManager.deleteNote(note, slug);
        } catch (AuthenticationException | IOException e) {
            processError(e, note, NotSynchronizedStatus.DELETE);
            return;
        }

        databaseManager.saveNoteToDatabase(note);
    }

    /**
     * Goes through getNotes, which may replay the queue and refresh first, then deletes notes one
     * by one. Java monitors are reentrant, so the nested synchronized calls on the same thread do
     * not block.
     */
    public synchronized void deleteNotes(final ItemId slug){
        if (slug == null) {
            return;
        }

        if ((isUserDefault())) {
            return;
        }

        List<Note> notes = getNotes(slug);
        for (Note note : notes) {
            deleteNote(note, slug);
        }
    }

    /**
     * A note that already is a queued record, such as one merged into getNotes results, is reused
     * with its status overwritten; any other note is wrapped with createFromNote.
     */
    private void processError(Exception e, Note note, NotSynchronizedStatus status) {
        L.e(e);
        NotSynchronizedNote notSynchronizedNote;
        if (note instanceof NotSynchronizedNote) {
            notSynchronizedNote = (NotSynchronizedNote) note;
            notSynchronizedNote.setStatus(status);
        } else {
            notSynchronizedNote = NotSynchronizedNote.createFromNote(note, status);
        }

        databaseManager.saveNotSynchronizedNoteToDatabase(notSynchronizedNote);
    }

    /**
     * Replays queued records in list order. A record leaves the queue only after both its network
     * call and its database save succeed, so failed ones stay queued for the next getNotes. Each
     * ItemId is rebuilt from the record's own fields, not from id.
     */
    private void syncNotSynchronizedItems(ItemId id) {
        if (id == null) {
            return;
        }

        List<NotSynchronizedNote> notSynchronizedItems = databaseManager.getNotSynchronizedNotes(id.getContentSourceSlug(), id.getUserId());
        Note note;

        for (NotSynchronizedNote notSynchronizedNote : notSynchronizedItems) {
            ItemId itemId = ItemId.make(notSynchronizedNote.getParentSlug(), notSynchronizedNote.getContentSourceSlug(), notSynchronizedNote.getUser());
            switch (notSynchronizedNote.getStatus()) {
                case ADD:
                    try {
                        note = networkManager.addNote(notSynchronizedNote.getText(), itemId);

                        // Every record in the list that equals this one, itself included, takes
                        // the slug the server returned, so later entries in this loop that compare
                        // equal use that slug.
                        syncNotSynchronizedItemsWithAdded(notSynchronizedItems, note, notSynchronizedNote);

                        databaseManager.saveNoteToDatabase(note);
                        databaseManager.deleteNotSynchronizedNote(notSynchronizedNote.getId());
                    } catch (IOException e) {
                        L.e(e);
                    } catch (AuthenticationException e) {
                        L.e(e);
                    }
                    break;
                case EDIT:
                    try {
                        networkManager.editNote(notSynchronizedNote, notSynchronizedNote.getText(), itemId);
                        databaseManager.saveNoteToDatabase(notSynchronizedNote);
                        databaseManager.deleteNotSynchronizedNote(notSynchronizedNote.getId());
                    } catch (IOException e) {
                        L.e(e);
                    } catch (AuthenticationException e) {
                        L.e(e);
                    }
                    break;
                case DELETE:
                    try {
                        networkManager.deleteNote(notSynchronizedNote, itemId);
                        databaseManager.saveNoteToDatabase(notSynchronizedNote);
                        databaseManager.deleteNotSynchronizedNote(notSynchronizedNote.getId());
                    } catch (IOException e) {
                        L.e(e);
                    } catch (AuthenticationException e) {
                        L.e(e);
                    }
                    break;
            }
        }
    }

    private void syncNotSynchronizedItemsWithAdded(List<NotSynchronizedNote> notSynchronizedItems, Note addedNote, NotSynchronizedNote addedNotSynchronizedNote){
        for (NotSynchronizedNote note : notSynchronizedItems){
            if (note.equals(addedNotSynchronizedNote)){
                note.setSlug(addedNote.getSlug());
            }
        }
    }

    /**
     * Applies queued records in order. ADD appends, EDIT removes the first equal entry if any and
     * appends, and DELETE removes the first equal entry. Example: [A, B] with queue [EDIT B2,
     * DELETE A], where B2 equals B, becomes [A, B2] and then [B2].
     */
    private static void mergeNotSynchronizedItems(List<Note> list, List<NotSynchronizedNote> notSynchronizedItems, ItemId id) {
        if (id == null) {
            return;
        }

        for (NotSynchronizedNote notSynchronizedNote : notSynchronizedItems) {
            // getParentSlug must be non-null here, or this throws NullPointerException.
            if (!notSynchronizedNote.getParentSlug().equals(id.getItemSlug())) {
                continue;
            }

            switch (notSynchronizedNote.getStatus()) {
                case ADD:
                    list.add(notSynchronizedNote);
                    break;
                case EDIT:
                    int indexOf = list.indexOf(notSynchronizedNote);
                    if (indexOf != -1) {
                        list.remove(indexOf);
                    }
                    list.add(notSynchronizedNote);
                    break;
                case DELETE:
                    list.remove(notSynchronizedNote);
                    break;
            }
        }
    }
}
