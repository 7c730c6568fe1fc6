/*
 * Builds an alert with a title, a message, a view from the inherited createView and a single
 * positive button wired to the inherited clickListenerAdapter. The title and message are stored in
 * the arguments under zenveria keys. The one-argument factory passes a null title.
 */
package com.zenveria.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

public class SingleButtonAlertDialogFragment extends AlertDialogFragment {

    public static SingleButtonAlertDialogFragment newInstance(String title, String message) {
        SingleButtonAlertDialogFragment fragment = new SingleButtonAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("zenveria:title", title);
        args.putString("zenveria:message", message);
        fragment.setArguments(args);
        return fragment;
    }

    public static SingleButtonAlertDialogFragment newInstance(String message) {
        return newInstance(null, message);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        FragmentActivity activity = getActivity();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        // The keys here must match the ones written in newInstance; an absent key yields null.
        alertBuilder.setTitle(arguments.getString("zenveria:title"));
        alertBuilder.setMessage(arguments.getString("zenveria:message"));
        // createView receives the activity and the whole arguments bundle.
        alertBuilder.setView(createView(activity, arguments));
        return alertBuilder.setPositiveButton(
                android.R.string.yes,
                clickListenerAdapter).create();
    }
}
