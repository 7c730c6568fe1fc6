/*
 * Stand-in for me.panavtec.wizard.ActionBarResolver of the panavtec Wizard library (not served by Maven
 * Central): gives the Wizard the action bar that each page sets up.
 */
package me.panavtec.wizard;

import androidx.appcompat.app.ActionBar;

public interface ActionBarResolver {

    /** The action bar, or null if there is none. */
    ActionBar getSupportActionBar();
}
