package com.zenveria.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenveria.android.R;
import com.zenveria.android.ui.activity.SSOCodeActivity;

/**
 * Landing screen card for users who don't know their company code: opens the screen that e-mails
 * them their codes.
 */
public class RequestCodeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.request_code_fragment, container, false);
        view.findViewById(R.id.landing_request_code_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), SSOCodeActivity.class));
            }
        });
        return view;
    }
}
