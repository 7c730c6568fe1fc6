/*
 * Click handler for the previous button. It looks up the previous episode in the background. Then,
 * on the UI thread, it either plays that episode or restarts the current one, depending on how far
 * playback has advanced.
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

public class ZenveriaPrevListener implements OnClickListener {
    
    private Context context;
    
    public ZenveriaPrevListener(Context context) {
        this.context = context;
    }
    
    public void onClick(View v) {
        final PlayerManagerService playerManager = Zenveria.getPlayerManager();
        
        new AsyncTask<Void, Void, Episode>() {
            @Override
            protected Episode doInBackground(Void... params) {
                return playerManager.getPrevEpisode();
            }
            @Override
            protected void onPostExecute(Episode prevEpisode) {
                // Plays the previous episode only when the player position is at most 10000 and
                // such an episode exists. In every other case, including a null episode, the
                // current item restarts from the beginning.
                if (playerManager.getPlayerPosition() <= 10000 && prevEpisode != null) {
                    if (prevEpisode != null) {
                        ((ZenveriaActivity)context).play(prevEpisode);
                    }
                }
                else {
                    playerManager.seekTo(0);
                }
            }
        }.execute();
    }
}
