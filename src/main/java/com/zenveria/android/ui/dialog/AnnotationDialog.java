package com.zenveria.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zenveria.android.R;

/**
 * Asks whether to leave the annotation being drawn; leaving discards it. Shown when the back
 * key is pressed while annotating; the activity is an {@link Annotatible}.
 */
public class AnnotationDialog extends DialogFragment {

    /**
     * Screen that shows an annotation over its picture or video frame.
     */
    public interface Annotatible {
        /** Closes the annotation and shows the picture or video again. */
        void hideAnnotation();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.annotation)
                .setMessage(R.string.annotation_discard_message)
                .setPositiveButton(R.string.annotation_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity activity = getActivity();
                        if (activity instanceof Annotatible) {
                            ((Annotatible) activity).hideAnnotation();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
