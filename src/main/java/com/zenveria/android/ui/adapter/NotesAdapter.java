/*
 * Backs a list of notes, showing each note's text with edit and delete buttons that hand that note
 * to the hosting activity. The constructor numbers the notes by their starting index in a hash
 * map, and getItemId reads those numbers back so the list can treat ids as stable. Both button
 * handlers cast the adapter's context to NoteZenveriaActivity, so the adapter must be built with
 * that activity as its context.
 */
package com.zenveria.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zenveria.android.R;
import com.zenveria.android.pieces.Note;
import com.zenveria.android.ui.activity.NoteZenveriaActivity;
import com.zenveria.android.ui.dialog.EditNoteDialogFragment;

import java.util.HashMap;
import java.util.List;

/**
 * The adapter for notes list.
 *
 */
public class NotesAdapter extends ArrayAdapter<Note> {

    /**
     * Id returned for positions outside the range counted by idMap.
     */
    static final int INVALID_ID = -1;

    /**
     * Maps each note to its index at construction time; notes equal under Note's equals and
     * hashCode share one entry, which keeps the last index.
     */
    private final HashMap<Note, Integer> idMap = new HashMap<Note, Integer>();
    private LayoutInflater inflater;

    /**
     * Resource id 0 is passed because getView inflates its own layout; a null list leaves idMap
     * empty.
     */
    public NotesAdapter(Context context, List<Note> notes) {
        super(context, 0, notes);
        if (notes == null) {
            return;
        }
        for (int i = 0; i < notes.size(); ++i) {
            idMap.put(notes.get(i), i);
        }
    }

    @Override
    public long getItemId(int position) {
        // Bounds are checked against idMap's size rather than the adapter's current count, so ids
        // follow the list as first given.
        if (position < 0 || position >= idMap.size()) {
            return INVALID_ID;
        }
        Note item = getItem(position);
        return idMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The inflater is created on the first inflation and reused afterwards.
            if (inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }
            convertView = inflater.inflate(R.layout.note_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Note note = getItem(position);
        holder.titleId.setText(note.getText());
        // Listeners are set again on every bind, since a recycled row would otherwise keep acting
        // on the note it showed before.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = ((NoteZenveriaActivity) getContext()).getSupportFragmentManager();
                EditNoteDialogFragment dialogFragment = EditNoteDialogFragment.newInstance(note);
                dialogFragment.show(fragmentManager, "edit_note");
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteZenveriaActivity activity = (NoteZenveriaActivity) getContext();
                activity.getNotesFragment().deleteNote(note);
            }
        });
        return convertView;
    }

    /**
     * Holds the views for each list item for efficiency.
     *
     */
    private static class ViewHolder {
        final TextView titleId;
        final ImageButton editButton;
        final ImageButton deleteButton;

        public ViewHolder(View v) {
            titleId = (TextView) v.findViewById(R.id.note_textview);
            editButton = (ImageButton) v.findViewById(R.id.image_button_note_edit);
            deleteButton = (ImageButton) v.findViewById(R.id.image_button_note_delete);
        }
    }
}
