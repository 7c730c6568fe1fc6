/*
 * Base activity that creates a CompatiblePresentationHelper in onCreate, with itself as listener,
 * and forwards onResume and onPause to it. Each resume also stops screensaverService.
 */
package com.zenveria.android.ui.activity;

import android.os.Bundle;

import com.commonsware.cwac.preso.PresentationHelper;
import com.zenveria.android.presentation.CompatiblePresentationHelper;

public abstract class PresentationZenveriaActivity extends NoteZenveriaActivity implements PresentationHelper.Listener {

    protected CompatiblePresentationHelper presentationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate; onResume and onPause assume onCreate has already set it.
        presentationHelper = new CompatiblePresentationHelper(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presentationHelper.onResume();
        stopService(screensaverService);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presentationHelper.onPause();
    }

}
