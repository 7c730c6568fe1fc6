/*
 * Click handler that plays the next episode. It fetches the episode from the shared player manager
 * on a background thread. Back on the UI thread, it starts playback through the activity.
 */
package com.zenveria.android.ui.listener;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;

import com.zenveria.android.Zenveria;
import com.zenveria.android.media.PlayerManagerService;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.ui.activity.ZenveriaActivity;

public class ZenveriaNextListener implements OnClickListener {
    
    private Context context;

    /**
     * The context is later cast to ZenveriaActivity, so it must be one.
     */
    public ZenveriaNextListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        final PlayerManagerService playerManager = Zenveria.getPlayerManager();
        
        new AsyncTask<Void, Void, Episode>() {
            @Override
            protected Episode doInBackground(Void... params) {
                // Runs off the UI thread, so fetching the episode does not block clicks or
                // drawing.
                return playerManager.getNextEpisode(false);
            }
            @Override
            protected void onPostExecute(Episode nextEpisode) {
                // A null result, meaning no next episode, leaves playback unchanged.
                if (nextEpisode != null) {
                    ((ZenveriaActivity)context).play(nextEpisode);
                }
            }
        }.execute();
    }
}
