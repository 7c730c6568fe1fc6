/*
 * Second wizard page: shows the destination folder path, pre-fills the file name from the shared
 * UploadManager, and on Next stores the edited name, advances the wizard and starts the upload.
 * Back returns to the folder page without storing the edited name. Both buttons cast the activity
 * to WizardActivity, so the host must implement it.
 */
package com.zenveria.android.upload.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.upload.FileNameExtension;
import com.zenveria.android.upload.UploadManager;
import com.zenveria.android.upload.activity.WizardActivity;
import com.zenveria.android.utils.ChannelPath;

import javax.inject.Inject;

public class ChooseNameFragment extends Fragment {

    @Inject transient UploadManager uploadManager;

    @Inject IZenveria app;

    private EditText nameEdit;
    private TextView nextButton;
    private TextView backButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection happens in onCreateView, before uploadManager and app are first read below,
        // and repeats each time the view is recreated.
        Zenveria.getComponent().inject(this);
        View v = inflater.inflate(R.layout.upload_choose_name_fragment, container, false);

        final TextView channelTextView = (TextView) v.findViewById(R.id.upload_destination_folder_value);
        // The channel path is built on a background thread, and onPostExecute then writes it to
        // the label on the main thread.
        new AsyncTask<Void, Void, String>(){
            @Override protected String doInBackground(Void... params) {
                return new ChannelPath(uploadManager.getChannel()).getChannelPath();
            }
            @Override public void onPostExecute(String result) {
                channelTextView.setText(result);
            }
        }.execute();

        nameEdit = (EditText) v.findViewById(R.id.upload_new_name_edit);

        FileNameExtension fne = uploadManager.getFileNameExt();
        // Only fne.name is put in the editor; no other part of fne is offered for editing here.
        nameEdit.setText(fne.name);

        nextButton = (TextView) v.findViewById(R.id.wizard_step2_button_next);
        backButton = (TextView) v.findViewById(R.id.wizard_step2_button_back);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline is checked first, so an offline user with an empty name sees only the
                // offline toast. TextUtils.isEmpty rejects just zero-length text, so a name of
                // spaces passes.
                if (app.isOffline()) {
                    Toast.makeText(getActivity(), R.string.status_offline, Toast.LENGTH_SHORT).show();
                } else if(TextUtils.isEmpty(nameEdit.getText())) {
                    Toast.makeText(getActivity(), R.string.upload_empty_name, Toast.LENGTH_LONG).show();
                } else {
                    // The name is stored before navigating and before upload is called, so the
                    // manager already holds the final name when the upload starts.
                    uploadManager.setFileName(nameEdit.getText().toString());
                    ((WizardActivity) getActivity())
                            .getWizard()
                            .navigateNext();
                    uploadManager.upload();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WizardActivity) getActivity())
                        .getWizard()
                        .navigatePrevious();
            }
        });

        return v;
    }
}
