/*
 * Shows or hides a notes side drawer depending on whether the active content source supports
 * notes. The check runs off the main thread on every resume. When notes are supported, the drawer
 * is unlocked, a NotesFragment for the subclass's item id is placed in the drawer container, and
 * the note button and drawer toggle are wired up. Otherwise the drawer is locked closed and the
 * button hidden. Back presses go first to the interceptor, then close an open drawer, and only
 * then finish the activity.
 */
package com.zenveria.android.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.R;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.ui.fragment.NotesFragment;
import com.zenveria.android.ui.widget.ZoomSupportDrawerLayout;
import com.zenveria.android.utils.UiUtils;
import com.zenveria.android.utils.WeakAsyncTask;

import javax.inject.Inject;

public abstract class NoteZenveriaActivity extends ZenveriaActivity implements FloatingActionButtonContainerHolder {

    /**
     * Looked up again on each resume and null before the first one, which is why handleOnBack and
     * isDrawerOpen check it for null.
     */
    private ZoomSupportDrawerLayout drawerLayout;
    /**
     * Rebuilt each time notes are enabled and registered as the drawer listener, so it receives
     * every drawer state change.
     */
    private ActionBarDrawerToggle drawerToggle;

    @Inject
    transient BaseContentSourceManager contentSourceManager;
    @Inject
    transient ISettingsManager settingsManager;
    private Toolbar toolbar;

    @Override
    protected void onResume() {
        super.onResume();

        drawerLayout = (ZoomSupportDrawerLayout) findViewById(R.id.drawer_layout);

        // The result is applied only if the activity is still there and not finishing, so a resume
        // just before leaving does not touch views.
        new WeakAsyncTask<Void, Void, Boolean>(this) {
            @Override protected Boolean doInBackground(Void... arg0) {
                return getContentSource().isSupportsNotes();
            }
            @Override protected void onPostExecute(Boolean supportsNotes) {
                Activity activity = this.activity.get();
                if (activity != null && !activity.isFinishing()) {
                    if (supportsNotes) {
                        enableNotesDrawer();
                    }
                    else {
                        disableNotesDrawer();
                    }
                }
            }
        }.execute();
    }

    private void enableNotesDrawer() {
        toolbar = getToolbar();

        //It needs to make custom Fragment transaction because OnResume may be called several which re-add Fragment to the Activity
        NotesFragment notesFragment = (NotesFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_container);
        // A fragment already in the container is reused, and a new one for the current item id is
        // created only when none is there.
        if (notesFragment == null) {
            notesFragment = NotesFragment.newInstance(getItemId());
        }
        // The isAdded check stops a second replace of the same fragment. Allowing state loss lets
        // the commit run even if this callback arrives after the activity saved its state.
        if(!notesFragment.isAdded() && !isFinishing() && !isDestroyed())
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_container, notesFragment).commitAllowingStateLoss();

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_notes, R.string.close_notes) {

            public void onDrawerStateChanged(int newState) {
                // Acting only when the drawer settles means a drag that springs back still reports
                // the final open or closed state, not every movement.
                if (newState == DrawerLayout.STATE_IDLE) {
                    boolean isShown = drawerLayout.isDrawerOpen(GravityCompat.START);

                    if (!isShown) {
                        UiUtils.hideKeyboard(drawerLayout);
                        onNotesDrawerClosed();
                    }
                    else {
                        onNotesDrawerOpened();
                    }
                    // Tells the fragment whether it is now visible, after the open or closed hook
                    // has run.
                    showCreateJob(isShown);
                }
            }

            public void onDrawerOpened(View drawerView) {
                // Slides a toolbar that was moved off its resting position back into place, so it
                // is visible while the drawer is open.
                if (toolbar.getTranslationY() != 0) {
                    toolbar.animate().translationY(0);
                }
                super.onDrawerOpened(drawerView);
            }
        };

        ImageButton imgBtn = (ImageButton)findViewById(R.id.image_button_note);
        imgBtn.setVisibility(View.VISIBLE);

        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the drawer is open, the press goes through handleOnBack, so an interceptor
                // can consume it before the drawer closes.
                if(!drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.openDrawer(GravityCompat.START);
                else
                    handleOnBack();
            }
        });

        // Hides the drawer indicator, so the navigation icon acts as an up button routed to
        // onBackPressed.
        drawerToggle.setDrawerIndicatorEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerLayout.setDrawerListener(drawerToggle);
        // Syncing after the listener is set makes the toggle match the drawer's current open or
        // closed state.
        drawerToggle.syncState();
    }

    private void disableNotesDrawer() {
        // Locked closed, the drawer cannot be swiped open while notes are unsupported.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        findViewById(R.id.image_button_note).setVisibility(View.GONE);
    }

    private ContentSource getContentSource() {
        ContextId contextId = settingsManager.getLastActiveContextId();
        ContentSource contentSource = contentSourceManager.getContentSource(contextId.getContentSourceSlug());

        return contentSource;
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only when neither the interceptor nor the drawer consumed the
        // press, and onFinish runs before finish.
        if (!handleOnBack()) {
            onFinish();
            finish();
        }
    }

    protected void onFinish() {

    }

    @Override
    protected User getActiveUser() {
        ContextId contextId = settingsManager.getLastActiveContextId();
        User user = getContentSource().getUserByName(contextId.getUserId());

        return user;
    }

    protected void onNotesDrawerClosed() {

    }

    protected void onNotesDrawerOpened() {

    }

    public abstract ItemId getItemId();

    protected abstract Toolbar getToolbar();

    /**
     * Returns true when the press was consumed. The interceptor comes first: with the drawer open
     * and the interceptor returning true, the drawer stays open.
     */
    private boolean handleOnBack() {
        if (onBackPressedInterceptor != null && onBackPressedInterceptor.onBackPressed()) {
            return true;
        }

        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    public NotesFragment getNotesFragment() {
        return (NotesFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_container);
    }

    @Override
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }


    /**
     * Does nothing until the fragment has been added to the drawer container.
     */
    private void showCreateJob(boolean shown) {
        NotesFragment notesFragment = getNotesFragment();
        if (notesFragment != null) {
            notesFragment.onShow(shown);
        }
    }
}
