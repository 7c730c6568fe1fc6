package com.zenveria.android.pieces.media;

import android.os.Looper;
import android.text.TextUtils;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.downloader.HlsParser;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.utils.Utils;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;

/**
 * One encoding of the media of an episode (a "media" element of the server's content info):
 * its url, container, codecs, size, bitrate, streaming location and DRM licence data.
 * Media modes are stored in the {@code mediamodes} table, one row per mode of an episode.
 */
public class MediaMode {

    private static final Logger L = Logger.getLogger(MediaMode.class);

    @Inject
    transient IDatabaseManager databaseManager;

    @Inject
    transient INetworkManager networkManager;

    public final String csSlug;
    public final String episodeSlug;
    public final String user;

    public String url;
    public String framerate;
    public float framerateFloat;
    public String contentType;
    public String audioCodec;
    public String videoCodec;
    public int width;
    public int height;

    private long bitrate;
    private ContainerType containerType = ContainerType.NULL;
    private String streamingServer;
    private String streamingResource;
    private String drmLicenseServerUrl;
    private String mpdLicenseToken;

    private volatile Playlist playlist;
    private boolean playlistRequested;

    public MediaMode(String csSlug, String episodeSlug, String user) {
        Zenveria.getComponent().inject(this);
        this.csSlug = csSlug;
        this.episodeSlug = episodeSlug;
        this.user = user;
    }

    /**
     * @return a media mode of no episode, to reach the parsing and database helpers
     */
    public static MediaMode emptyInstance() {
        return new MediaMode(null, null, null);
    }

    /**
     * The best variant of an HLS master playlist: its bandwidth (kbps) and url.
     */
    public static class Playlist {
        private final long bandwidth;
        private final String url;

        public Playlist(long bandwidth, String url) {
            this.bandwidth = bandwidth;
            this.url = url;
        }

        public long getBandwidth() {
            return bandwidth;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Playlist[bandwidth=" + bandwidth + ",url=" + url + "]";
        }
    }

    // ---- parsing ----

    /**
     * Reads the attributes of the "media" element the parser stands on (the parser is not moved).
     */
    public MediaMode parseFromParser(XmlPullParser parser, ItemId itemId) {
        final MediaMode mode = new MediaMode(itemId.getContentSourceSlug(), itemId.getItemSlug(), itemId.getUserId());
        mode.url = parser.getAttributeValue(null, "url");
        mode.bitrate = parseLong(parser.getAttributeValue(null, "bitRate"), 0);
        mode.framerate = parser.getAttributeValue(null, "frameRate");
        mode.framerateFloat = parseFloat(mode.framerate);
        mode.width = (int) parseLong(parser.getAttributeValue(null, "width"), 0);
        mode.height = (int) parseLong(parser.getAttributeValue(null, "height"), 0);
        mode.contentType = parser.getAttributeValue(null, "contentType");
        mode.containerType = ContainerType.parse(parser.getAttributeValue(null, "containerType"));
        mode.audioCodec = parser.getAttributeValue(null, "audioCodec");
        mode.videoCodec = parser.getAttributeValue(null, "videoCodec");
        mode.streamingServer = parser.getAttributeValue(null, "streamingServer");
        mode.streamingResource = parser.getAttributeValue(null, "streamingResource");
        mode.drmLicenseServerUrl = parser.getAttributeValue(null, "licenseUrl");
        mode.mpdLicenseToken = parser.getAttributeValue(null, "mpdLicenseToken");
        return mode;
    }

    private static MediaMode parseFromDbCursor(Cursor c) {
        final MediaMode mode = new MediaMode(c.getString(c.getColumnIndex("contentsource")),
                c.getString(c.getColumnIndex("episodeslug")), c.getString(c.getColumnIndex("user")));
        mode.bitrate = c.getLong(c.getColumnIndex("bitrate"));
        mode.framerate = c.getString(c.getColumnIndex("framerate"));
        mode.framerateFloat = parseFloat(mode.framerate);
        mode.url = c.getString(c.getColumnIndex("url"));
        mode.streamingServer = c.getString(c.getColumnIndex("streamingServer"));
        mode.streamingResource = c.getString(c.getColumnIndex("streamingResource"));
        mode.contentType = c.getString(c.getColumnIndex("contentType"));
        mode.containerType = ContainerType.parse(c.getString(c.getColumnIndex("containerType")));
        mode.audioCodec = c.getString(c.getColumnIndex("audioCodec"));
        mode.videoCodec = c.getString(c.getColumnIndex("videoCodec"));
        mode.width = (int) parseLong(c.getString(c.getColumnIndex("width")), 0);
        mode.height = (int) parseLong(c.getString(c.getColumnIndex("height")), 0);
        mode.drmLicenseServerUrl = c.getString(c.getColumnIndex("licenseUrl"));
        mode.mpdLicenseToken = c.getString(c.getColumnIndex("licenseToken"));
        final String playlistUrl = c.getString(c.getColumnIndex("playlistUrl"));
        if (playlistUrl != null) {
            mode.playlist = new Playlist(c.getLong(c.getColumnIndex("bandwidth")), playlistUrl);
            mode.playlistRequested = true;
        }
        return mode;
    }

    private static List<MediaMode> parseListFromDbCursor(Cursor cursor) {
        if (cursor == null) {
            return Collections.emptyList();
        }
        try {
            final List<MediaMode> modes = new ArrayList<MediaMode>(cursor.getCount());
            while (cursor.moveToNext()) {
                modes.add(parseFromDbCursor(cursor));
            }
            return modes;
        } finally {
            cursor.close();
        }
    }

