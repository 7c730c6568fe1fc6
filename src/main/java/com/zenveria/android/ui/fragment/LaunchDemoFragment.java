/*
 * Shows a landing card whose button restarts the app through the splash screen in demo mode. The
 * click reads the demo string resource through the injected app object, puts it in the splash
 * intent and closes the current activity.
 */
package com.zenveria.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.ui.activity.SplashActivity;

import javax.inject.Inject;

/**
 * Landing screen card that starts the app with the demo company code.
 */
public class LaunchDemoFragment extends Fragment {

    /**
     * Set by the component's inject call in the constructor. The click handler is the only place
     * that reads it.
     */
    @Inject
    transient IZenveria app;

    public LaunchDemoFragment() {
        // Injecting in the constructor sets the field before any lifecycle callback runs.
        // Fragments restored by the framework are also created through this no-argument
        // constructor, so they get the field too.
        Zenveria.getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.launch_demo_fragment, container, false);
        view.findViewById(R.id.landing_demo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDemo();
            }
        });
        return view;
    }

    /**
     * Starts the splash screen with the demo value and drops the calling activity.
     */
    private void launchDemo() {
        Activity activity = getActivity();
        // The fragment has no activity once it is detached, and then the click is ignored.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SplashActivity.class);
        // The demo value travels under the "mcodeExtra" key. SplashActivity has to read that same
        // key.
        intent.putExtra("mcodeExtra", app.getString(R.string.demo_app));
        startActivity(intent);
        // Finishing removes the landing activity from the back stack, so Back from the demo does
        // not return to it.
        activity.finish();
    }
}
