/*
 * Shows a downloaded interactive item for a Document passed in the launching Intent, after
 * checking that the user may see its context. createIntent packs the document and options as
 * extras, and onCreate reads them back and configures the inherited interactiveViewerView.
 * onCreate then either finishes or calls open, which looks up the media entry off the main thread
 * and loads it only if it is already downloaded. Otherwise loading waits for a DownloadingEvent
 * for the same itemId, which loads the entry or closes the screen on failure. Lifecycle callbacks
 * register and unregister the activity and view as listeners and forward pause and resume to the
 * page's script.
 */
package com.zenveria.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.event.DownloadingEvent;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.rest.ZenveriaApiService;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.InvocationContext;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.utils.Utils;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class InteractiveViewerActivity extends BaseInteractiveViewerActivity {

    /**
     * Intent extra keys written by createIntent and read back in onCreate; changing one side
     * without the other drops the value.
     */
    private static final String EXTRA_SWIPABLE = "swipable";
    private static final String EXTRA_DOCUMENT = "document";
    private static final String EXTRA_INVOCATION_CONTEXT =
            "invocationContext";
    private static final String EXTRA_QUERY_PARAMS =
            "queryParams";

    private static final Logger L =
            Logger.getLogger(InteractiveViewerActivity.class);

    /**
     * Bundle key that carries the view's canGoBack state across recreation so onCreate can restore
     * it.
     */
    private static final String STATE_ALLOW_BACK = "allowBack";

    protected View viewerFragmentContainer;

    /**
     * Identity of the shown document, built in onCreate and used to ignore DownloadingEvents for
     * other items.
     */
    private ItemId itemId;
    private boolean isSwipable;

    /**
     * Set by InteractiveViewerActivity_MembersInjector.injectContentSourceManager; onCreate needs
     * it for the authorization check, so injection must happen before that point.
     */
    @Inject
    transient BaseContentSourceManager contentSourceManager;

    private long lastBackPressedAt;

    public static Intent createIntent(Context context,
                                      Document document,
                                      boolean isSwipable,
                                      InvocationContext invocationContext,
                                      String queryParams
    ) {
        final Intent intent =
                new Intent(context, InteractiveViewerActivity.class)
                        .putExtra(EXTRA_DOCUMENT, document)
                        .putExtra(EXTRA_SWIPABLE, isSwipable);
        // Optional extras are added only when non-null, so onCreate tests for them with hasExtra
        // before reading.
        if (invocationContext != null) {
            intent.putExtra(EXTRA_INVOCATION_CONTEXT, invocationContext);
        }
        if(queryParams!=null){
            intent.putExtra(EXTRA_QUERY_PARAMS, queryParams);
        }
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs right after super.onCreate so that contentSourceManager and the other
        // injected managers are set before any of them are read below.
        Zenveria.getComponent().inject(this);

        viewerFragmentContainer = findViewById(R.id.interactiveViewerFragment);
        interactiveViewerView =
                interactiveViewerFragment.getInteractiveViewerView();

        // On recreation the saved go-back flag replaces the view's current value before the
        // document is opened again.
        if (savedInstanceState != null) {
            interactiveViewerView.setGoBack(savedInstanceState.
                    getBoolean(STATE_ALLOW_BACK));
        }

        final Intent intent = getIntent();
        final Document document =
                intent.getParcelableExtra(EXTRA_DOCUMENT);
        // Defaults to false when the extra is absent, which makes canSwipe report false.
        isSwipable =
                intent.getBooleanExtra(EXTRA_SWIPABLE, false);
        itemId =
                ItemId.of(document);

        interactiveViewerView.setTitle(document.getTitle());
        if (intent.hasExtra(EXTRA_INVOCATION_CONTEXT)) {
            interactiveViewerView.setInvocationContext(
                    (InvocationContext) intent.getParcelableExtra
                            (EXTRA_INVOCATION_CONTEXT)
            );
        }
        if (intent.hasExtra(EXTRA_QUERY_PARAMS)) {
            interactiveViewerView.setQueryParams(
                    intent.getStringExtra(EXTRA_QUERY_PARAMS)
            );
        }

        // Share-link users skip the authorization check; anyone else needs the document's context
        // to be authorized, or the activity finishes without opening. The code after this branch
        // still runs in both cases.
        if(!ZenveriaApiService.Companion.isShareLinkUser(itemId)
                && !contentSourceManager.isContextAuthorized(ContextId.of(itemId), false)
        ) {
            finish();
        } else {
            open(document);
        }

        setTitle(document.getTitle());
        controller.hideControlBars();
        app.registerEventListener(this);
    }

    private void open(final Document document){
        // The media entry lookup runs on a background thread, and onPostExecute runs on the main
        // thread, where the view can be loaded.
        new AsyncTask<Void, Void, MediaEntry>() {
            @Override
            protected MediaEntry doInBackground(Void... params) {
                MediaEntry mediaEntry =
                        mediaManager.getEpisodeMediaEntry(document, true);
                return mediaEntry;
            }

            @Override
            protected void onPostExecute(MediaEntry mediaEntry) {
                // A null or not yet downloaded entry is only logged here; the load then comes from
                // onDownloadingEvent once a downloaded entry for this item arrives.
                if (mediaEntry != null && mediaEntry.isDownloaded()) {
                    loadInteractive(mediaEntry);
                } else {
                    L.e("Trying to open not downloaded interactive");
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // allow a user to go back to the previous pages only
        if (interactiveViewerView.canGoBack()) {
            // When canGoBack is false this block is skipped, so back never closes the screen; when
            // goPageBack returns false, the default back handling runs instead.
            if(!interactiveViewerView.goPageBack()){
                super.onBackPressed();
            }
        }

        Logger.getLogger().d("Back button is disallowed for interactives");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister calls in onStop, so events stop reaching the activity and its
        // view once it is stopped and reach them again after a restart.
        app.registerEventListener(this);
        app.registerEventListener(interactiveViewerView);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ALLOW_BACK,
                interactiveViewerView.canGoBack());
    }

    @Override
    protected void onStop() {
        // Listeners are removed before releaseMemory, so no bus event reaches the view after its
        // memory is released.
        app.unregisterEventListener(this);
        app.unregisterEventListener(interactiveViewerView);
        interactiveViewerView.releaseMemory();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued message with the msg_run_mflyInit id from the view's handler, so a
        // pending init call does not run after the screen is destroyed.
        interactiveViewerView.getHandler().removeMessages(R.id.msg_run_mflyInit);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (interactiveViewerView.getContextId() == null) return;

        // Special JavaScript functions for interactives
        if (interactiveViewerView.getLoadingFinished()) {
            interactiveViewerView.runFunction("mflyPause()");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (interactiveViewerView.getContextId() == null) return;

        // Special JavaScript functions for interactives
        if (interactiveViewerView.getLoadingFinished()) {
            interactiveViewerView.runFunction("mflyResume()");
        }
        else {
            // If the page has not finished loading, the resume call is recorded as pending on the
            // view rather than dropped; onPause has no such fallback.
            interactiveViewerView.setPendingMflyResume(true);
        }
    }

    @Override
    @Subscribe
    public void onDownloadingEvent(final DownloadingEvent event) {
        super.onDownloadingEvent(event);

        // A finishing activity ignores further events, so it neither loads again nor calls finish
        // again.
        if (isFinishing()) return;

        final MediaEntry mediaEntry =
                event.getMediaEntry();

        // Events for other items are ignored, so a download of a different document never loads
        // into this view.
        if (Utils.notEqual(mediaEntry.getItemId(), itemId)) return;

        // A downloaded entry is loaded and a FAILED one closes the screen; any other status leaves
        // the activity waiting for a later event.
        if (mediaEntry.isDownloaded()) {
            loadInteractive(mediaEntry);
        } else if (mediaEntry.isStatusEqual(MediaEntry.DownloadStatus.FAILED)){
            finish();
        }
    }

    private void loadInteractive(final MediaEntry mediaEntry) {
        // The channel sync manager is paused before every load, whether it was started from open
        // or from a download event.
        channelsManager.getChannelSyncManager().pause();
        interactiveViewerView.load(mediaEntry);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.interactive_viewer, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        // The done item is made visible each time the menu is prepared, whatever the menu resource
        // sets for it.
        final MenuItem doneMenuItem = menu.findItem(R.id.action_done);
        doneMenuItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Done is handed to the controller and consumed; every other item goes to the base class.
        if(id == R.id.action_done){
            controller.done();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override //OnRequestPermissionsResultCallback
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults
    ) {
        // location permission request
        if (requestCode == 100) {
            // An empty grantResults array, as for a cancelled request, counts as denied; only the
            // first result is checked.
            boolean success =
                    grantResults.length > 0 &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED;
            interactiveViewerView.resolveLocationRequests(success);
        }

        // The base class always receives the result as well, including for request code 100.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reports the swipable flag read from the intent in onCreate, which stays false until then.
     */
    public boolean canSwipe(){
        return isSwipable;
    }
}
