/*
 * Erases downloaded media entries of one erase type while showing a cancellable progress dialog.
 * Callers build it with newEraseItemsDialogFragment, then call showIfNecessary, which pauses a
 * running download, loads matching entries on a background task and shows the dialog only when at
 * least one entry exists; with no entries it resumes the download it paused. onCreateDialog reads
 * the entries from the arguments and, guarded by isRunning, starts a single background loop that
 * erases them, posts events, advances progress, then dismisses and resumes downloads. maxValue and
 * progress are saved with instance state to restore the bar.
 */
package com.zenveria.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.event.PostActionEvent;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.ui.activity.DownloadManagerActivity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

public class EraseItemsDialogFragment extends DialogFragment {

	private static final Logger L = Logger.getLogger(EraseItemsDialogFragment.class);

	private static final String ERASE_TYPE_EXTRA         = "eraseType";
	private static final String MEDIA_ENTRIES_LIST       = "mediaEntriesList";

	private static final String PROGRESS_EXTRA = "progressExtra";
	private static final String MAX_VALUE_EXTRA = "maxValue";

	@Inject transient IDatabaseManager databaseManager;
	@Inject transient IZenveria app;

	private ClearDownloaderEvent.EraseEvent eraseType;
	private List<MediaEntry> mediaEntriesList;

	/**
	 * True when showIfNecessary paused a running download, so the end of the erase, or an empty
	 * result, knows to resume it.
	 */
	boolean shouldPause;

	private int maxValue;
	private int progress;
	/**
	 * Keeps one erase loop per instance, because onCreateDialog runs again when the retained
	 * fragment recreates its dialog; the cancel button clears it so the loop stops before the next
	 * entry.
	 */
	private AtomicBoolean isRunning = new AtomicBoolean();


	public static EraseItemsDialogFragment newEraseItemsDialogFragment(ClearDownloaderEvent.EraseEvent eraseEvent) {
		EraseItemsDialogFragment eif = new EraseItemsDialogFragment();
		// Injected here, so the fields are set only for instances made through this factory.
		Zenveria.getComponent().inject(eif);

		Bundle extras = new Bundle();
		extras.putSerializable(ERASE_TYPE_EXTRA, eraseEvent);
		eif.setArguments(extras);

		// Retained so the running loop and the fragment's state outlive activity recreation.
		eif.setRetainInstance(true);
		return eif;
	}

	public void showIfNecessary(final FragmentManager fragmentManager, final String tag) {
		// Only a download that is running and not already paused gets paused, so a download paused
		// before the erase stays paused afterwards.
		shouldPause = DownloadService.isServiceRunning() && !DownloadService.isPaused();
		if (shouldPause) {
			DownloadService.pause();
		}
		final ClearDownloaderEvent.EraseEvent removeType = (ClearDownloaderEvent.EraseEvent) getArguments().getSerializable(ERASE_TYPE_EXTRA);
		final List<MediaEntry> entriesToErase = new LinkedList<>();
		// The cursor is read off the UI thread: the list is filled in doInBackground and then read
		// in onPostExecute.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				Cursor mediaEntryCursor = databaseManager.getEpisodeMediaByStatus(removeType);
				try {
					while(mediaEntryCursor.moveToNext()) {
						MediaEntry mediaEntry = MediaEntry.parseFromDbCursor(mediaEntryCursor, null, false, false);
						entriesToErase.add(mediaEntry);
					}
				} finally {
					// Closed in finally so the cursor is released even if parsing an entry throws.
					mediaEntryCursor.close();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				if(entriesToErase.size() != 0) {
					// The list goes into the arguments so that onCreateDialog, which runs during
					// show, can read it.
					getArguments().putSerializable(MEDIA_ENTRIES_LIST, (Serializable) entriesToErase);
					show(fragmentManager, tag);
				} else {
					// to prevent case when download manager pause download, but opens list with no items,
					// than no one will switch download on
					if (shouldPause && DownloadService.isPaused()) {
						DownloadService.resume();
					}
				}
			}
		}.execute();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity dfa = getActivity();
		
