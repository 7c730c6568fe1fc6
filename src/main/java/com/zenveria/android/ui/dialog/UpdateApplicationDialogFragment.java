/*
 * Asks the user to update the app in a dialog that ignores touches outside it. Update now opens
 * the store page for this package and closes; Later and a back-press cancel both call
 * app.updateUpdateDialogShownTimestamp, so only declining, not updating, records that the prompt
 * was shown.
 */
package com.zenveria.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;

import javax.inject.Inject;

public class UpdateApplicationDialogFragment extends DialogFragment {

    @Inject
    transient IZenveria app;

    public static UpdateApplicationDialogFragment newInstance() {
        UpdateApplicationDialogFragment dialogFragment = new UpdateApplicationDialogFragment();
        return dialogFragment;
    }

    public UpdateApplicationDialogFragment() {
        super();
        Zenveria.getComponent().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();

        Dialog d = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setMessage(R.string.new_version_available)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The package name comes from the host context, so the link targets the
                        // running app's own store listing.
                        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                        context.startActivity(intent);
                        dismiss();
                    }
                }).setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        app.updateUpdateDialogShownTimestamp();
                        dismiss();
                    }
                }).create();

        // Only outside touches are blocked; the back key still cancels and reaches onCancel.
        d.setCanceledOnTouchOutside(false);

        return d;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back-press cancel gets the same timestamp update as Later, so both count as a decline.
        app.updateUpdateDialogShownTimestamp();
    }
}
