/*
 * Lets page fragments reach the host activity's Wizard to move forward and back.
 */
package com.zenveria.android.upload.activity;

import me.panavtec.wizard.Wizard;

public interface WizardActivity {
    Wizard getWizard();
}
