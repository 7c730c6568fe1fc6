/*
 * Stand-in for me.panavtec.wizard.WizardPage of the panavtec Wizard library (not served by Maven Central):
 * one step of a Wizard, which makes the fragment shown for it and sets up the action bar while it shows.
 */
package me.panavtec.wizard;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

public abstract class WizardPage<T extends Fragment> {

    /** A new fragment for the page, made each time the page is shown. */
    public abstract T createFragment();

    /** Sets up the action bar for the page (title, ...). */
    public abstract void setupActionBar(ActionBar actionBar);
}
