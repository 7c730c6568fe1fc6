/*
 * Wizard step shown during the transfer: it creates a new UploadingFragment, which advances the
 * wizard when the upload completes, and sets the uploading title on the action bar.
 */
package com.zenveria.android.upload.pages;

import androidx.appcompat.app.ActionBar;

import com.zenveria.android.R;
import com.zenveria.android.upload.fragments.UploadingFragment;

import me.panavtec.wizard.WizardPage;

public class UploadingPage extends WizardPage<UploadingFragment> {

    @Override
    public UploadingFragment createFragment() {
        return new UploadingFragment();
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.uploading_file);
    }
}
