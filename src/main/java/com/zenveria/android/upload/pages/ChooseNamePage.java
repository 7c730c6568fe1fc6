/*
 * Wizard step that builds a new ChooseNameFragment whenever the wizard asks for one and titles the
 * action bar with the upload-item string.
 */
package com.zenveria.android.upload.pages;

import androidx.appcompat.app.ActionBar;

import com.zenveria.android.R;
import com.zenveria.android.upload.fragments.ChooseNameFragment;

import me.panavtec.wizard.WizardPage;

public class ChooseNamePage extends WizardPage<ChooseNameFragment> {

    @Override
    public ChooseNameFragment createFragment() {
        return new ChooseNameFragment();
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.upload_item_title);
    }
}