    private static long parseLong(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    private static float parseFloat(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    // ---- database ----

    /**
     * Replaces the stored media modes of every episode in the list with the modes of the list.
     */
    public void saveToDatabase(List<MediaMode> modes) {
        if (modes == null || modes.isEmpty()) {
            return;
        }
        final Set<ItemId> episodes = new LinkedHashSet<ItemId>();
        for (MediaMode mode : modes) {
            episodes.add(ItemId.make(mode.episodeSlug, mode.csSlug, mode.user));
        }
        databaseManager.beginTransaction();
        try {
            for (ItemId episode : episodes) {
                databaseManager.deleteMediaModes(episode.getContentSourceSlug(), episode.getItemSlug(), episode.getUserId());
            }
            for (MediaMode mode : modes) {
                databaseManager.createMediaMode(mode);
            }
            databaseManager.setTransactionSuccessful();
        } finally {
            databaseManager.endTransaction();
        }
    }

    /**
     * @return the stored media modes of the episode
     */
    public List<MediaMode> getMediaModes(Episode episode) {
        return parseListFromDbCursor(databaseManager.getMediaModes(episode.getItemId()));
    }

    /**
     * @return the stored media modes of the episode that are live streams (FLV or RTMP)
     */
    public List<MediaMode> getBroadcastMediaModes(Episode episode) {
        return parseListFromDbCursor(databaseManager.getMediaModesForBroadcast(episode.getItemId()));
    }

    /**
     * @return the stored media mode of the container type whose width is nearest to maxWidth
     * and whose bitrate best fits maxBitrate, or null if the episode has no mode of that type
     */
    public MediaMode getMediaMode(Episode episode, int maxWidth, int maxBitrate, ContainerType containerType) {
        final ItemId itemId = episode.getItemId();
        final List<MediaMode> modes = parseListFromDbCursor(databaseManager.getMediaModes(itemId.getContentSourceSlug(),
                itemId.getItemSlug(), itemId.getUserId(), maxWidth, maxBitrate, containerType));
        return modes.isEmpty() ? null : modes.get(0);
    }

    /**
     * @return the best of the stored media modes of an audio episode
     */
    public MediaMode getBestAudioMediaMode(Episode episode) {
        return getBestAudioMediaMode(getMediaModes(episode));
    }

    /**
     * @return the mode of the highest bitrate among the modes with a url, or null if there is none
     */
    public static MediaMode getBestAudioMediaMode(List<MediaMode> modes) {
        MediaMode best = null;
        for (MediaMode mode : modes) {
            if (!TextUtils.isEmpty(mode.url) && (best == null || mode.getBitrate() > best.getBitrate())) {
                best = mode;
            }
        }
        return best;
    }

    // ---- properties ----

    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * @return for an HLS mode the bandwidth of the best variant of its master playlist (read once from the
     * server unless stored, never on the main thread), otherwise the bitrate
     */
    public long getBestBitrate() {
        final Playlist best = resolvePlaylist();
        if (best != null && best.getBandwidth() > 0) {
            return best.getBandwidth();
        }
        return bitrate;
    }

    public ContainerType getContainerType() {
        return containerType;
    }

    public void setContainerType(ContainerType containerType) {
        this.containerType = containerType == null ? ContainerType.NULL : containerType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getStreamingServer() {
        return streamingServer;
    }

    public String getStreamingResource() {
        return streamingResource;
    }

    public String getDrmLicenseServerUrl() {
        return drmLicenseServerUrl;
    }

    public void setDrmLicenseServerUrl(String drmLicenseServerUrl) {
        this.drmLicenseServerUrl = drmLicenseServerUrl;
    }

    public String getMpdLicenseToken() {
        return mpdLicenseToken;
    }

    public void setMpdLicenseToken(String mpdLicenseToken) {
        this.mpdLicenseToken = mpdLicenseToken;
    }

    /**
     * @return for an HLS mode the best variant of its master playlist, if known (stored or read), otherwise null
     */
    public Playlist getPlaylist() {
        return playlist;
    }

    private synchronized Playlist resolvePlaylist() {
        if (playlist == null && !playlistRequested && containerType == ContainerType.HLS && !TextUtils.isEmpty(url)
                && Looper.myLooper() != Looper.getMainLooper()) {
            playlistRequested = true;
            playlist = fetchBestPlaylist();
        }
        return playlist;
    }

    private Playlist fetchBestPlaylist() {
        Response response = null;
        try {
            response = networkManager.openHttpConnection(url, 1);
            final HlsParser parser = new HlsParser();
            parser.parse(response.body().byteStream());
            final HlsParser.PlaylistBlock best = parser.getBestPlaylist();
            if (best != null) {
                // HLS bandwidths are in bits per second, bitrates of the media modes in kbps
                return new Playlist(best.getBandwidth() / 1000, URI.create(url).resolve(best.getPlaylistUrl()).toString());
            }
        } catch (IOException | RuntimeException e) {
            L.w("Can't read the HLS playlist of " + episodeSlug, e);
        } finally {
            Utils.close(response);
        }
        return null;
    }

    @Override
    public String toString() {
        return "MediaMode[episode=" + episodeSlug + ",container=" + containerType + ",size=" + width + 'x' + height
                + ",bitrate=" + bitrate + ",url=" + url + ",playlist=" + playlist + "]";
    }
}
