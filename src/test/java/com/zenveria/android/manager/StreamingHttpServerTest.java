package com.zenveria.android.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zenveria.android.AppDriver;
import com.zenveria.android.WithStandinServer;
import com.zenveria.android.R;
import com.zenveria.android.video.exoplayer.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * From the start: videos downloaded from the channel browser are played through the app's streaming server on
 * loopback: a video file kept encrypted is served decrypted (media session), HLS and DASH ones from their kept
 * playlist and manifest (HLS and MPD sessions).
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingHttpServerTest extends WithStandinServer {

    @Test
    public void downloadedVideoIsPlayedDecryptedFromLoopback() throws Exception {
        Activity media = AppDriver.open(AppDriver.signIn("STANDIN", "bob", "bob-pass"), "Audio and video");
        download(media, "Test pattern");

        byte[] clip = Files.readAllBytes(Paths.get("stubs/standin/server/data/clip.mp4"));
        // Null if no file ends with -main.secure, and toPath then throws.
        File stored = find(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "-main.secure");
        // The stored file must not start with the clip's bytes: it is not kept in clear. copyOf
        // pads with zeros if the file is shorter.
        assertFalse(Arrays.equals(clip, Arrays.copyOf(Files.readAllBytes(stored.toPath()), clip.length)));

        Uri played = play(media, "Test pattern");
        assertArrayEquals(clip, read(played.toString()));
    }

    /**
     * Downloaded HLS and DASH videos are played from loopback through the streaming server's HLS and MPD sessions:
     * the playlist and the manifest kept at download lead the player to the downloaded segment and media file.
     */
    @Test
    public void downloadedHlsAndDashVideosArePlayedFromLoopback() throws Exception {
        Activity channels = AppDriver.signIn("STANDIN", "bob", "bob-pass");
        Activity streams = AppDriver.open(AppDriver.open(channels, "Web and interactive"), "Streams");
        download(streams, "HLS stream");
        download(streams, "DASH stream");

        Uri playlist = play(streams, "HLS stream");
        // trim drops the trailing newline, so the last line is #EXT-X-ENDLIST and the segment sits
        // just before it.
        String[] lines = new String(read(playlist.toString()), StandardCharsets.UTF_8).trim().split("\n");
        String segment = lines[lines.length - 2]; // the segment's line, before #EXT-X-ENDLIST
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/server/data/stream.ts")),
                read(URI.create(playlist.toString()).resolve(segment).toString()));
        // Back to the browser before the next video is opened from it.
        AppDriver.back();

        Uri manifest = play(streams, "DASH stream");
        assertTrue(new String(read(manifest.toString()), StandardCharsets.UTF_8)
                .contains("<BaseURL>clip.mp4</BaseURL>"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/standin/server/data/clip.mp4")),
                read(URI.create(manifest.toString()).resolve("clip.mp4").toString()));
    }

    /** Downloads the item from the context menu of its row in the channel browser. */
    private static void download(Activity browser, String title) {
        assertTrue(AppDriver.waitUntil(() -> row(browser, title) != null, 20000));
        View row = row(browser, title);
        ((AbsListView) row.getParent()).showContextMenuForChild(row);
        AppDriver.settle();
        AppDriver.tap(browser, browser.getString(R.string.esa_download));
        // The download runs in the background; done only when the row shows the downloaded icon.
        assertTrue(AppDriver.waitUntil(() -> downloaded(row(browser, title)), 20000));
    }

    /** Opens the video in the player; the URL it plays, on the app's streaming server on loopback. */
    private static Uri play(Activity browser, String title) throws Exception {
        Activity player = AppDriver.open(browser, title);
        assertTrue(player instanceof PlayerActivity);
        // Read by reflection: contentUri is the URI the player was given.
        Uri played = (Uri) AppDriver.field(PlayerActivity.class, "contentUri").get(player);
        assertTrue(played.toString(), java.net.InetAddress.getByName(played.getHost()).isLoopbackAddress()
                && played.getPort() != Uri.parse(AppDriver.server.getBaseUrl()).getPort());
        return played;
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static View row(Activity browser, String title) {
        return AppDriver.rowOf(AppDriver.find(browser.findViewById(R.id.browserContainer), AbsListView.class), title);
    }

    private static boolean downloaded(View row) {
        ImageView state = row == null ? null : row.findViewById(R.id.status_download_state);
        // Downloaded only when the state icon is shown and was built from status_downloaded; any
        // other state icon fails.
        return state != null && state.isShown() && state.getDrawable() != null
                && shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.status_downloaded;
    }

    private static File find(File dir, String suffix) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable directory, taken as empty. Searches
        // depth first and returns the first match.
        for (File file : files == null ? new File[0] : files) {
            File found = file.isDirectory() ? find(file, suffix) : file.getName().endsWith(suffix) ? file : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
