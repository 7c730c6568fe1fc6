/*
 * Abstract base for single-field note dialogs: each subclass sets a NoteDialogCustomizer in
 * createCustomizer, which supplies the title and the action for OK. The note arrives as a
 * Parcelable argument, and the field starts with text saved across recreation, or else the note's
 * text. OK or the Enter/done key trims the text, passes it with the activity's NotesFragment to
 * the customizer, and dismisses. The fragment is retained across configuration changes, and
 * onDestroyView keeps that from closing the dialog.
 */
package com.zenveria.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenveria.android.R;
import com.zenveria.android.pieces.Note;
import com.zenveria.android.ui.activity.NoteZenveriaActivity;
import com.zenveria.android.ui.fragment.NotesFragment;
import com.zenveria.android.utils.UiUtils;

public abstract class NoteDialogFragment extends DialogFragment {

    private static final String ARG_NOTE = "note";
    private static final String DIALOG_TEXT_EXTRA = "dialogTextExtra";

    protected Note note;
    protected EditText inputView;
    protected NoteDialogCustomizer customizer;

    /**
     * Takes an already constructed subclass instance and attaches the note, so each subclass
     * controls its own type.
     */
    protected static NoteDialogFragment newInstance(final NoteDialogFragment dialog, final Note note) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_NOTE, note);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            note = arguments.getParcelable(ARG_NOTE);
        }
        // A retained fragment keeps note and customizer across configuration changes, while the
        // dialog and inputView are rebuilt.
        setRetainInstance(true);
        // Subclasses must assign customizer here; onCreateDialog dereferences it for the title.
        createCustomizer();
    }

    public abstract void createCustomizer();

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();

        inputView = getInputView(activity);

        // Saved text wins over the note. After a rotation with "Draft" typed, the field shows
        // "Draft"; on first creation it shows the note's text, or stays empty when there is no
        // note.
        String startingText = null;
        if (savedInstanceState != null) {
            startingText = savedInstanceState.getString(DIALOG_TEXT_EXTRA);
        }
        if (TextUtils.isEmpty(startingText) && note != null) {
            startingText = note.getText();
        }

        if (!TextUtils.isEmpty(startingText)) {
            inputView.setText(startingText);
            inputView.setSelection(startingText.length());
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(customizer.getTitle())
                .setView(inputView)
                .setPositiveButton(android.R.string.ok, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        performNoteAction();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new Dialog.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                })
                .create();

        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        if (inputView != null) {
            final CharSequence text = inputView.getText();
            if (!TextUtils.isEmpty(text)) {
                outState.putString(DIALOG_TEXT_EXTRA, text.toString());
            }
        }
        super.onSaveInstanceState(outState);
    }

    private EditText getInputView(final Context context) {
        final EditText editText = new EditText(context);
        final int padding = getResources().getDimensionPixelSize(R.dimen.dialog_padding);
        final int paddingBottom = padding / 2;
        editText.setPadding(padding, padding, padding, paddingBottom);
        // The field is multi-line, unlike the page dialog, so the Enter key both triggers the
        // action and is passed on.
        editText.setHint(R.string.name);
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.showKeyboard(editText);
            }
        }, 200);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Enter key or IME "done" action
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    performNoteAction();
                }
                return false;
            }
        });
        return editText;
    }

    private void performNoteAction() {
        // Trimmed text is never null: "  hi " becomes "hi", and whitespace alone becomes "".
        final String content = inputView.getText().toString().trim();
        final NotesFragment notesFragment = getNotesFragment();
        // Without a NotesFragment the action is skipped, but the dialog is still dismissed.
        if (notesFragment != null) {
            customizer.performNoteAction(notesFragment, content);
        }
        dismiss();
    }

    @Nullable
    public NotesFragment getNotesFragment() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof NoteZenveriaActivity) {
            final NoteZenveriaActivity noteActivity = (NoteZenveriaActivity) activity;
            return noteActivity.getNotesFragment();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        final Dialog dialog = getDialog();

        // Clear the dismiss message so a retained dialog is not dismissed with its view
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