		ProgressDialog dialog = new ProgressDialog(dfa, AlertDialog.THEME_HOLO_LIGHT);
		dialog.setMessage(getString(R.string.erasing));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isRunning.set(false);
			}
		});
		dialog.setIndeterminate(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// get erase type and the entries to erase
		eraseType = (ClearDownloaderEvent.EraseEvent) getArguments().getSerializable(ERASE_TYPE_EXTRA);
		mediaEntriesList = (List<MediaEntry>)getArguments().getSerializable(MEDIA_ENTRIES_LIST);

		// Example: 5 entries and no saved state give a bar of 0 of 5; after recreation the saved
		// values, say 3 of 5, replace those.
		int max = mediaEntriesList.size();
		int progress = 0;

		if(savedInstanceState != null) {
			progress = savedInstanceState.getInt(PROGRESS_EXTRA);
			max      = savedInstanceState.getInt(MAX_VALUE_EXTRA);
		}

		dialog.setMax(max);
		dialog.setProgress(progress);

		// Only a call that finds no loop running starts one. A recreated dialog just shows the
		// restored progress while the earlier loop keeps updating it through setProgress.
		if (isRunning.compareAndSet(false, true)) {
			// The loop counts on from the restored progress, so j ends at that value plus the
			// number of entries erased in this run.
			final int currentProgress = progress;

			Zenveria.executeAsync(new Runnable() {
				public void run() {
					int j = currentProgress;
					// One event instance is reused for every erased entry.
					PostActionEvent postActionEvent = new PostActionEvent(PostActionEvent.Action.ERASED, new Pair<>("response", "user"));

					for (MediaEntry mediaEntry : mediaEntriesList) {
						// Checked before each entry, so a cancel takes effect only after the
						// current entry finishes.
						if (!isRunning.get()) {
							break;
						}
						mediaEntry.removeFromDownloaderAndErase();
						app.postEvent(postActionEvent);
						
						L.d("Erase, removing entry - %d", j);
						// Called from the background thread; it records the value for
						// onSaveInstanceState as well as updating the dialog.
						setProgress(++j);
					}

					// Dismissal and the ClearDownloaderEvent happen only when the fragment is
					// attached to a DownloadManagerActivity; otherwise the dialog stays open after
					// the loop.
					final Activity dla = getActivity();
					if (dla instanceof DownloadManagerActivity) {
						dla.runOnUiThread(new Runnable() {
							public void run() {
								// dismissAllowingStateLoss allows the dismiss even after the
								// activity has saved its state.
								dismissAllowingStateLoss();

								app.postEvent(new ClearDownloaderEvent(eraseType));
							}
						});
					}
					// Cleared when the loop ends, including after a cancel, so a later dialog
					// creation can start a new loop.
					isRunning.set(false);

					// to prevent case when download manager pause download, but opens list with no items,
					// than no one will switch download on
					if (shouldPause && DownloadService.isPaused()) {
						DownloadService.resume();
					}
				}
			});
		}

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	/**
	 * Covariant override; it holds because onCreateDialog always returns a ProgressDialog.
	 */
	@Override
	public ProgressDialog getDialog() {
		return (ProgressDialog)super.getDialog();
	}
	
	@Override
	public void onStart() {
        super.onStart();

        // safety check
        Dialog dialog = getDialog();

        if (dialog != null) {
        	Window window = dialog.getWindow();

            WindowManager.LayoutParams params = window.getAttributes();
            // FLAG_DIM_BEHIND stays set but with a zero dim amount, so the screen behind is not
            // darkened.
            params.dimAmount = 0.0f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes((android.view.WindowManager.LayoutParams) params);
        }
    }
	
	/**
	 * Stores the value for onSaveInstanceState and updates the dialog only if one exists.
	 */
	public void setMax(int max) {
		maxValue = max;
		ProgressDialog dialog = getDialog();
		if(dialog != null) {
			dialog.setMax(max);
		}
	}
	
	/**
	 * Stores the value even when no dialog exists, so it still reaches the saved state.
	 */
	public void setProgress(int value) {
		progress = value;
		ProgressDialog dialog = getDialog();
		if(dialog != null) {
			dialog.setProgress(value);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(MAX_VALUE_EXTRA, maxValue);
		outState.putInt(PROGRESS_EXTRA, progress);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}

		super.onDestroyView();
	}

}
