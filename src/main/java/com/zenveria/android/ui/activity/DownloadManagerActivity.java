/*
 * Runs the download manager screen, with a toolbar, a menu for erasing, pausing or resuming
 * downloads, and a terms-of-use gate. onCreate injects dependencies, reads the last active context
 * and asks the content source manager for that source's device settings. If these carry a
 * terms-of-use URL that is not yet accepted, a TermsOfUseDialog opens, and its answer comes back
 * through onAlertDialogClick or onAlertDialogCancel, where anything but acceptance finishes the
 * activity. An exit broadcast receiver lives from onCreate to onDestroy, and app events are
 * received only between onResume and onPause.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.downloader.DownloadService;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.event.StatusEvent;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.ui.dialog.AlertDialogFragment;
import com.zenveria.android.ui.dialog.EraseConfirmationDialogFragment;
import com.zenveria.android.ui.dialog.EraseItemsDialogFragment;
import com.zenveria.android.ui.dialog.OfflineExpirationDialog;
import com.zenveria.android.ui.dialog.OfflineExpirationDialog.ExpirationType;
import com.zenveria.android.ui.dialog.TermsOfUseDialog;
import com.zenveria.android.utils.AsyncFetcher;
import com.zenveria.android.utils.Result;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class DownloadManagerActivity extends ZenveriaActivity implements
		AlertDialogFragment.Listener, OfflineExpirationDialog.ExpirationListener, EraseConfirmationDialogFragment.Eraser {

	private static final String TAG_TERMS_OF_USE_DIALOG = "termsOfUseDialog";

	/**
	 * Custom menu item IDs: onPrepareOptionsMenu adds them and onOptionsItemSelected matches them,
	 * so both must keep using the same values.
	 */
	private static final int ERASE_ALL_DOWNLOADS_ID = 11;
	private static final int PAUSE_DOWNLOADS_ID = 9001;
	private static final int RESUME_DOWNLOADS_ID = 9002;

	@Inject transient BaseContentSourceManager contentSourceManager;
	@Inject transient ISettingsManager settingsManager;

	/**
	 * Context read in onCreate and later used to record terms acceptance; it stays null when no
	 * context was active.
	 */
	private ContextId contextId;

	/**
	 * Finishes this activity whenever the exit action is broadcast, for as long as the receiver is
	 * registered.
	 */
	protected final BroadcastReceiver onExit = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {

			finish();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before settingsManager and contentSourceManager are read below, or those fields
		// would still be null.
		Zenveria.getComponent().inject(this);

		setContentView(R.layout.media_manager_layout);

		final Toolbar toolbar = findViewById(R.id.downloader_toolbar);
		setSupportActionBar(toolbar);
		toolbar.bringToFront();

		setTitle(R.string.download_manager);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		registerReceiver(onExit, new IntentFilter("com.zenveria.android.intent.Exit"));

		contextId = settingsManager.getLastActiveContextId();
		// With no active context the screen still opens, but no settings are fetched and the terms
		// dialog never appears.
		if (contextId == null) {
		    return;
        }
		contentSourceManager
			.getDeviceSettings(contextId.getContentSourceSlug())
				.setResultListener(new AsyncFetcher.ResultListener<DeviceSettings, DataSource>() {

					@Override
					public void onResult(final Result<DeviceSettings, DataSource> result) {

						// A null result is skipped, so no terms check happens, and onDone does
						// nothing further.
						if (result.isNotNull()) {
							onSettingsLoaded(result.getValue());
						}
					}

					@Override
					public void onDone(final Result<DeviceSettings, DataSource> result) {

						// do nothing
					}
				});
	}


	private void onSettingsLoaded(final DeviceSettings deviceSettings) {

	    final String termsOfUseUrl = deviceSettings.getTermsOfUseUrl();
        // TextUtils.isEmpty treats both null and "" as having no terms to accept.
        if (!TextUtils.isEmpty(termsOfUseUrl)) {

            // Reads the active context again instead of using the field, and acceptance is checked
            // for that context together with this exact URL.
            final ContextId contextId = settingsManager.getLastActiveContextId();

            if (!settingsManager.isTermsOfUseAccepted(contextId, termsOfUseUrl)) {

                TermsOfUseDialog.newInstance(termsOfUseUrl).show(getSupportFragmentManager(), TAG_TERMS_OF_USE_DIALOG);
            }
        }
    }

	@Override
	protected void onDestroy() {

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(onExit);
		super.onDestroy();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Registered here and removed in onPause, so bus events reach this activity only while it
		// is resumed.
		app.registerEventListener(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		app.unregisterEventListener(this);
	}

	@Override
	public void onAlertDialogClick(final AlertDialogFragment dialog,
								   final int which) {

		final String tag = dialog.getTag();

		if (TAG_TERMS_OF_USE_DIALOG.equals(tag)) {

            // The positive button stores the URL as accepted for the current context. Any other
            // button finishes the activity, so the screen cannot be used without accepting.
            if (which == Dialog.BUTTON_POSITIVE) {

                final TermsOfUseDialog termsOfUseDialog = (TermsOfUseDialog)dialog;
                final String termsOfUseUrl = termsOfUseDialog.getTermsOfUseUrl();
                settingsManager.setAcceptedTermsOfUseUrl(contextId, termsOfUseUrl);
            }
            else {
                finish();
            }
        }
	}

	@Override
	public void onAlertDialogCancel(final AlertDialogFragment dialog) {

        final String tag = dialog.getTag();

		// Dismissing the terms dialog without choosing also finishes the activity, while cancels
		// from other dialogs are ignored here.
		if (TAG_TERMS_OF_USE_DIALOG.equals(tag)) {
            finish();
        }
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// The settings item, ID 6, has no case here and goes to the superclass handler.
		switch (item.getItemId()) {

			case ERASE_ALL_DOWNLOADS_ID:
				showEraseConfirmationDialog();
				return true;

			case android.R.id.home:
				finish();
				return true;

			case PAUSE_DOWNLOADS_ID:
				// Acts on DownloadService's static state; onPrepareOptionsMenu uses isPaused to
				// decide which of these two items to offer.
				DownloadService.pause();
				return true;

			case RESUME_DOWNLOADS_ID:
				DownloadService.resume();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onExpireDialogAccept(
		final OfflineExpirationDialog dialog,
		final ExpirationType expireType) {
		// Only EXPIRED and WIPE_EXPIRED close the screen and any other accepted type keeps it
		// open, whereas cancelling the dialog always closes it.
		if (expireType == ExpirationType.EXPIRED
					|| expireType == ExpirationType.WIPE_EXPIRED) {
			finish();
		}
	}

	@Override
	public void onExpireDialogCancel(final OfflineExpirationDialog dialog) {
		finish();
	}

	/**
	 * Shows a non-cancelable dialog for the given erase event.
	 **/
	@Override
	public void onErase(final ClearDownloaderEvent.EraseEvent closeActivityEvent) {
		final EraseItemsDialogFragment fragment =
				EraseItemsDialogFragment.newEraseItemsDialogFragment(closeActivityEvent);
		// The tag "erase_dialog" differs from the "eraseDialog" tag of the confirmation dialog, so
		// the fragment manager tracks the two separately.
		fragment.setCancelable(false);
		fragment.showIfNecessary(getSupportFragmentManager(), "erase_dialog");
	}

	@Override
	public void showEraseConfirmationDialog() {
		final EraseConfirmationDialogFragment fragment =
				new EraseConfirmationDialogFragment();
		fragment.show(getSupportFragmentManager(), "eraseDialog");
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		super.onPrepareOptionsMenu(menu);

		// setShowAsAction(1) is MenuItem.SHOW_AS_ACTION_IF_ROOM, so the erase icon sits in the
		// toolbar when space allows.
		menu.add(0, ERASE_ALL_DOWNLOADS_ID, 0, R.string.menu_erase)
			.setIcon(R.drawable.ic_delete).setShowAsAction(1);

		// Settings entry with ID 6 and order 145, always kept in the overflow menu.
		menu
				.add(0, 6, 145, getString(R.string.settings))
				.setIcon(android.R.drawable.ic_menu_preferences)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		// A pause or resume entry appears only when at least one download exists, and isPaused
		// picks which one, so exactly one of the two is shown.
		if (DownloadService.getDownloadsCount() > 0) {

			if (DownloadService.isPaused()) {
				menu
					.add(0, RESUME_DOWNLOADS_ID, 0,
							R.string.download_notification_resume_downloads)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			} else {
				menu
					.add(0, PAUSE_DOWNLOADS_ID, 0,
							R.string.download_notification_pause_downloads)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}

		return true;
	}

	@Override
	protected User getActiveUser() {

		// Returns null when no context is active or when its content source slug is unknown.
		// Otherwise it asks that source for the user matching the context's user ID.
		final ContextId contextId = settingsManager.getLastActiveContextId();
		if (contextId == null) {
			return null;
		}
		final ContentSource contentSource = contentSourceManager.getContentSource(contextId.getContentSourceSlug());
		if (contentSource == null) {
			return null;
		}

		return contentSource.getUserByName(contextId.getUserId());
	}

	public View getToolbarView() {
		// Same view that onCreate installs as the support action bar.
		return findViewById(R.id.downloader_toolbar);
	}

	@Override
	@Subscribe
	public void onDownloadingEvent(final DownloadingEvent event) {
		super.onDownloadingEvent(event);
	}

	@Override
	@Subscribe
	public void onStatusEvent(final StatusEvent event) {
		super.onStatusEvent(event);
	}
}
