/*
 * Last wizard step: it creates a fresh UploadCompletedFragment, whose done button closes the
 * activity, and sets the action bar title to the upload-complete string.
 */
package com.zenveria.android.upload.pages;

import androidx.appcompat.app.ActionBar;

import com.zenveria.android.R;
import com.zenveria.android.upload.fragments.UploadCompletedFragment;

import me.panavtec.wizard.WizardPage;

public class UploadCompletedPage extends WizardPage<UploadCompletedFragment> {

    @Override
    public UploadCompletedFragment createFragment() {
        return new UploadCompletedFragment();
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.upload_complete);
    }
}
