/*
 * Shows a cancelable horizontal progress dialog while one media item downloads, and can open the
 * item when it finishes. newInstance packs the item id, the open flag and an optional invocation
 * context into the arguments, and onCreate reads them back and shows the dialog in its initial
 * state. After onActivityCreated registers the fragment on the app's event bus, each
 * DownloadingEvent for the monitored item drives updateProgressDialog. A finished download shows
 * the sign-in dialog, keeps waiting while offline, opens the item, or toasts a failure. finish()
 * unregisters, dismisses the dialog and removes the fragment; a flag makes repeat calls from
 * cancel, completion and onDestroyView harmless.
 */
package com.zenveria.android.downloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.InvocationContext;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.ui.activity.ZenveriaActivity;
import com.zenveria.android.ui.dialog.ContextAuthDialog;
import com.zenveria.android.ui.fragment.ZenveriaFragment;
import com.zenveria.android.utils.Utils;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class WaitDownloadingFragment extends ZenveriaFragment {

    private static final Logger L = Logger.getLogger(WaitDownloadingFragment.class);

    private static final String ARG_MONITOR_ITEM_ID = "monitorItemId";
    private static final String ARG_OPEN_WHEN_DONE = "openWhenDone";
    private static final String ARG_INVOCATION_CONTEXT = "invocationContext";


    /**
     * Implemented by the hosting activity to learn that the user cancelled the dialog; onAttach
     * picks it up.
     */
    public interface Listener {

        void onDialogCancel(WaitDownloadingFragment sender);
    }


    private Listener listener;

    /**
     * Only events whose entry has this item id update the dialog.
     */
    private ItemId monitorItemId;
    private boolean openWhenDone;
    private InvocationContext invocationContext;
    private ProgressDialog progressDialog;
    /**
     * Set once by finish(); later calls return early, so unregistering and removal happen at most
     * once.
     */
    private boolean finished;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();

    @Inject
    transient BaseMediaManager mediaManager;


    public WaitDownloadingFragment() {
        super(false);
        // Injection runs in the constructor, so app and mediaManager are set before any lifecycle
        // callback uses them.
        Zenveria.getComponent().inject(this);
    }

    public static WaitDownloadingFragment newInstance(ItemId monitorItemId, boolean openWhenDone, InvocationContext invocationContext) {
        WaitDownloadingFragment fragment = new WaitDownloadingFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MONITOR_ITEM_ID, monitorItemId);
        args.putBoolean(ARG_OPEN_WHEN_DONE, openWhenDone);
        // The context is optional and is stored only when non-null, which is why onCreate checks
        // containsKey before reading it.
        if (invocationContext != null) {
            args.putParcelable(ARG_INVOCATION_CONTEXT, invocationContext);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        monitorItemId = args.getParcelable(ARG_MONITOR_ITEM_ID);
        openWhenDone = args.getBoolean(ARG_OPEN_WHEN_DONE);
        if (args.containsKey(ARG_INVOCATION_CONTEXT)) {
            invocationContext = args.getParcelable(ARG_INVOCATION_CONTEXT);
        }

        // Shows the dialog before any event arrives; with no entry, the active branch shows the
        // waiting message at 0%.
        updateProgressDialog(null, DownloadingEvent.Status.CONNECTING);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement Listener, listener stays null and cancelling only
        // finishes the fragment.
        if (activity instanceof Listener) {
            listener = (Listener) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens here and is undone only in finish().
        app.registerEventListener(this);
    }

    @Subscribe
    public void onDownloadingEvent(DownloadingEvent event) {
        // Events can still arrive after the fragment is detached; without an activity, neither
        // getString nor the dialog can work.
        if (getActivity() == null) {
            return;
        }

        MediaEntry mediaEntry = event.getMediaEntry();
        if (Utils.equal(mediaEntry.getItemId(), monitorItemId)) {
            updateProgressDialog(mediaEntry, event.getStatus());
        }
    }

    /**
     * Active statuses show or refresh the dialog. Done statuses branch on the entry's status and
     * on the offline state. A null mediaEntry is handled only in the active branch.
     */
    private void updateProgressDialog(final MediaEntry mediaEntry, final DownloadingEvent.Status status) {

        if (status.isActive()) {

            ProgressDialog pd = getProgressDialog();

            if (mediaEntry == null) {
                pd.setMessage(getString(R.string.waiting));
                pd.setProgress(0);
            } else {
                // While active but offline, the message changes to waiting for connection, but the
                // progress bar still reflects the bytes already received.
                if (app.isOffline()) {
                    pd.setMessage(getString(R.string.waiting_for_connection));
                } else {
                    pd.setMessage(getString(R.string.downloading));
                }

                updateProgress(pd, mediaEntry);
            }

            pd.show();
        } else if (status.isDone()) {

            // The sign-in dialog is posted to the handler, so it runs on a later loop pass rather
            // than inside this event callback. The fragment is not finished here, so it stays
            // registered and its dialog stays up.
            if (mediaEntry.isStatusEqual(MediaEntry.DownloadStatus.UNAUTHENTICATED)) {
                final ContextId contextId = ContextId.of(mediaEntry);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ContextAuthDialog.show(contextId, getFragmentManager());
                    }
                });
            } else if (app.isOffline()) {
                ProgressDialog pd = getProgressDialog();
                pd.setMessage(getString(R.string.waiting_for_connection));
                updateProgress(pd, mediaEntry);
                pd.show();
            } else {
                if (mediaEntry.isStatusEqual(MediaEntry.DownloadStatus.SUCCEEDED)) {
                    // The item is opened only on success with openWhenDone set. The cast throws
                    // ClassCastException if the host activity is not a ZenveriaActivity.
                    if (openWhenDone) {
                        mediaManager.openMediaItem((ZenveriaActivity) getActivity(), mediaEntry.getItemId(), invocationContext);
                    }
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached only after success or failure; the sign-in and offline branches above
                // leave the fragment running.
                finish();
            }
        }
    }

    /**
     * Computes a whole percentage; for example, 2,500 of 10,000 bytes gives 100 * 2500 / 10000 =
     * 25. A length of zero or below, which means an unknown size, shows 0.
     */
    private static void updateProgress(ProgressDialog dialog, MediaEntry mediaEntry) {
        int progress;
        long size = mediaEntry.getContentLength();
        if (size > 0) {
            progress = (int) (100 * mediaEntry.getBytesDownloaded() / size);
        } else {
            progress = 0;
        }

        dialog.setProgress(progress);
    }

    /**
     * Creates the dialog lazily against the current activity. It can be cancelled with back but
     * not by touching outside. Cancelling notifies the listener and then finishes.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            FragmentActivity activity = getActivity();
            progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onDialogCancel(WaitDownloadingFragment.this);
                    }
                    finish();
                }
            });
            // A null format hides the numeric "current/max" label, leaving only the percentage.
            progressDialog.setProgressNumberFormat(null);
        }
        return progressDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ties the event subscription and the dialog to the view's lifetime.
        finish();
    }

    private void finish() {
        if (finished) {
            return;
        }

        // Unregisters first so that no later event can reopen the dialog during teardown.
        app.unregisterEventListener(this);
        finished = true;

        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference means getProgressDialog would build a fresh dialog instead of
            // reusing a dismissed one.
            progressDialog = null;
        }

        // Removal can fail, for example with no fragment manager or after the state has been
        // saved; the exception is only logged as a warning.
        try {
            getFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) {
            L.w(e);
        }
    }
}
