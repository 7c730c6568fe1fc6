/*
 * Builds the loading dialog from three arguments kept in the fragment's Bundle: a title, an image
 * URL and a streaming flag. newStartupDialogFragment packs them, and onCreateDialog reads them
 * back to fill the layout. A cancel, by the button or by back, reaches onCancel, which asks a
 * VideoControllerListener host to finish playback.
 */
package com.zenveria.android.video.exoplayer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.video.VideoControllerListener;

import javax.inject.Inject;

/**
 * Shown while a video is being opened: the episode's title and image, and whether it is streamed. Cancelling it
 * ends the playback of the screen behind it.
 */
public class StartupDialogFragment extends DialogFragment {

    /**
     * Keys of the argument Bundle. Fragment arguments survive recreation of the fragment, so the
     * dialog can be rebuilt from them.
     */
    private static final String ARG_TITLE = "StartupDialogFragment.Title";
    private static final String ARG_IMAGE_URL = "StartupDialogFragment.ImageUrl";
    private static final String ARG_STREAMING = "StartupDialogFragment.Streaming";

    @Inject
    transient DrawableManager drawableManager;

    public StartupDialogFragment() {
        // Injects drawableManager in the constructor, so it is set before onCreateDialog uses it,
        // both for new fragments and for ones the system recreates through this no-argument
        // constructor.
        Zenveria.getComponent().inject(this);
    }

    public static StartupDialogFragment newStartupDialogFragment(final String title, final String imageUrl,
                                                                 final boolean streaming) {
        final StartupDialogFragment fragment = new StartupDialogFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_IMAGE_URL, imageUrl);
        args.putBoolean(ARG_STREAMING, streaming);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        final String title = args.getString(ARG_TITLE);
        final String imageUrl = args.getString(ARG_IMAGE_URL);

        final Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.loading_media);
        dialog.setTitle(R.string.loading);
        // Only the cancel button or back cancels the dialog; a touch outside does not.
        dialog.setCanceledOnTouchOutside(false);

        final TextView loadText = dialog.findViewById(R.id.loadingtext);
        if (title != null) {
            // With the title Pilot, the text is the loading_prefix string followed by " 'Pilot'".
            loadText.setText(getString(R.string.loading_prefix) + " '" + title + "'");
        } else {
            loadText.setText(R.string.loading);
        }

        final ImageView imageView = dialog.findViewById(R.id.image);
        final int size = (int) getResources().getDimension(R.dimen.IconSize);
        // The short-circuit skips the fetch when there is no URL. The default thumbnail is also
        // used when fetchDrawableOnThread returns false.
        if (imageUrl == null || !drawableManager.fetchDrawableOnThread(imageUrl, size, imageView, false)) {
            imageView.setImageDrawable(DrawableManager.getDefautThumb());
        }

        dialog.findViewById(R.id.streaming).setVisibility(args.getBoolean(ARG_STREAMING) ? View.VISIBLE : View.GONE);
        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.cancel());
        return dialog;
    }

    @Override
    public void onCancel(@NonNull final DialogInterface dialog) {
        super.onCancel(dialog);
        // Does nothing when the fragment has no activity or the host is not a
        // VideoControllerListener.
        if (getActivity() instanceof VideoControllerListener) {
            ((VideoControllerListener) getActivity()).finishPlayback();
        }
    }
}
