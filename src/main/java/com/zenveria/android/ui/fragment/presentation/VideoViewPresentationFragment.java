package com.zenveria.android.ui.fragment.presentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.commonsware.cwac.preso.PresentationFragment;
import com.zenveria.android.R;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.ui.watermark.WatermarkController;

/**
 * Hosts a video view handed over from another screen and overlays a watermark on it. The video
 * view and the watermark data can both arrive before or after the view is created.
 */
public class VideoViewPresentationFragment extends PresentationFragment {

    private RelativeLayout videoParent;
    private View videoView;
	private WatermarkController watermarkController;
	private Episode episode;
	private User user;

	public VideoViewPresentationFragment() {
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View presentationLayout = inflater.inflate(R.layout.video_presentation_container, container, false);

        videoParent = (RelativeLayout) presentationLayout.findViewById(R.id.video_parent);

        // The video view set through setVideoView before creation is attached here. Index 0 places
        // it beneath the parent's other children so they draw over it.
        if (videoView != null) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            );
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

            videoParent.addView(videoView, 0, rlp);
        }

		// Watermark data stored before the view existed is applied here; later changes go through
		// setWatermarkProperties.
		watermarkController = new WatermarkController((FrameLayout) presentationLayout.findViewById(R.id.watermarkContainer));
		
		if (episode != null) {
			watermarkController.setupWatermark(episode, user);
		}
		
        return presentationLayout;
    }
    
    /**
     * the video view is only allowed to be on the presentation or the main
     * screen, hence when this tells the fragment to tear the view it should
     * remove it from the view parent.
     */
    public View tearVideoView() {
        // Must only be called after onCreateView, since videoParent is assigned there.
        videoParent.removeView(videoView);
        return videoView;
    }
    
    /**
     * Sets the view that is added to the video parent when the view is created.
     */
    public void setVideoView(View view) {
        videoView = view;
    }

	public void setWatermarkProperties(Episode episode, User user) {
		this.episode = episode;
		this.user = user;
		
		// The controller exists only after onCreateView; until then the values are kept and
		// applied when the view is created.
		if (watermarkController != null) {
			watermarkController.setupWatermark(episode, user);
		}
	}
	
}
