/*
 * Note dialog variant for a new note: its customizer titles the dialog with the new-note string
 * and hands the entered body to the notes fragment's addNewNote.
 */
package com.zenveria.android.ui.dialog;

import com.zenveria.android.R;
import com.zenveria.android.ui.fragment.NotesFragment;

public class AddNoteDialogFragment extends NoteDialogFragment {

    @Override
    public void createCustomizer() {

        customizer = new NoteDialogCustomizer() {
            @Override
            public void performNoteAction(NotesFragment fragment, String body) {
                fragment.addNewNote(body);
            }

            @Override
            public int getTitle() {
                return R.string.new_note;
            }
        };
    }

}
