/*
 * Stand-in for me.panavtec.wizard.Wizard of the panavtec Wizard library (not served by Maven Central).
 * Shows the pages' fragments one at a time in the container, in order. Each step forward is a fragment
 * back stack entry, so Back (or navigatePrevious) goes to the page before; the current page follows the
 * back stack, also after the activity is recreated.
 */
package me.panavtec.wizard;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class Wizard {

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final ActionBarResolver actionBarResolver;
    private final WizardPageListener listener;
    private final WizardPage<?>[] pages;
    private int currentIndex;

    Wizard(final FragmentManager fragmentManager, final int containerId, final ActionBarResolver actionBarResolver,
           final WizardPageListener listener, final WizardPage<?>[] pages) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.actionBarResolver = actionBarResolver;
        this.listener = listener;
        this.pages = pages;
        // After the activity is recreated the restored back stack says which page shows.
        this.currentIndex = Math.min(fragmentManager.getBackStackEntryCount(), pages.length - 1);
        if (fragmentManager.findFragmentById(containerId) != null) {
            onPageShown(); // the page restored with the activity gets its action bar again
        }
        fragmentManager.addOnBackStackChangedListener(() -> {
            final int index = Math.min(fragmentManager.getBackStackEntryCount(), pages.length - 1);
            if (index != currentIndex) {
                currentIndex = index;
                onPageShown();
            }
        });
    }

    /** Shows the first page. */
    public void init() {
        currentIndex = 0;
        fragmentManager.beginTransaction()
                .replace(containerId, pages[0].createFragment())
                .commit();
        onPageShown();
    }

    /**
     * Shows the next page (nothing on the last one).
     *
     * @throws IllegalStateException if the activity has saved its state
     */
    public void navigateNext() {
        if (currentIndex >= pages.length - 1) {
            return;
        }
        final int next = currentIndex + 1;
        fragmentManager.beginTransaction()
                .replace(containerId, pages[next].createFragment())
                .addToBackStack(String.valueOf(next))
                .commit();
        currentIndex = next;
        onPageShown();
    }

    /** Goes back to the page before (nothing on the first one). */
    public void navigatePrevious() {
        if (currentIndex > 0) {
            fragmentManager.popBackStackImmediate();
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** The fragment of the page now shown (null before it is attached). */
    public Fragment getCurrent() {
        return fragmentManager.findFragmentById(containerId);
    }

    private void onPageShown() {
        final WizardPage<?> page = pages[currentIndex];
        final ActionBar actionBar = actionBarResolver != null ? actionBarResolver.getSupportActionBar() : null;
        if (actionBar != null) {
            page.setupActionBar(actionBar);
        }
        if (listener != null) {
            listener.onPageChanged(currentIndex, page);
        }
    }
}
