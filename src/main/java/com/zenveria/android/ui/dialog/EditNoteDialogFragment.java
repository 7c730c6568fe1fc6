/*
 * Specialises NoteDialogFragment for editing an existing note by supplying a customizer whose
 * title is the edit-note string and whose action passes the note and the new text to
 * NotesFragment.editNote.
 */
package com.zenveria.android.ui.dialog;

import com.zenveria.android.R;
import com.zenveria.android.pieces.Note;
import com.zenveria.android.ui.fragment.NotesFragment;

public class EditNoteDialogFragment extends NoteDialogFragment {

	public static EditNoteDialogFragment newInstance(Note note) {
		return (EditNoteDialogFragment)newInstance(new EditNoteDialogFragment(), note);
	}
	
	public EditNoteDialogFragment() {
		
	}
	
	@Override
	public void createCustomizer() {
		customizer = new NoteDialogCustomizer() {

			@Override
			public void performNoteAction(NotesFragment nf, String text) {
				// Nothing happens when no note was supplied.
				if(note != null) {
					nf.editNote(note, text);
				}
			}

			@Override
			public int getTitle() {
				return R.string.edit_note;
			}
		};
	}
}
