/*
 * Wraps a ProgressDialog in a DialogFragment, shown either as a spinner or as a horizontal bar
 * whose max and progress are mirrored in fields. The factory methods put the title, message and
 * indeterminate flag into the arguments, and onCreateDialog reads them to configure each new
 * dialog. setMax and setProgress update both the fields and any live dialog. onSaveInstanceState
 * stores the fields so that a re-created bar resumes at the same position. An activity
 * implementing Listener is told when the user cancels.
 */
package com.zenveria.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Displays a progress dialog fragment. Progress state can be saved so, if the fragment is retained
 * the dialog state is also stored on the screen rotation.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String MAX_VALUE_EXTRA = "maxValue";
    private static final String PROGRESS_EXTRA = "progressExtra";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_INDETERMINATE = "indeterminate";

    /**
     * Mirrors the bar's state even while no dialog exists, so onCreateDialog can apply it again.
     */
    private int maxValue;
    private int progress;

    private String progressNumberFormat;

    private Listener listener;

    public static ProgressDialogFragment newIndeterminateDialog(String message) {
        // Null title and indeterminate true, which gives a spinner.
        return newProgressDialog(null, message, true);
    }

    public static ProgressDialogFragment newProgressDialog(String message) {
        return newProgressDialog(null, message, false);
    }

    public static ProgressDialogFragment newProgressDialog(String title, String message, boolean indeterminate) {
        ProgressDialogFragment instance = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_INDETERMINATE, indeterminate);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        ProgressDialog dialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);

        Bundle arguments = getArguments();

        dialog.setTitle(arguments.getString(ARG_TITLE));
        dialog.setMessage(arguments.getString(ARG_MESSAGE));
        dialog.setCanceledOnTouchOutside(false);

        // Defaults to true, so arguments without this key produce a spinner.
        boolean indeterminate = arguments.getBoolean(ARG_INDETERMINATE, true);

        if (indeterminate) {
            dialog.setIndeterminate(true);
        } else {
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            if (savedInstanceState != null) {
                // Saved values take priority, and the current field is the fallback when a key is
                // absent; for example, setMax(200) then setProgress(50) before a rotation brings
                // the bar back at 50 of 200.
                maxValue = savedInstanceState.getInt(MAX_VALUE_EXTRA, maxValue);
                progress = savedInstanceState.getInt(PROGRESS_EXTRA, progress);
            }
            // A max of zero or less is not applied, so the ProgressDialog keeps its own default
            // max.
            if (maxValue > 0) {
                dialog.setMax(maxValue);
            }
            dialog.setProgress(progress);
        }
        dialog.setProgressNumberFormat(progressNumberFormat);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onDialogCancel(this);
        }
    }

    @Override
    public ProgressDialog getDialog() {
        // Narrowed to ProgressDialog; the cast holds because onCreateDialog returns no other
        // dialog type.
        return (ProgressDialog) super.getDialog();
    }

    public ProgressDialogFragment show(FragmentActivity activity, String fragmentTag) {
        // Returns this so creation and showing can be chained, as in
        // newProgressDialog(message).show(activity, tag).
        show(activity.getSupportFragmentManager(), fragmentTag);
        return this;
    }

    /**
     * Keeps the window behind the dialog undimmed.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // A dim amount of zero with FLAG_DIM_BEHIND set leaves the content behind the dialog
            // at full brightness.
            params.dimAmount = 0.0f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    public void setMax(int max) {
        this.maxValue = max;
        // Before the dialog exists only the field changes, and onCreateDialog applies the value
        // later; setProgress below works the same way.
        ProgressDialog dialog = getDialog();
        if (dialog != null) {
            dialog.setMax(max);
        }
    }

    public void setProgress(int newProgress) {
        this.progress = newProgress;
        ProgressDialog dialog = getDialog();
        if (dialog != null) {
            dialog.setProgress(newProgress);
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the two bar values are saved; the title, message and mode come back from the
        // arguments.
        outState.putInt(MAX_VALUE_EXTRA, maxValue);
        outState.putInt(PROGRESS_EXTRA, progress);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog's teardown during
        // a configuration change from dismissing the fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public interface Listener {

        void onDialogCancel(ProgressDialogFragment dialog);

    }

}
