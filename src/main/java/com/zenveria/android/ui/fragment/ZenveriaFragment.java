/*
 * Base for fragments that get the app object injected when constructed and, if asked, join the
 * app's event listeners between onResume and onPause.
 */
package com.zenveria.android.ui.fragment;

import androidx.fragment.app.Fragment;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;

import javax.inject.Inject;

public abstract class ZenveriaFragment extends Fragment {
    @Inject
    protected transient IZenveria app;

    /**
     * Set once by the subclass constructor; it decides, for the fragment's whole life, whether the
     * register and unregister pair below runs.
     */
    private final boolean registerEventBus;

    protected ZenveriaFragment(boolean registerEventBus) {
        Zenveria.getComponent().inject(this);
        this.registerEventBus = registerEventBus;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (registerEventBus) {
            app.registerEventListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (registerEventBus) {
            app.unregisterEventListener(this);
        }
    }
}
