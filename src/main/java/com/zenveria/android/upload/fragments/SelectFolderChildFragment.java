/*
 * Shows one level of the folder tree in the upload wizard's folder page: the channel's path, a
 * warning when it disallows adding files, and the list of its subchannels. Instances come from the
 * static factories, which build the ChannelId from the last active context and pass it as a
 * parcelable argument. updateData loads the list on a background thread and publishes it on the
 * main thread. Tapping an entry calls back into the parent SelectFolderFragment, which pushes a
 * new child for that subchannel. A progress dialog shows only while the list is still empty.
 */
package com.zenveria.android.upload.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.manager.ChannelsManager;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ChannelsTreeModel;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.upload.activity.WizardActivity;
import com.zenveria.android.utils.ChannelPath;
import com.zenveria.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SelectFolderChildFragment extends Fragment {

    /**
     * Bundle key under which the factories store the ChannelId and onCreate reads it back.
     */
    private static final String CHANNEL_ID_ARG = "channel_id_arg";

    @Inject transient ChannelsManager channelsManager;
    @Inject transient ISettingsManager settingsManager;
    @Inject transient IZenveria app;

    private ChannelId channelId;

    /**
     * subchannels holds display titles and subchannelSlugs the slugs at the same positions. The
     * click handler looks up a slug by the clicked position, so both lists are always replaced
     * together.
     */
    private ArrayList<String> subchannels = new ArrayList<>();
    private ArrayList<String> subchannelSlugs = new ArrayList<>();
    private ProgressDialog progressDialog;
    private ArrayAdapter<String> subchannelsAdapter;

    /**
     * Also records the root as the parent's selected channel, so a selection exists before the
     * user taps any subfolder.
     */
    public static SelectFolderChildFragment createRootInstance(SelectFolderFragment parentFragment) {
        ChannelId channelId = makeChannelId("__root__", parentFragment);
        parentFragment.setSelectedChannel(ItemId.make(channelId.getChannelSlug(), channelId.getContextId()));
        return instance(channelId);
    }

    public static SelectFolderChildFragment createInstanceForChannel(String slug,
                                                                     SelectFolderFragment parentFragment) {
        ChannelId channelId = makeChannelId(slug, parentFragment);
        return instance(channelId);
    }

    /**
     * Throws when no last active context is stored. Otherwise the id combines the given slug with
     * that context's content source slug and user id.
     */
    private static ChannelId makeChannelId(String slug, SelectFolderFragment parentFragment) {
        ContextId lastActiveContextId = parentFragment.settingsManager.getLastActiveContextId();
        if (lastActiveContextId == null) throw new RuntimeException("Last active ContextId is absent");
        return ChannelId.make(slug, lastActiveContextId.getContentSourceSlug(), lastActiveContextId.getUserId());
    }

    private static SelectFolderChildFragment instance(ChannelId channelId) {
        SelectFolderChildFragment f = new SelectFolderChildFragment();
        Bundle b = new Bundle();
        b.putParcelable(CHANNEL_ID_ARG, channelId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zenveria.getComponent().inject(this);
        // Read in onCreate, so channelId is set before onCreateView and the background loading use
        // it.
        channelId = getArguments().getParcelable(CHANNEL_ID_ARG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.upload_select_folder_child_fragment, container, false);

        final TextView channelTextView = (TextView) v.findViewById(R.id.uploading_to_value);
        new AsyncTask<Void, Void, String>(){
            @Override protected String doInBackground(Void... params) {
                return new ChannelPath(ItemId.make(channelId.getChannelSlug(), channelId.getContextId())).getChannelPath();
            }
            // The result can arrive after the activity has gone, so the label is updated only
            // while an activity exists and is not finishing.
            @Override protected void onPostExecute(String result) {
               Activity activity = getActivity();
               if (activity != null && !activity.isFinishing()) channelTextView.setText(result);
            }
        }.execute();

        // Show message on screen that user has no permission for file upload.
        Channel channel = getChannel();
        // A null channel skips the check and keeps the default heading. Otherwise the heading
        // turns red, and the parent is told so it can disable its Next button.
        if (channel != null &&
                !channel.canAddFiles())
        {
            TextView uploadingToView = (TextView) v.findViewById(R.id.uploading_to);
            uploadingToView.setTextColor(getResources().getColor(R.color.red));
            uploadingToView.setText(getResources().getText(R.string.no_permission_upload));
            ((SelectFolderFragment) getParentFragment()).noPermissionUpload();
        }

        // The adapter is backed by the subchannels list itself, so clearing and refilling that
        // list and then calling notifyDataSetChanged refreshes the rows.
        subchannelsAdapter = new ArrayAdapter<>(getContext(), R.layout.upload_subfolder,
                R.id.upload_subchannel, subchannels);
        ListView subchannelsList =
                (ListView) v.findViewById(R.id.upload_wizard_subchannels);
        subchannelsList.setDivider(null);
        // With the divider drawable removed, a height of 14 pixels leaves an empty gap between
        // rows.
        subchannelsList.setDividerHeight(14);
        subchannelsList.setAdapter(subchannelsAdapter);
        subchannelsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Builds the selected ItemId from the slug at the clicked position, paired with this
            // level's context id.
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SelectFolderFragment)getParentFragment())
                        .onChannelSelected(
                                ItemId.make(subchannelSlugs.get(position), channelId.getContextId()));
            }
        });

        // updateData may block on network loading and refuses to run on the main thread, so it is
        // started through the async executor.
        Zenveria.executeAsync(new Runnable() {
            @Override public void run() {
                updateData();
            }
        });

        return v;
    }

    private WizardActivity getWizardActivity() {
        return ((WizardActivity)getActivity());
    }

    private void updateData() {
        Utils.preventRunningOnMainThread();
        showProgress();

        // An empty list means a first load, which goes through getChannelNodeLoaded and may fetch
        // from the network. For example, when "docs" is first shown it is loaded remotely. When
        // the user returns from a subfolder, the retained lists are non-empty, so only the already
        // held tree is read.
        ChannelsTreeModel.ChannelNode channelNode = subchannels.isEmpty() ? getChannelNodeLoaded() : getChannelNode();
        // With no node, the dialog is hidden on the main thread and the current list is left as it
        // is.
        if (channelNode == null) {
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(this::hideProgress);
            return;
        }

        List<ChannelsTreeModel.ChannelNode> subchannelsNodes = channelNode.getSubchannels();
        final ArrayList<String> titles = new ArrayList<>(subchannelsNodes.size());
        final ArrayList<String> slugs = new ArrayList<>(subchannelsNodes.size());
        // Nodes without a Channel element are skipped in both lists together, so three nodes with
        // the middle one lacking an element give two aligned entries.
        for (ChannelsTreeModel.ChannelNode subchannelNode : subchannelsNodes) {
            Channel channel = subchannelNode.getChannelElement();
            if (channel != null) {
                titles.add(channel.getTitle());
                slugs.add(subchannelNode.getChannelSlug());
            }
        }

        Activity activity = getActivity();
        // The shared lists are changed only inside this main-thread runnable, because the adapter
        // reads them on the main thread.
        if(activity != null && !activity.isFinishing()){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    subchannels.clear();
                    subchannels.addAll(titles);
                    subchannelSlugs.clear();
                    subchannelSlugs.addAll(slugs);
                    subchannelsAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void showProgress() {
        // Returns early once the list holds entries, so later reloads show no dialog.
        if (!subchannels.isEmpty()) return;

        Activity activity = getActivity();

        if(activity != null && !activity.isFinishing()){
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    // The dialog is created once per fragment and reused on later loads.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(SelectFolderChildFragment.this.getActivity());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(getResources().getString(R.string.loading));
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        // Neither touches outside nor the back key can cancel the dialog, so only
                        // hideProgress removes it.
                        progressDialog.setCancelable(false);
                    }

                    progressDialog.show();
                }
            });
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps the dialog from staying on screen after this fragment stops
        // being shown.
        hideProgress();
    }

    /**
     * Reads the node from the manager's tree for this channel's context without loading anything.
     */
    private ChannelsTreeModel.ChannelNode getChannelNode() {
        ChannelsTreeModel channelsTreeModel = channelsManager.getChannelsTreeModel(channelId.getContextId());
        return channelsTreeModel.findChannelNode(channelId);
    }

    private ChannelsTreeModel.ChannelNode getChannelNodeLoaded() {
        // Application shouldn't try to load tree on main thread.
        Utils.preventRunningOnMainThread();

        // Load full tree for getting channel and children element
        if (!"__root__".equals(channelId.getChannelSlug()))
            channelsManager.loadChannelsTreeFromNetwork(
                    settingsManager.getLastActiveContextId(), channelId);
        return getChannelNode();
    }

    private Channel getChannel() {
        return getChannelNode().getChannelElement();
    }
}
