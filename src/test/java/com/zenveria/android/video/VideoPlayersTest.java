/*
 * Signs in to the standin server and opens the "Test pattern" video item twice. The first time it
 * plays on PlayerActivity (ExoPlayer). Then the settings switch the player mode to MediaPlayer,
 * and the second time it plays on VideoActivity. Each time the test waits until the player reports
 * playing, then reads the player's private fields by reflection to check that the source is the
 * server's clip.mp4.
 */
package com.zenveria.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.view.TextureView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.video.exoplayer.PlayerActivity;
import com.zenveria.android.video.exoplayer.VideoPlayer;
import com.zenveria.android.video.mediaplayer.VideoActivity;
import com.zenveria.android.video.mediaplayer.VideoView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** From the start: a video item played on the ExoPlayer screen, then on the MediaPlayer one chosen in the settings. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest extends WithStandinServer {

    @Test
    public void videoPlaysOnExoPlayerThenOnMediaPlayerChosenInSettings() throws Exception {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        Activity media = AppDriver.open(channels, "Audio and video");
        // The item's video is served by the standin server under this path, so both players are
        // expected to open exactly this URL.
        String clip = AppDriver.server.getBaseUrl() + "/files/clip.mp4";

        Activity exo = AppDriver.open(media, "Test pattern");
        assertTrue(exo instanceof PlayerActivity);
        // playing polls the private player field, which may still be null while the screen starts
        // up, for up to 20 s.
        assertTrue(AppDriver.waitUntil(() -> playing(exo), 20000));
        assertEquals(Uri.parse(clip), AppDriver.field(PlayerActivity.class, "contentUri").get(exo));
        // Two backs leave the player and then the media list, returning to the channels screen
        // whose drawer is opened next.
        AppDriver.back();
        AppDriver.back();

        ((DrawerLayout) channels.findViewById(R.id.channel_drawer_layout)).openDrawer(GravityCompat.START, false);
        // The drawer is opened without animation, but pending main-thread work still has to run
        // before its Settings entry can be tapped.
        AppDriver.settle();
        AppDriver.tap(channels, channels.getString(R.string.settings));
        PreferenceActivity settings = AppDriver.waitFor(PreferenceActivity.class, 10000);
        AppDriver.tap(settings, settings.getString(R.string.preferences_player_mode));
        // Choosing the MediaPlayer entry under player mode makes the next video open in
        // VideoActivity instead of PlayerActivity.
        AppDriver.tap(settings, settings.getString(R.string.preferences_player_media));
        AppDriver.back();

        // Robolectric's MediaPlayer decodes nothing: it is told how long the clip is, as a decoder would find
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The media list is opened afresh from the channels screen, because the earlier one was
        // closed by the backs above.
        Activity video = AppDriver.open(AppDriver.open(channels, "Audio and video"), "Test pattern");
        assertTrue(video instanceof VideoActivity);
        // Robolectric draws nothing: the video's surface comes when the test hands one over, as the display would
        TextureView view = AppDriver.find(video.getWindow().getDecorView(), TextureView.class);
        // The 320 by 180 size is what the listener is told the surface measures; the
        // SurfaceTexture itself is created with texture name 0.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // VideoActivity exposes its view through a static field, which is read here rather than
        // from the activity instance.
        assertTrue(AppDriver.waitUntil(() -> VideoActivity.videoView.isPlaying(), 20000));
        MediaPlayer mediaPlayer = (MediaPlayer) AppDriver.field(VideoView2.class, "mediaPlayer").get(VideoActivity.videoView);
        // The shadow records the data source the app set, so this compares it with the clip URL in
        // the same DataSource form.
        assertEquals(DataSource.toDataSource(clip), org.robolectric.Shadows.shadowOf(mediaPlayer).getDataSource());
    }

    /** The ExoPlayer screen's player plays. */
    public static boolean playing(Activity player) {
        try {
            VideoPlayer videoPlayer = (VideoPlayer) AppDriver.field(PlayerActivity.class, "player").get(player);
            // Before PlayerActivity has created its player the field is null, and that counts as
            // not playing, so waitUntil keeps polling.
            return videoPlayer != null && videoPlayer.isPlaying();
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field means the test no longer matches PlayerActivity, so
            // it fails at once instead of polling until the timeout.
            throw new IllegalStateException(e);
        }
    }
}
