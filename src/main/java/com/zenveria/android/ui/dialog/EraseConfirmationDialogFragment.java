/*
 * Shows a retained list dialog of erase choices and forwards the chosen one to the host activity.
 * The tapped position becomes a ClearDownloaderEvent.EraseEvent, which is passed to onErase only
 * when the activity implements Eraser; otherwise the tap is ignored.
 */
package com.zenveria.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenveria.android.R;
import com.zenveria.android.event.ClearDownloaderEvent;

public class EraseConfirmationDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so the fragment instance survives configuration changes.
		setRetainInstance(true);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setIcon(R.drawable.icon)
			.setTitle(R.string.dialog_erase_title)
			.setItems(R.array.erase_download_array,
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The list position is passed to getByConst as it is, so reordering the
					// array's items changes which EraseEvent each row selects.
					ClearDownloaderEvent.EraseEvent eraseEvent = ClearDownloaderEvent.EraseEvent.getByConst(which);
					FragmentActivity dla = getActivity();
					if(dla instanceof Eraser) {
						((Eraser)dla).onErase(eraseEvent);
					}
				}
			}).create();
	}
	
	@Override
	public void onDestroyView() {
		// For a retained instance, clearing the dismiss message keeps the dialog from being
		// dismissed when its view is torn down during recreation.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}

		super.onDestroyView();
	}


	public interface Eraser {

		void onErase(ClearDownloaderEvent.EraseEvent eraseEvent);

		void showEraseConfirmationDialog();
	}
}
