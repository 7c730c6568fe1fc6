/*
 * Shows an InteractiveViewerView through a CWAC-Presentation MirroringFragment.
 * onCreateMirroredContent inflates the container layout and keeps the view found under the webView
 * id.
 */
package com.zenveria.android.ui.fragment.interactive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.preso.MirroringFragment;
import com.zenveria.android.R;

public class InteractiveViewerFragment extends MirroringFragment {
    InteractiveViewerView interactiveViewerView;

    @Override
    protected View onCreateMirroredContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.interactive_viewer_view_container, container, false);
        interactiveViewerView = (InteractiveViewerView) rootView.findViewById(R.id.webView);
        return rootView;
    }

    public InteractiveViewerView getInteractiveViewerView() {
        // Null until onCreateMirroredContent has run.
        return interactiveViewerView;
    }

}
