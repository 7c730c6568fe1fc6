/*
 * Wizard page shown while a file uploads. On view creation it gets its UploadManager injected,
 * shows the target channel path and file name, and registers itself as the manager's progress
 * listener. Progress callbacks drive a determinate bar, and onCompleted moves the wizard to its
 * next page. If that navigation throws IllegalStateException, a flag is set and onResume retries
 * the navigation once the fragment is resumed.
 */
package com.zenveria.android.upload.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.upload.UploadManager;
import com.zenveria.android.upload.UploadProgressListener;
import com.zenveria.android.upload.activity.WizardActivity;
import com.zenveria.android.utils.ChannelPath;

import java.io.InterruptedIOException;

import javax.inject.Inject;

public class UploadingFragment extends Fragment implements UploadProgressListener {

    private static final Logger L = Logger.getLogger(UploadingFragment.class);

    @Inject
    transient UploadManager uploadManager;

    private ProgressBar progressBar;

    private boolean completedInBackground = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection happens here because uploadManager is read a few lines below, before the view
        // is returned.
        Zenveria.getComponent().inject(this);
        View view = inflater.inflate(R.layout.uploading_fragment, container, false);

        TextView folderValue = (TextView) view.findViewById(R.id.folder_value_text);
        ChannelPath channelPath = new ChannelPath(uploadManager.getChannel());
        folderValue.setText(channelPath.getChannelPath());

        TextView titleText = (TextView) view.findViewById(R.id.file_name_text);
        titleText.setText(uploadManager.getFileName());

        progressBar = (ProgressBar) view.findViewById(R.id.uploading_progress_bar);
        progressBar.setIndeterminate(false);
        // The drawn bar is stretched 8 times wide and 3.75 times tall around its pivot; the view's
        // layout bounds are unchanged.
        progressBar.setScaleX(8f);
        progressBar.setScaleY(3.75f);

        uploadManager.setProgressListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (completedInBackground)
            onCompleted();
    }

    @Override
    public void onProgress(int chunkNum, long total) throws InterruptedIOException {
        // total is narrowed to int and chunkNum becomes the position, so for example 3 of 10 fills
        // the bar to 30 percent.
        progressBar.setMax((int)total);
        progressBar.setProgress(chunkNum);
    }

    @Override
    public void onCompleted() {
        try {
            ((WizardActivity) getActivity()).getWizard().navigateNext();
            completedInBackground = false;
        } catch (IllegalStateException e) {
            completedInBackground = true;
            L.w(e);
        }
    }
}
