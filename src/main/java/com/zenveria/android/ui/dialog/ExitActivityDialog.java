/*
 * Shows a message dialog whose text resource id comes from the fragment arguments, and ends the
 * hosting activity when it is closed. Pressing OK and cancelling (for example with the back key)
 * both go through finishParentActivity. Touching outside the dialog does not close it, so every
 * way out finishes the activity. onCreateDialog reads the arguments without a null check, so
 * instances must come from newInstance.
 */
package com.zenveria.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class ExitActivityDialog extends DialogFragment {
    private static final String MESSAGE_ARG = "messageArg";

    /**
     * Stores the message string resource id under MESSAGE_ARG so it is restored with the fragment
     * after recreation.
     */
    public static ExitActivityDialog newInstance(final int messageId) {
        final ExitActivityDialog dialog = new ExitActivityDialog();
        final Bundle arguments = new Bundle();
        arguments.putInt(MESSAGE_ARG, messageId);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Activity activity = getActivity();

        final AlertDialog dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                            .setMessage(getArguments()
                            .getInt(MESSAGE_ARG))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    finishParentActivity();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(final DialogInterface dialog) {
                                    finishParentActivity();
                                }
                            })
                            .create();
        // Only outside taps are blocked; a back press still cancels, and the cancel listener then
        // finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The listeners can fire after the fragment is detached, when getActivity() returns null, so
     * finish() is only called while an activity is attached.
     */
    private void finishParentActivity() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
