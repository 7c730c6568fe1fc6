/*
 * Stand-in for com.commonsware.cwac.preso.PresentationFragment of CWAC-Presentation (not served by
 * Maven Central): a DialogFragment whose dialog is an android.app.Presentation on the given Display,
 * showing the fragment's view (onCreateView) on that display. With no display it is a plain dialog.
 */
package com.commonsware.cwac.preso;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;

public abstract class PresentationFragment extends DialogFragment {

    private Context context;
    private Display display;

    /** The display to show on, and the context (normally the activity) to make the Presentation with. */
    public void setDisplay(final Context context, final Display display) {
        this.context = context;
        this.display = display;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        if (display == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new Presentation(context != null ? context : getActivity(), display, getTheme());
    }
}
