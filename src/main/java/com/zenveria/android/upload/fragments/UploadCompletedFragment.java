/*
 * Final screen of the upload wizard: it inflates the completion layout and wires its done button
 * so that a tap closes the hosting activity.
 */
package com.zenveria.android.upload.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zenveria.android.R;

public class UploadCompletedFragment extends Fragment {
    private Button doneButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_completed_fragment, container, false);

        doneButton = (Button) view.findViewById(R.id.wizard_step4_button_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity ends the whole wizard instead of moving to another page.
                getActivity().finish();
            }
        });

        return view;
    }
}
