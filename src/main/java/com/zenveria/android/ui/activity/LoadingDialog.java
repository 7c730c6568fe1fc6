/*
 * Shows a dialog while an episode loads, with the episode's title, an optional thumbnail and a
 * cancel button. setEpisode fills these views and wires the button, and it also makes the dialog
 * non-cancellable. Pressing cancel dismisses the dialog, hides the owning activity's media
 * controls and, if a player manager exists, cancels and stops playback. The episode is kept as a
 * parcelable in saved state and fed back through setEpisode on restore.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.ui.DrawableManager;

import javax.inject.Inject;

public class LoadingDialog extends Dialog implements View.OnClickListener {

	private Episode episode;
	private ImageView loadingImage;
	private Button cancelBtn;
	private TextView loadingText;
	private static final String INTENT_KEY_LOADING_EPISODE = "LOADING_EPISODE";
	@Inject
	transient DrawableManager drawableManager;
	
	private ZenveriaActivity context;
	
	public LoadingDialog(ZenveriaActivity context) {

		super(context);

		// Injection must happen here because setEpisode relies on drawableManager being set.
		Zenveria.getComponent().inject(this);
		
		this.context = context;

		setContentView(R.layout.loading_media);

		setTitle(R.string.loading);

		// Touching outside the dialog does not close it; together with the empty onBackPressed,
		// the cancel button is the only way out.
		setCanceledOnTouchOutside(false);

		loadingImage = (ImageView) findViewById(R.id.image);
		cancelBtn = (Button) findViewById(R.id.cancel);
		loadingText = (TextView) findViewById(R.id.loadingtext);
	}

	public void setEpisode(Episode episode) {

		this.episode = episode;

		// A null episode or a missing title both fall back to the generic loading text.
		if ((episode != null) && (episode.getTitle() != null)) {
			loadingText.setText(episode.getTitle());
		} else {
			loadingText.setText(R.string.loading);
		}

		if ((episode != null) && (episode.getImageUrl() != null)) {

			loadingImage.setVisibility(View.VISIBLE);

			// The icon size dimension is converted to pixels and truncated to an int, then used as
			// the requested image width.
			int width = (int) this.context.getResources().getDimension(R.dimen.IconSize);

			// When the fetch reports that the image was not set, the default thumbnail is shown
			// instead so the image view is never left empty.
			boolean isSet = drawableManager.fetchDrawableOnThread(episode.getImageUrl(), width, loadingImage, true);
			if (!isSet) {
				loadingImage.setImageDrawable(DrawableManager.getDefautThumb());
			}
		} else {
			loadingImage.setVisibility(View.GONE);
		}

		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setOnClickListener(this);

		// Set on every call, so any dialog that has been given an episode cannot be dismissed by
		// the back key.
		this.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			dismiss();
			context.hideMediaControls();
			// The player manager is touched only once it exists, so cancelling before playback
			// starts needs no player.
			if(Zenveria.isPlayerManagerInitialized()){
				PlayerManagerService pm = Zenveria.getPlayerManager();
				pm.cancel();
				pm.stop();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// disable user's back button.
	}

	@Override
	public Bundle onSaveInstanceState() {

		final Bundle savedInstanceState = super.onSaveInstanceState();

		// The episode may be null; a restore then shows the loading text with the image hidden.
		savedInstanceState.putParcelable(INTENT_KEY_LOADING_EPISODE,	episode);

		return savedInstanceState;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Routing through setEpisode rebuilds the title, thumbnail and cancel wiring, not just the
		// stored field.
		Episode loadingEpisode = savedInstanceState.getParcelable(INTENT_KEY_LOADING_EPISODE);

		setEpisode(loadingEpisode);
	}
}
