/*
 * Shows one bitmap in a zoomable PhotoView and forwards its gestures to the host activity. The
 * bitmap is set as a field by newBitmapViewerFragment and survives configuration changes because
 * the instance is retained. The attacher is made with the view in onCreateView and cleaned up in
 * onDestroyView; listeners are attached in onActivityCreated for whichever of the three gesture
 * interfaces the activity implements.
 */
package com.zenveria.android.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenveria.android.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class BitmapViewerFragment extends Fragment {

    private Bitmap bitmap;
    private PhotoView photoView;
    private PhotoViewAttacher attacher;

    public BitmapViewerFragment() {}

    public static BitmapViewerFragment newBitmapViewerFragment(Bitmap bitmap) {
        BitmapViewerFragment viewerFragment = new BitmapViewerFragment();
        viewerFragment.setBitmap(bitmap);

        return viewerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);

        // The layout's root must itself be a PhotoView, since it is cast and returned directly.
        photoView = (PhotoView) inflater.inflate(R.layout.bitmap_viewer_fragment, container, false);
        attacher = new PhotoViewAttacher(photoView);

        photoView.setImageBitmap(bitmap);
        return photoView;
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity hostActivity = getActivity();

        if (hostActivity instanceof PhotoViewAttacher.OnMatrixChangedListener) {
            // Each interface is checked on its own, so an activity implementing any subset gets
            // just those callbacks.
            attacher.setOnMatrixChangeListener((PhotoViewAttacher.OnMatrixChangedListener) hostActivity);
        }

        if (hostActivity instanceof PhotoViewAttacher.OnSwipeListener) {
            attacher.setOnSwipeDetector((PhotoViewAttacher.OnSwipeListener) hostActivity);
        }

        if (hostActivity instanceof PhotoViewAttacher.OnViewTapListener) {
            attacher.setOnViewTapListener((PhotoViewAttacher.OnViewTapListener) hostActivity);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the attacher made in onCreateView; a new one is created whenever the view is
        // rebuilt.
        attacher.cleanup();
        super.onDestroyView();
    }
}
