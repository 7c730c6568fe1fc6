/*
 * Confirmation dialog built from a title, message and cancel flag stored in the fragment
 * arguments. Button clicks pass through one shared adapter to onAlertDialogClick, and cancels go
 * through onCancel; both forward to a Listener set directly or taken from the host activity on
 * attach. Subclasses can add a custom view by overriding createView.
 */
package com.zenveria.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class AlertDialogFragment extends DialogFragment {

	public interface Listener {

		void onAlertDialogClick(AlertDialogFragment dialog, int which);
		void onAlertDialogCancel(AlertDialogFragment dialog);
	}

	protected static final String ARG_TITLE = "zenveria:title";
	protected static final String ARG_MESSAGE = "zenveria:message";
	protected static final String ARG_WITH_CANCEL = "zenveria:with_cancel";

	private Listener listener;

	/**
	 * Both buttons share this adapter; the listener tells them apart by which, for example
	 * DialogInterface.BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2).
	 */
	protected final DialogInterface.OnClickListener clickListenerAdapter = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			onAlertDialogClick(dialog, which);
		}
	};

	public static AlertDialogFragment newInstance(String title, String message, boolean withCancel) {
		AlertDialogFragment f = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putBoolean(ARG_WITH_CANCEL, withCancel);
		f.setArguments(args);

		return f;
	}

	public static AlertDialogFragment newInstance(String title, String message) {
		return newInstance(title, message, true);
	}

	public static AlertDialogFragment newInstance(String message) {
		// Passes a null title and keeps the cancel button.
		return newInstance(null, message, true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Expects arguments set by newInstance; a fragment made another way has none and fails on
		// the reads below.
		Bundle args = getArguments();
		FragmentActivity context = getActivity();

		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(args.getString(ARG_TITLE))
				.setMessage(args.getString(ARG_MESSAGE)).setView(createView(context, args));

		builder.setPositiveButton(android.R.string.yes, clickListenerAdapter);

		// getBoolean returns false when the key is absent, so then only the positive button shows.
		if (args.getBoolean(ARG_WITH_CANCEL)) {
			builder.setNegativeButton(android.R.string.no, clickListenerAdapter);
		}

		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A listener given through setListener wins; the activity is used only when none was set
		// and it implements Listener.
		if (listener == null && activity instanceof Listener) {
			listener = (Listener) activity;
		}
	}


	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * The default null leaves the dialog with only title and message.
	 */
	protected View createView(Context context, final Bundle args) {
		return null;
	}

	public void onAlertDialogClick(DialogInterface dialog, int which) {
		if (listener != null) {
			listener.onAlertDialogClick(this, which);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs on back press or touch outside, not on button clicks, so the listener sees a cancel
		// separately from a click.
		super.onCancel(dialog);
		if (listener != null) {
			listener.onAlertDialogCancel(this);
		}
	}
}
