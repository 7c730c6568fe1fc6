/*
 * Runs a four-page upload wizard: choose a destination folder, name the file, watch the upload,
 * then see completion. onCreate injects the shared UploadManager, installs the toolbar as the
 * action bar, and builds the Wizard with the pages in that order, so page indexes 0 to 3 follow
 * the same sequence. The current index is saved under the "WIZARD" key when the activity is
 * recreated. Page fragments reach the wizard through the WizardActivity interface, and the back
 * key is routed by page index.
 */
package com.zenveria.android.upload.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.upload.UploadManager;
import com.zenveria.android.upload.pages.ChooseNamePage;
import com.zenveria.android.upload.pages.SelectFolderPage;
import com.zenveria.android.upload.pages.UploadCompletedPage;
import com.zenveria.android.upload.pages.UploadingPage;

import javax.inject.Inject;

import me.panavtec.wizard.ActionBarResolver;
import me.panavtec.wizard.Wizard;
import me.panavtec.wizard.WizardBuilder;
import me.panavtec.wizard.WizardPage;
import me.panavtec.wizard.WizardPageListener;

public class UploadWizardActivity extends AppCompatActivity
        implements WizardPageListener, WizardActivity {

    @Inject UploadManager uploadManager;

    private Wizard wizard;
    private int containerId = R.id.upload_wizard_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before setContentView, so uploadManager is set before any page fragment
        // can read it.
        Zenveria.getComponent().inject(this);
        setContentView(R.layout.upload_wizard);

        Toolbar toolbar = (Toolbar) findViewById(R.id.upload_wizard_toolbar);
        // Raises the toolbar above its sibling views in the layout so page content does not cover
        // it.
        toolbar.bringToFront();
        setSupportActionBar(toolbar);

        wizard = new WizardBuilder(UploadWizardActivity.this,
                new ActionBarResolver() {
                    @Override  public ActionBar getSupportActionBar() {
                        return UploadWizardActivity.this.getSupportActionBar();
                    }
                },
                new SelectFolderPage(),
                new ChooseNamePage(),
                new UploadingPage(),
                new UploadCompletedPage())
                .containerId(containerId)
                .build();

        // A fresh start shows the first page through init; after recreation, init is skipped and
        // the saved index is passed to onPageChanged instead.
        if (savedInstanceState == null) {
            wizard.init();
        } else {
            onPageChanged(savedInstanceState.getInt("WIZARD"), null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page index so the recreated activity can read it back in onCreate under the
        // same key.
        outState.putInt("WIZARD", wizard.getCurrentIndex());
    }

    @Override public void onPageChanged(int currentPage, WizardPage page) {}

    @Override
    public Wizard getWizard() {
        return wizard;
    }

    @Override
    public void onBackPressed() {
        // Index 0 lets the folder page step back through its own child fragments. Indexes 2 and 3
        // ignore back, so the uploading and completed pages cannot be left this way. Index 1 and
        // any other index fall to the default system handling.
        int currentIndex = wizard.getCurrentIndex();
        switch (currentIndex) {
            case 0: // SelectFolderPage
                popChildFragmentBackStack();
                break;
            case 2: // UploadingPage
            case 3: // UploadCompletedPage
                break;
            default:
                super.onBackPressed();
        }
    }

    private void popChildFragmentBackStack() {
        Fragment currentFragment = wizard.getCurrent();
        FragmentManager fragmentManager = currentFragment.getChildFragmentManager();

        // More than one child entry means a subfolder level is showing, so only that level is
        // popped. With the root alone, the manager's URIs are cleared, the page's own entry is
        // popped and flushed at once, and then default back handling runs.
        if (fragmentManager.getBackStackEntryCount() > 1){
            fragmentManager.popBackStack();
        } else {
            uploadManager.setUris(null);
            currentFragment.getFragmentManager().popBackStackImmediate();
            currentFragment.getFragmentManager().executePendingTransactions();
            super.onBackPressed();
        }
    }
}
