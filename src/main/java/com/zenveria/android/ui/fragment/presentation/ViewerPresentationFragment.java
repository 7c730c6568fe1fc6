/*
 * Shows a bitmap on a secondary display with a watermark overlay on top. The image and the
 * watermark data can be set before or after the view exists. Each setter stores its value in a
 * field. If the views already exist, it also applies the value at once. Otherwise onCreateView
 * applies the stored values when it inflates the layout.
 */
package com.zenveria.android.ui.fragment.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.commonsware.cwac.preso.PresentationFragment;
import com.zenveria.android.R;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.ui.watermark.WatermarkController;

public class ViewerPresentationFragment extends PresentationFragment {

	/**
	 * Starts as User.NULL_USER instead of null, and is replaced by setWatermarkProperties.
	 */
	private User user = User.NULL_USER;
	private MediaItem mediaItem;

	/**
	 * Creates the fragment and binds it to the given display through setDisplay before it is
	 * shown.
	 */
	public static ViewerPresentationFragment newViewerPresentationFragment(Context context, Display display) {
		ViewerPresentationFragment newFragment = new ViewerPresentationFragment();
		newFragment.setDisplay(context, display);
		
		return newFragment;
    }

	private ImageView imageView;
	private Bitmap bitmap;
	private WatermarkController watermarkController;

	public ViewerPresentationFragment() {
		// Public default constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_presentation_layout, container, false);

		imageView = (ImageView) view.findViewById(R.id.presentation_image_view);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		
		// A new controller is built on every view creation because it holds views from this
		// inflated layout.
		watermarkController = new WatermarkController((FrameLayout) view.findViewById(R.id.watermarkContainer));
		
		if (mediaItem != null) {
			watermarkController.setupWatermark(mediaItem, user);
		}
		
		return view;
	}
	
	/**
	 * Stores the bitmap so a later onCreateView can show it, and shows it now if the image view
	 * exists.
	 */
	public void setCurrent(Bitmap bitmap) {
		this.bitmap = bitmap;
		
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Caches both values for onCreateView. If the controller already exists, the watermark is set
	 * up immediately.
	 */
	public void setWatermarkProperties(MediaItem mediaItem, User user) {
		this.mediaItem  = mediaItem;
		this.user = user;
		
		if (watermarkController != null) {
			watermarkController.setupWatermark(mediaItem, user);
		}
		
	}

}
