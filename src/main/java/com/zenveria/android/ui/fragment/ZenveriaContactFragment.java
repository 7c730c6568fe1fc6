/*
 * Shows a landing card whose button opens the contact URL from a string resource with an
 * ACTION_VIEW intent.
 */
package com.zenveria.android.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenveria.android.R;
import com.zenveria.android.logger.Logger;

/**
 * Landing screen card with Zenveria's contact: opens the contact page in the browser.
 */
public class ZenveriaContactFragment extends Fragment {

    /**
     * Used only to log a failed browser launch.
     */
    private static final Logger L = Logger.getLogger(ZenveriaContactFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zenveria_contact_fragment, container, false);
        view.findViewById(R.id.landing_contact_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an app that handles ACTION_VIEW for the URL, startActivity throws. The
                // exception is logged as a warning and the click has no other effect.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.zenveria_contact_url))));
                } catch (ActivityNotFoundException e) {
                    L.w(e);
                }
            }
        });
        return view;
    }
}
