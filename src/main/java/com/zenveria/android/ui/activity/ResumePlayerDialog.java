/*
 * Asks whether to resume an episode from its saved bookmark, then starts the player. The
 * constructor injects the two managers, inflates the layout and routes both buttons to onClick.
 * setEpisode fills the image, title and question from the episode and its media entry. onClick
 * sets the player position, either zero or the bookmark, and then prepares the player. Saved state
 * keeps the episode so that a restore can rebuild the view through setEpisode.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.MediaController;
import com.zenveria.android.video.exoplayer.PlayerActivity;

import javax.inject.Inject;

public class ResumePlayerDialog extends Dialog implements View.OnClickListener {
	private final String questionTemplate;
	private TextView title, question;
	private PlayerActivity context;
	private ImageView image;
	@Inject
	transient BaseMediaManager mediaManager;
	@Inject
	transient DrawableManager drawableManager;
	private final static String EXTRA_EPISODE = "EPISODE";
	private Episode playingEpisode;

	public ResumePlayerDialog(PlayerActivity context) {
		super(context);
		// Injection has to run first, because setEpisode relies on mediaManager and
		// drawableManager.
		Zenveria.getComponent().inject(this);

		this.context = context;
		// No title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.resume_dialog);
		this.findViewById(R.id.button_yes).setOnClickListener(this);
		this.findViewById(R.id.button_no).setOnClickListener(this);
		image = (ImageView) this.findViewById(R.id.image);
		title = (TextView) this.findViewById(R.id.title);
		question = (TextView) this.findViewById(R.id.question);
		questionTemplate = context.getString(R.string.resume_question);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.button_no:
			// "No" restarts playback from the beginning.
			context.setPlayerPosition(0L);
			this.dismiss();
			break;
		case R.id.button_yes:
			MediaEntry mediaEntry = context.getMediaEntry();
			// Without a media entry the player position is left as it was.
			if (mediaEntry != null) {
				context.setPlayerPosition(mediaEntry.getBookmark());
			}
			this.dismiss();
			break;
		}
		// This runs after either button, so playback starts only once the user has answered.
		context.preparePlayer();
	}

	public void setEpisode(Episode e) {
		playingEpisode = e;
		// Set the image
		final int size = (int) context.getResources().getDimension(
				R.dimen.IconSize);
		// The default thumbnail is shown when there is no URL or when the fetch returns false.
		if (e.getImageUrl() == null
				|| !drawableManager.fetchDrawableOnThread(e.getImageUrl(),
						size, image, true)) {
			image.setImageDrawable(DrawableManager.getDefautThumb());
		}
		title.setText(e.getTitle());
		// The bookmark is narrowed to int for formatting, and the question becomes the template
		// followed by the formatted time in parentheses and a question mark.
		int entry_bookmark = (int)mediaManager.getEpisodeMediaEntry(e).getBookmark();
		
		String questionTxt = questionTemplate+" ("+MediaController.stringForTime(entry_bookmark)+")?";
		question.setText(questionTxt);
	}
	
	@Override
	public Bundle onSaveInstanceState(){
		Bundle b = super.onSaveInstanceState();
		// The episode is stored as a Parcelable so that onRestoreInstanceState can rebuild the
		// dialog's contents.
		b.putParcelable(EXTRA_EPISODE, playingEpisode);
		return b;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		Episode pe = (Episode) savedInstanceState.getParcelable(EXTRA_EPISODE);
		setEpisode(pe);
	}
	
}
