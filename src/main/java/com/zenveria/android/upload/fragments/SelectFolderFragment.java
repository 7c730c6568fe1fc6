/*
 * First wizard page: keeps a nested back stack of SelectFolderChildFragment levels in its child
 * container and tracks the selected channel. On first creation it pushes the root level, which
 * sets the selection to the root. Tapping a subfolder enables Next, records that subfolder and
 * pushes a child level for it. Next stores the selection in the UploadManager and advances the
 * wizard, while Cancel clears the manager's URIs and finishes the activity. The selection survives
 * recreation through saved state; the activity's back handling pops the child levels.
 */
package com.zenveria.android.upload.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.upload.UploadManager;
import com.zenveria.android.upload.activity.WizardActivity;

import javax.inject.Inject;

public class SelectFolderFragment extends Fragment {

    private static final String ARG_SELECTED_CHANNEL = "arg_selected_channel";

    @Inject transient UploadManager uploadManager;
    /**
     * Public because SelectFolderChildFragment's static factories read it from the parent to build
     * channel ids.
     */
    @Inject public transient ISettingsManager settingsManager;

    @Inject IZenveria app;

    private TextView nextButton;
    private TextView cancelButton;

    private ItemId selectedChannel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zenveria.getComponent().inject(this);

        // The root level is pushed only on first creation. After recreation the child fragment
        // manager restores its own stack, so only the selection is read back.
        if (savedInstanceState == null) {
            createRootFragment();
        } else {
            selectedChannel = savedInstanceState.getParcelable(ARG_SELECTED_CHANNEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.upload_select_folder_fragment, container, false);

        nextButton = (TextView) v.findViewById(R.id.wizard_step1_button_next);
        cancelButton = (TextView) v.findViewById(R.id.wizard_step1_button_cancel);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.isOffline()) {
                    Toast.makeText(getActivity(), R.string.status_offline, Toast.LENGTH_SHORT).show();
                } else if (nextButton.isEnabled()) {
                    uploadManager.setChannel(selectedChannel);
                    getWizardActivity()
                            .getWizard()
                            .navigateNext();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the manager's URIs before the activity finishes.
                uploadManager.setUris(null);
                getActivity().finish();
            }
        });

        return v;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // Saves the selection under the key that onCreate restores it from.
        outState.putParcelable(ARG_SELECTED_CHANNEL, selectedChannel);
        super.onSaveInstanceState(outState);
    }

    private WizardActivity getWizardActivity() {
        return ((WizardActivity)getActivity());
    }

    public void onChannelSelected(ItemId channelId) {
        // Any tap re-enables Next, even if an earlier level disabled it. The new child level may
        // disable it again if its channel disallows uploads.
        nextButton.setEnabled(true);
        selectedChannel = channelId;
        createFragmentForChannel(channelId.getItemSlug());
    }

    private void createFragmentForChannel(String slug) {
        SelectFolderChildFragment channelFragment =
                SelectFolderChildFragment.createInstanceForChannel(slug, this);
        makeChannelFragmentTransaction(channelFragment);
    }

    private void createRootFragment() {
        makeChannelFragmentTransaction(SelectFolderChildFragment.createRootInstance(this));
    }

    /**
     * Each level goes on the child back stack, so popping returns to the parent folder. For
     * example, root, then A, then B gives three entries, and back from B pops to A because the
     * count of 3 is above 1. executePendingTransactions applies the replacement before this method
     * returns.
     */
    private void makeChannelFragmentTransaction(Fragment channelFragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction()
                .addToBackStack(channelFragment.getClass().getName())
                .replace(R.id.upload_select_child_folder_container, channelFragment)
                .commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Used when the root level is created; it sets the selection without enabling Next or pushing
     * a fragment.
     */
    public void setSelectedChannel(ItemId channelId) {
        selectedChannel = channelId;
    }

    /**
     * Called by a child level whose channel disallows adding files; the next subfolder tap
     * re-enables the button.
     */
    public void noPermissionUpload() {
        nextButton.setEnabled(false);
    }
}
