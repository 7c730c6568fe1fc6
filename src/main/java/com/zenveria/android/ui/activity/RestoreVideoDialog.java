/*
 * Dialog that offers to play an episode from its bookmark, play it from the beginning, or not play
 * it. setEpisode fills the image, the title and the resume button text, which includes the
 * formatted bookmark time, and stores the episode that onClick hands to the activity's play. The
 * constructor does not inject mediaManager or drawableManager; setEpisode uses both, so they must
 * be set first, for example through RestoreVideoDialog_MembersInjector. The episode is saved to
 * the instance state and restored through setEpisode, so the views are rebuilt from it.
 */
package com.zenveria.android.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenveria.android.R;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.MediaController;

import javax.inject.Inject;

class RestoreVideoDialog extends Dialog implements android.view.View.OnClickListener {

    private final String questionTemplate;
    private ZenveriaActivity context;
    private ImageView image;
    private TextView title;
    private Episode playingEpisode;
    private Button resume;

    @Inject
    transient BaseMediaManager mediaManager;

    @Inject
    transient DrawableManager drawableManager;


    public RestoreVideoDialog(ZenveriaActivity context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.restore_video_dialog);

        this.resume = (Button) findViewById(R.id.button_from_bookmark);
        resume.setOnClickListener(this);
        findViewById(R.id.button_from_beginning).setOnClickListener(this);
        findViewById(R.id.button_dont_play).setOnClickListener(this);
        image = (ImageView) findViewById(R.id.image);
        title = (TextView) findViewById(R.id.title);

        // Read once; setEpisode appends a space and the formatted bookmark time to it for the
        // resume button.
        questionTemplate = context.getString(R.string.btn_resume);

        // Applied after setContentView so the window wraps the inflated layout instead of its
        // default size.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // The two play buttons differ only in the second argument to play: true for the beginning,
        // false for the bookmark. Both dismiss the dialog.
        switch (v.getId()) {
            case R.id.button_from_beginning:
                context.play(playingEpisode, true, false);
                dismiss();
                break;
            case R.id.button_from_bookmark:
                context.play(playingEpisode, false, false);
                dismiss();
                break;
            case R.id.button_dont_play:
                dismiss();
                break;
        }
    }

    public void setEpisode(Episode episode) {
        playingEpisode = episode;

        int size = (int) context.getResources().getDimension(R.dimen.IconSize);
        // Falls back to the default thumbnail when the episode has no image URL or the fetch
        // returns false.
        if (episode.getImageUrl() == null ||
                !drawableManager.fetchDrawableOnThread(episode.getImageUrl(), size, image, true)) {
            image.setImageDrawable(DrawableManager.getDefautThumb());
        }
        title.setText(episode.getTitle());

        // The bookmark is narrowed to int before MediaController.stringForTime formats it.
        int bookmark = (int) mediaManager.getEpisodeMediaEntry(episode).getBookmark();
        String question = questionTemplate + " " + MediaController.stringForTime(bookmark);
        resume.setText(question);
    }

    private static final String EXTRA_EPISODE = "EPISODE";

    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // The episode is stored under "EPISODE" so onRestoreInstanceState can rebuild the whole
        // dialog through setEpisode.
        bundle.putParcelable(EXTRA_EPISODE, playingEpisode);
        return bundle;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Episode episode = savedInstanceState.getParcelable(EXTRA_EPISODE);
        setEpisode(episode);
    }

}
