/*
 * Wizard step for choosing the destination folder. Each createFragment call returns a new
 * SelectFolderFragment, and setupActionBar puts the select-folder title on the action bar while
 * this step is shown.
 */
package com.zenveria.android.upload.pages;

import androidx.appcompat.app.ActionBar;

import com.zenveria.android.R;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.upload.fragments.SelectFolderFragment;

import me.panavtec.wizard.WizardPage;

public class SelectFolderPage extends WizardPage<SelectFolderFragment> {

    private static final Logger L = Logger.getLogger(SelectFolderPage.class);

    @Override
    public SelectFolderFragment createFragment() {
        return new SelectFolderFragment();
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        actionBar.setTitle(R.string.upload_select_folder);
    }
}
