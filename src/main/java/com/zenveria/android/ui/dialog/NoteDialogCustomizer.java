package com.zenveria.android.ui.dialog;

import com.zenveria.android.ui.fragment.NotesFragment;

/**
 * Supplied by each NoteDialogFragment subclass: the dialog title and what OK does with the text.
 */
public interface NoteDialogCustomizer {

    /** @return A dialog title string resource ID. */
    int getTitle();

    /**
     * The action to perform if/when user clicks "OK" on the dialog.
     *
     * @param notesFragment The NotesFragment being viewed.
     * @param content Entered text, can be empty, but will not be null.
     */
    void performNoteAction(NotesFragment notesFragment, String content);
}
