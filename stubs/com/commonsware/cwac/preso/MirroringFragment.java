/*
 * Stand-in for com.commonsware.cwac.preso.MirroringFragment of CWAC-Presentation (not served by Maven
 * Central): a fragment whose content, made by onCreateMirroredContent, is held in a frame of its own so
 * that it can be shown as one piece (on the device's screen, or mirrored by the system to another display).
 */
package com.commonsware.cwac.preso;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class MirroringFragment extends Fragment {

    /** Makes the content to show. */
    protected abstract View onCreateMirroredContent(LayoutInflater inflater, ViewGroup container,
                                                    Bundle savedInstanceState);

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final FrameLayout frame = new FrameLayout(inflater.getContext());
        final View content = onCreateMirroredContent(inflater, frame, savedInstanceState);
        if (content != null) {
            frame.addView(content);
        }
        return frame;
    }
}
