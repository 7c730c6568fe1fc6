/*
 * Stand-in for me.panavtec.wizard.WizardBuilder of the panavtec Wizard library (not served by Maven
 * Central): makes a Wizard over the pages, shown in order in a container view of the activity.
 */
package me.panavtec.wizard;

import androidx.fragment.app.FragmentActivity;

public class WizardBuilder {

    private final FragmentActivity activity;
    private final ActionBarResolver actionBarResolver;
    private final WizardPage<?>[] pages;
    private int containerId;

    /**
     * @param activity the activity showing the wizard; told of page changes if it is a WizardPageListener
     */
    public WizardBuilder(final FragmentActivity activity, final ActionBarResolver actionBarResolver,
                         final WizardPage<?>... pages) {
        this.activity = activity;
        this.actionBarResolver = actionBarResolver;
        this.pages = pages.clone();
    }

    /** The id of the view the pages' fragments are put in. */
    public WizardBuilder containerId(final int containerId) {
        this.containerId = containerId;
        return this;
    }

    public Wizard build() {
        if (containerId == 0) {
            throw new IllegalStateException("containerId not set");
        }
        if (pages.length == 0) {
            throw new IllegalStateException("A wizard needs pages");
        }
        final WizardPageListener listener =
                activity instanceof WizardPageListener ? (WizardPageListener) activity : null;
        return new Wizard(activity.getSupportFragmentManager(), containerId, actionBarResolver, listener, pages);
    }
}
