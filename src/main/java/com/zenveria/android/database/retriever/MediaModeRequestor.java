/*
 * Stores media modes in a table keyed by content source, episode slug and user, and queries them
 * as cursors. Every method is synchronized on the requestor instance, so calls through one
 * instance run one at a time. The returned cursors belong to the caller, who must close them. One
 * query ranks candidates by width and bitrate and returns only the best match.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.request.DatabaseData;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.media.MediaMode;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MediaModeRequestor extends BaseDatabaseRequestor {

    public synchronized Cursor getMediaModes(ItemId itemId) {
        return database.query(
                DatabaseTables.TABLE_MEDIAMODES.getTableName(),
                null,
                "contentsource=? and episodeslug=? and user=?",
                DatabaseData.toArray(itemId.getContentSourceSlug(), itemId.getItemSlug(), itemId.getUserId()),
                null, null, null);
    }

    /**
     * Uses the same scope as getMediaModes, limited to rows whose containerType is FLV or RTMP.
     */
    public synchronized Cursor getMediaModesForBroadcast(ItemId itemId) {
        return database.query(
                DatabaseTables.TABLE_MEDIAMODES.getTableName(),
                null,
                "contentsource=? and episodeslug=? and user=? and (containerType='FLV' OR containerType='RTMP')",
                new String[]{itemId.getContentSourceSlug(), itemId.getItemSlug(), itemId.getUserId()},
                null, null, null);
    }

    public synchronized Cursor getMediaModes(String csSlug, String episodeSlug, String user, int maxWidth, int bitrate, ContainerType containerType) {
        // With bitrate Integer.MAX_VALUE the highest bitrate wins. Otherwise a row below the
        // target costs its shortfall and a row above costs eight times its excess. For a target of
        // 1000, a 900 row costs 100, a 1050 row costs 400 and an exact 1000 row costs 0.
        String diffBitrate;
        if (bitrate == Integer.MAX_VALUE) {
            diffBitrate = "bitrate DESC";
        } else {
            diffBitrate = "" +
                    //we give 8x preference to lower bitrate
                    "CASE WHEN (" + bitrate + "-bitrate) > 0 " +
                    "THEN (" + bitrate + "-bitrate) " +
                    "ELSE -8*(" + bitrate + "-bitrate) " +
                    "END ASC "
            ;
        }

        // Width closeness sorts first and the bitrate cost only breaks ties. For maxWidth 1280, a
        // 1280-wide row beats a 1920-wide one whatever their bitrates. The limit of 1 returns at
        // most one row, or an empty cursor when nothing matches. containerType is written into the
        // SQL text through its string form.
        return database.query(
                DatabaseTables.TABLE_MEDIAMODES.getTableName(),
                null,
                "contentsource=? and episodeslug=? and user=? and containerType='" + containerType + "'",
                DatabaseData.toArray(csSlug, episodeSlug, user),
                null, null, " ABS(" + maxWidth + "-width) ASC, " + diffBitrate, "1");
    }

    public synchronized void createMediaMode(MediaMode mediaMode) {
        // A null mode is ignored and nothing is written.
        if (mediaMode == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("contentsource", mediaMode.csSlug);
        values.put("user", mediaMode.user);
        values.put("episodeslug", mediaMode.episodeSlug);
        values.put("bitrate", Long.valueOf(mediaMode.getBitrate()));
        values.put("framerate", mediaMode.framerate);

        values.put("url", mediaMode.url);
        values.put("streamingServer", mediaMode.getStreamingServer());
        values.put("streamingResource", mediaMode.getStreamingResource());

        values.put("contentType", mediaMode.contentType);
        values.put("containerType", mediaMode.getContainerType().getStringId());
        values.put("audioCodec", mediaMode.audioCodec);
        values.put("videoCodec", mediaMode.videoCodec);
        values.put("width", mediaMode.width);
        values.put("height", mediaMode.height);

        values.put("licenseUrl", mediaMode.getDrmLicenseServerUrl());
        values.put("licenseToken", mediaMode.getMpdLicenseToken());

        MediaMode.Playlist playlist = mediaMode.getPlaylist();
        // Without a playlist, the bandwidth and playlistUrl columns are left out of the insert, so
        // they take the column defaults.
        if (playlist != null) {
            values.put("bandwidth", Long.valueOf(playlist.getBandwidth()));
            values.put("playlistUrl", playlist.getUrl());
        }

        // A conflicting row is replaced as a whole, so columns left out here do not keep values
        // from the older row.
        database.insertWithOnConflict(DatabaseTables.TABLE_MEDIAMODES.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteMediaModes(String csSlug, String eSlug, String user) {
        database.delete(DatabaseTables.TABLE_MEDIAMODES.getTableName(), "contentsource=? and episodeslug=? and user=?", DatabaseData.toArray(csSlug, eSlug, user));
    }

    public synchronized void deleteAllMediaModes() {
        // A null where clause deletes the rows of every user and content source.
        database.delete(DatabaseTables.TABLE_MEDIAMODES.getTableName(), null, null);
    }

}
