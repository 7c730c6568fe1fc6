/*
 * Shows a share link with copy and send buttons. The link comes from the fragment's arguments and
 * is read once in onCreate. Both buttons are disabled when it is null or empty. Copy puts it on
 * the clipboard as plain text and shows a toast; send offers it to apps through a chooser.
 */
package com.zenveria.android.ui.fragment.collections;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;

import javax.inject.Inject;

/**
 * Link of an existing collection share, with buttons to copy it to the clipboard and to send it.
 */
public class LinkShareCollectionFragment extends Fragment {

    private static final String ARG_LINK = "arg_link";

    /**
     * Set in onCreate and used to reach the clipboard service.
     */
    @Inject transient IZenveria app;

    private String link;

    /**
     * The link goes into the arguments, so it is still there when the framework recreates the
     * fragment.
     */
    public static LinkShareCollectionFragment newInstance(final String link) {
        final LinkShareCollectionFragment fragment = new LinkShareCollectionFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_LINK, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zenveria.getComponent().inject(this);
        // The link is null when the fragment was created without arguments or without the link
        // key.
        link = getArguments() != null ? getArguments().getString(ARG_LINK) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.link_share_fragment, container, false);
        TextView linkView = rootView.findViewById(R.id.link_share_textview);
        linkView.setText(link);

        View copyButton = rootView.findViewById(R.id.link_share_copy_button);
        View sendButton = rootView.findViewById(R.id.link_share_send_button);
        // Disabling both buttons keeps copyLink() and sendLink() from being reached with no link.
        boolean hasLink = link != null && !link.isEmpty();
        copyButton.setEnabled(hasLink);
        sendButton.setEnabled(hasLink);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLink();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLink();
            }
        });
        return rootView;
    }

    private void copyLink() {
        // When the service lookup returns null, nothing is copied and no toast is shown.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The link serves as both the clip label and its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(link, link));
            // requireContext() throws if the fragment is no longer attached when the copy runs.
            Toast.makeText(requireContext(), R.string.url_copied, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendLink() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        // The chooser lets the user pick the receiving app each time, titled with the share
        // string.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
