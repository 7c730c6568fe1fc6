/*
 * Stand-in for me.panavtec.wizard.WizardPageListener of the panavtec Wizard library (not served by Maven
 * Central): told which page the Wizard shows. The activity given to WizardBuilder is told if it is one.
 */
package me.panavtec.wizard;

public interface WizardPageListener {

    void onPageChanged(int currentPage, WizardPage<?> page);
}
