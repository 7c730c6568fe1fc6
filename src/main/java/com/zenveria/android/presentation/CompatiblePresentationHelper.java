/*
 * Wraps a PresentationHelper whose enabled state is chosen once, when the object is built, from
 * the "display_settings" preference, and passes the host's pause and resume calls through to it.
 */
package com.zenveria.android.presentation;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.commonsware.cwac.preso.PresentationHelper;
import com.zenveria.android.R;

public class CompatiblePresentationHelper {

    private final PresentationHelper presentationHelper;
    private final String mirror;
    private final String second;

    public CompatiblePresentationHelper(Context context, PresentationHelper.Listener listener) {
        presentationHelper = new PresentationHelper(context, listener);
        mirror = context.getString(R.string.mirror);
        second = context.getString(R.string.second);
        final String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("display_settings", null);
        // A missing or empty preference, or a value equal to neither string, leaves the helper in
        // its starting state. Only an exact match picks disable (mirror) or enable (second
        // screen).
        if (!TextUtils.isEmpty(value)) {
            if (mirror.equals(value)) {
                presentationHelper.disable();
            } else if (second.equals(value)) {
                presentationHelper.enable();
            }
        }
    }

    /**
     * The host must forward its own pause and resume here, because the wrapped helper is never
     * exposed.
     */
    public void onPause() {
        presentationHelper.onPause();
    }

    public void onResume() {
        presentationHelper.onResume();
    }
}
