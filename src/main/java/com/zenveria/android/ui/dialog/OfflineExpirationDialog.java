/*
 * Shows a one-button alert about offline content expiry, with the message picked by an
 * ExpirationType passed through the fragment arguments. newInstance stores the type in the
 * argument bundle, and onCreateDialog reads it back to choose the message string. For the two
 * expired cases, onCreateDialog also starts work: it stops requested downloads, or it clears the
 * database and preferences on a background task. If the hosting context implements
 * ExpirationListener, onAttach captures it, and it is told when OK is pressed (with the type read
 * again from the arguments) or when the dialog is cancelled.
 */
package com.zenveria.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.pieces.MediaEntry;

import javax.inject.Inject;

public class OfflineExpirationDialog extends DialogFragment {

    @Inject
    transient IZenveria app;

    @Inject
    transient IDatabaseManager databaseManager;

    /**
     * Built once per instance so the builder gets a single listener object; every button click is
     * forwarded to onDialogClick.
     */
    protected final DialogInterface.OnClickListener clickListenerAdapter = this::onDialogClick;
    /**
     * Bundle key holding the ExpirationType; both onCreateDialog and onDialogClick read the type
     * from it.
     */
    protected static final String ARG_MESSAGE = "zenveria:message";
    private ExpirationListener listener;

    public OfflineExpirationDialog() {
        // Injection runs in the constructor, so app and databaseManager are filled before any
        // lifecycle callback, including when the framework re-creates the fragment through this
        // no-argument constructor.
        Zenveria.getComponent().inject(this);
    }

    public static OfflineExpirationDialog newInstance(ExpirationType expirationType){
        OfflineExpirationDialog instance = new OfflineExpirationDialog();
        Bundle args = new Bundle();
        // The enum is stored as a Serializable, so it comes back with the arguments whenever the
        // fragment is re-created.
        args.putSerializable(ARG_MESSAGE, expirationType);
        instance.setArguments(args);
        return instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        FragmentActivity activity = getActivity();
        // Missing arguments and a missing entry both give a null type, which goes to the else
        // branch below.
        ExpirationType type = arguments != null ? (ExpirationType) arguments.getSerializable(ARG_MESSAGE) : null;
        int message;
        if(type != null){
            switch (type){
                case DAY_BEFORE_EXPIRATION: {
                    message = R.string.day_before_offline_expiration;
                    break;
                }
                case LAST_DAY_EXPIRATION:{
                    message = R.string.last_day_offline_expiration;
                    break;
                }
                case EXPIRED:{
                    message = R.string.offlineExpired;
                    // Guarded because the download service instance can be null; stopAllDownloads
                    // is given the REQUESTING status.
                    if(Zenveria.getDownloadServiceInstance() != null) {
                        Zenveria.getDownloadServiceInstance().stopAllDownloads(MediaEntry.DownloadStatus.REQUESTING);
                    }
                    break;
                }
                case WIPE_EXPIRED: {
                    message = R.string.offlineWipeExpired;
                    // The cleanup is handed to executeAsync, so the dialog is built and returned
                    // without waiting for it; each injected dependency is null-checked inside the
                    // task.
                    Zenveria.executeAsync(() -> {
                        if (databaseManager != null) {
                            databaseManager.cleanup();
                        }
                        if (app != null) {
                            app.cleanupPreferences();
                        }
                    });
                    break;
                }
                default: message = 0;
            }
        }else {
            message = 0;
        }
        // Uses the Holo light platform theme; the resource id chosen above is turned into text by
        // getString.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,android.app.AlertDialog.THEME_HOLO_LIGHT);
        return builder.setMessage(getString(message))
                .setPositiveButton(android.R.string.ok, clickListenerAdapter)
                .create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a context implementing ExpirationListener is kept; otherwise listener stays null
        // and accept and cancel events are not reported.
        if(context instanceof ExpirationListener){
            this.listener = (ExpirationListener) context;
        }
    }

    public void onDialogClick(DialogInterface dialog, int which) {
        Bundle arguments = getArguments();
        // The type is read from the arguments, not from a field, so the listener receives the same
        // value that was given to newInstance.
        if(listener != null && arguments != null) {
            listener.onExpireDialogAccept(this, (ExpirationType) arguments.getSerializable(ARG_MESSAGE));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener != null) {
            listener.onExpireDialogCancel(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each constant selects its own message in onCreateDialog; only EXPIRED and WIPE_EXPIRED also
     * trigger actions there.
     */
    public enum ExpirationType {
        DAY_BEFORE_EXPIRATION,
        LAST_DAY_EXPIRATION,
        EXPIRED,
        WIPE_EXPIRED
    }

    /**
     * {@link OfflineExpirationDialog.ExpirationListener} must be implemented by the listener in order to be notified on
     * dialog cancellation and acceptance.
     */
    public interface ExpirationListener{

        /**
         * Called when the dialog is accepted
         * @param dialog the showing dialog
         * @param type the type of the dialog
         */
        void onExpireDialogAccept(OfflineExpirationDialog dialog, ExpirationType type);

        /**
         * Called if the dialog has been cancelled
         * @param dialog the showing dialog
         */
        void onExpireDialogCancel(OfflineExpirationDialog dialog);

    }

}
