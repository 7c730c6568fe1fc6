/*
 * Dialog asking for a collection name, either for a new collection or, through forRenaming,
 * prefilled with the current name. The OK button is enabled only while the trimmed text is
 * non-empty. Confirming by button or by the keyboard's done or enter key trims the text, hands it
 * to a NameCollectionListener host (activity first, then parent fragment) and dismisses. Typed
 * text is saved across recreation, and the instance is retained.
 */
package com.zenveria.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenveria.android.R;
import com.zenveria.android.ui.listener.NameCollectionListener;
import com.zenveria.android.utils.UiUtils;

public class CollectionDialogNameFragment extends DialogFragment {

	private static final String NAME_EXTRA = "nameExtra";
	private static final String DIALOG_TEXT_EXTRA = "dialogTextExtra";

	private Button doneButton;
	private EditText collectionNameEditText;

	public static CollectionDialogNameFragment forRenaming(String defaultName) {
		CollectionDialogNameFragment fragment = new CollectionDialogNameFragment();
		Bundle arguments = new Bundle();
		arguments.putString(NAME_EXTRA, defaultName);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining keeps the fields across configuration changes; onDestroyView pairs with this.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity context = getActivity();
		// A fragment made without arguments gets a null default name, which selects the
		// new-collection title below.
		String defaultName =  getArguments() != null ? getArguments().getString(NAME_EXTRA) : null;

		View view = LayoutInflater.from(context).inflate(R.layout.add_new_collection_dialog, null, false);
		collectionNameEditText = view.findViewById(R.id.add_new_collection_name_edittext);
		collectionNameEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				UiUtils.showKeyboard(collectionNameEditText);
			}
		}, 200);

		collectionNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int keyCode, KeyEvent event) {
				// The middle parameter carries the editor action id, so this accepts a hardware
				// enter key or the IME done action, but only while the done button is enabled, so
				// an empty name cannot be submitted from the keyboard; returning true consumes the
				// action.
				if (((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || keyCode == EditorInfo.IME_ACTION_DONE) &&
						doneButton.isEnabled()) {
					onCollectionNameDone();
					return true;
				}
				return false;
			}
		});

		collectionNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means a name of only spaces keeps the button disabled.
				enableDoneButton(!TextUtils.isEmpty(s.toString().trim()));
			}
		});

		String textFromSavedInstance = null;
		if (savedInstanceState != null) {
			textFromSavedInstance = savedInstanceState.getString(DIALOG_TEXT_EXTRA);
		}

		// a restored state wins over the default name, even when it holds no text
		String textToPutIntoInputLine = savedInstanceState != null ? textFromSavedInstance : defaultName;

		// Null or empty text leaves the field blank; otherwise the cursor goes to the end, e.g.
		// "Trips" sets selection 5.
		if (!TextUtils.isEmpty(textToPutIntoInputLine)) {
			collectionNameEditText.setText(textToPutIntoInputLine);
			collectionNameEditText.setSelection(textToPutIntoInputLine.length());
		}

		AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog_Alert)
				.setTitle(defaultName == null ? R.string.new_collection_title : R.string.rename_collection)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onCollectionNameDone();
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();

		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The positive button exists only once the dialog is shown, so it is fetched here;
				// text set before this point reaches enableDoneButton while doneButton is null and
				// is ignored, and the line below sets the real state.
				doneButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
				enableDoneButton(!TextUtils.isEmpty(collectionNameEditText.getText().toString().trim()));
			}
		});

		return alertDialog;
	}

	private void onCollectionNameDone() {
		// Surrounding spaces are dropped, e.g. "  Trips " becomes "Trips".
		String newName = collectionNameEditText.getText().toString().trim();

		// If neither the activity nor the parent fragment implements the listener, the name is
		// dropped but the dialog still closes.
		if (getActivity() instanceof NameCollectionListener) {
			((NameCollectionListener) getActivity()).onNameCollection(newName);
		} else if (getParentFragment() instanceof NameCollectionListener) {
			((NameCollectionListener) getParentFragment()).onNameCollection(newName);
		}

		dismiss();
	}

	private void enableDoneButton(boolean enable) {
		if (doneButton == null) {
			return;
		}
		doneButton.setEnabled(enable);
		// Black text marks an enabled button and the disabled colour marks a disabled one.
		doneButton.setTextColor(ContextCompat.getColor(getActivity(), (enable ? R.color.black : R.color.btn_disabled_color)));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (collectionNameEditText!=null) {
			CharSequence text = collectionNameEditText.getText();
			// Empty text is not saved, so after recreation the restored text is null and the field
			// stays empty instead of reverting to the default name.
			if (!TextUtils.isEmpty(text)){
				outState.putString(DIALOG_TEXT_EXTRA, text.toString());
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// Clearing the dismiss message keeps the retained dialog from being dismissed when its
		// view is torn down during recreation.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
}
