/*
 * Dialog that asks whether to resume an episode at its bookmark. The constructor injects
 * mediaManager and drawableManager, so setEpisode can use them right away to fill the image, the
 * title and a question that ends with the bookmark time. Yes and no both start playback through
 * the activity's play and close the dialog. The episode is saved in the instance state, and
 * onRestoreInstanceState passes it back through setEpisode.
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
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.MediaController;

import javax.inject.Inject;

public class ResumeDialog extends Dialog implements android.view.View.OnClickListener {
    private ZenveriaActivity context;
    private ImageView image;
    private TextView title;
    private TextView question;
    private Episode playingEpisode;

    @Inject
    transient BaseMediaManager mediaManager;

    @Inject
    transient DrawableManager drawableManager;

    private final String questionTemplate;

    public ResumeDialog(ZenveriaActivity context) {
        super(context);
        // Injection happens before any view setup, so both managers are ready for the first
        // setEpisode call.
        Zenveria.getComponent().inject(this);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resume_dialog);
        findViewById(R.id.button_yes).setOnClickListener(this);
        findViewById(R.id.button_no).setOnClickListener(this);
        image = (ImageView) findViewById(R.id.image);
        title = (TextView) findViewById(R.id.title);
        question = (TextView) findViewById(R.id.question);
        questionTemplate = context.getString(R.string.resume_question);
    }

    @Override
    public void onClick(View v) {
        // Yes passes false and no passes true as play's second argument; any other view id is
        // ignored and leaves the dialog open.
        switch (v.getId()) {
            case R.id.button_yes:
                context.play(playingEpisode, false, false);
                dismiss();
                break;
            case R.id.button_no:
                context.play(playingEpisode, true, false);
                dismiss();
                break;
        }
    }

    public void setEpisode(Episode episode) {
        playingEpisode = episode;

        int size = (int) context.getResources().getDimension(R.dimen.IconSize);
        if (episode.getImageUrl() == null ||
                !drawableManager.fetchDrawableOnThread(episode.getImageUrl(), size, image, true)) {
            image.setImageDrawable(DrawableManager.getDefautThumb());
        }
        title.setText(episode.getTitle());

        int bookmark = (int) mediaManager.getEpisodeMediaEntry(episode).getBookmark();
        // The question reads as the template, " (", the formatted bookmark time, and ")?".
        String question = questionTemplate + " (" + MediaController.stringForTime(bookmark) + ")?";
        this.question.setText(question);
    }

    private static final String EXTRA_EPISODE = "EPISODE";

    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // Stored under "EPISODE"; restoring calls setEpisode again, which reloads the image and
        // recomputes the question.
        bundle.putParcelable(EXTRA_EPISODE, playingEpisode);
        return bundle;
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Episode episode = savedInstanceState.getParcelable(EXTRA_EPISODE);
        setEpisode(episode);
    }

}
