/*
 * Shows one storyboard frame as an image. The factory stores the item id and frame name in the
 * arguments, and onCreate reads them back. onCreateView inflates the image view.
 * onActivityCreated, which runs after both, asks the injected app's storyboard handler for the
 * frame bitmap and shows it.
 */
package com.zenveria.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.model.ItemId;

import javax.inject.Inject;

public class FrameFragment extends Fragment {

    private static final String FRAME_NAME_EXTRA = "frameNameExtra";

    private static final String ITEM_ID_EXTRA = "itemIdExtra";

    @Inject
    transient IZenveria app;

    private ImageView imageView;

    private ItemId itemId;

    private String frameName;

    /**
     * Use this factory: onCreate reads the arguments without a null check, so a fragment with no
     * arguments fails there.
     */
    public static FrameFragment newInstance(ItemId itemId, String frameName) {
        FrameFragment fragment = new FrameFragment();

        Bundle bundle = new Bundle();
        bundle.putString(FRAME_NAME_EXTRA, frameName);
        bundle.putParcelable(ITEM_ID_EXTRA, itemId);
        fragment.setArguments(bundle);

        return fragment;
    }

    public FrameFragment() {
        // Injection in the constructor sets app before onActivityCreated needs it.
        Zenveria.getComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        frameName = getArguments().getString(FRAME_NAME_EXTRA);
        itemId = getArguments().getParcelable(ITEM_ID_EXTRA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_layout, container, false);
        imageView = (ImageView) view.findViewById(R.id.frame_imageview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so imageView is set; the bitmap is fetched synchronously during
        // this callback.
        imageView.setImageBitmap(app.getStoryboardHandler().getFrameBitmap(itemId, frameName));
    }
}
