/*
 * Back-fills the contentsource and user columns of episode-media rows, inferring them from type-2
 * CSE rows that share the episode's slug. doUpgrade walks the episode-media table and calls the
 * two static lookups for each row. It writes back only the values it could settle. The injected
 * content source manager supplies the fallback source, and the constructor injects it so it is set
 * before doUpgrade runs.
 */
package com.zenveria.android.database.request;

import android.content.ContentValues;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.logger.Logger;

import javax.inject.Inject;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class Upgrader {

    private static final Logger L = Logger.getLogger(Upgrader.class);

    @Inject
    transient BaseContentSourceManager contentSourceManager;

    public Upgrader() {
        Zenveria.getComponent().inject(this);
    }

    /**
     * Returns the contentsource values of type-2 CSE rows whose slug matches the episode; the
     * cursor is closed before returning.
     */
    static String[] getSourcesForEpisode(SQLiteDatabase database, String episode) {
        Cursor cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), DatabaseData.toArray("contentsource"), "slug=? and type=2", DatabaseData.toArray(episode), null, null, null);
        String[] retVal = DatabaseData.cursorToArray(cursor, "contentsource");
        cursor.close();
        return retVal;
    }

    /**
     * Same lookup narrowed to one content source, returning the user column instead.
     */
    static String[] getUsersForEpisode(SQLiteDatabase database, String contentSource, String episode) {
        Cursor cursor = database.query(DatabaseTables.TABLE_CSE.getTableName(), DatabaseData.toArray("user"), "slug=? AND contentsource=? and type=2", DatabaseData.toArray(episode, contentSource), null, null, null);
        String[] retVal = DatabaseData.cursorToArray(cursor, "user");
        cursor.close();
        return retVal;
    }


    void doUpgrade(SQLiteDatabase database) {
        Cursor cursor = database.query(DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), null, null, null, null, null, null);
        // An empty table skips the loop entirely; the cursor is still closed afterwards.
        if (cursor.moveToFirst()) {
            int idx = cursor.getColumnIndex("slug");
            L.d("EPISODEMEDIA %d to convert", cursor.getCount());

            // One ContentValues is reused for every row and cleared before each fill, so a
            // previous episode's values never leak into the next update.
            ContentValues contentValues = new ContentValues();
            do {
                String episode = cursor.getString(idx);
                String contentSource = contentSourceManager.getDefaultContentSource().slug;
                String user = null;
                String[] sources = getSourcesForEpisode(database, episode);
                // Only an unambiguous match replaces the default: sources {"a"} gives "a", while
                // {"a","b"} keeps the default slug.
                if (sources != null && sources.length == 1) {
                    contentSource = sources[0];
                }
                if (contentSource != null) {
                    String[] users = getUsersForEpisode(database, contentSource, episode);
                    // A null array falls back to "app_context_system". Two or more users leave
                    // user null, so that column stays untouched.
                    if (users == null) {
                        user = "app_context_system";
                    } else if (users.length == 1) {
                        user = users[0];
                    }
                }
                contentValues.clear();
                L.d("EPISODEMEDIA %s guess  [cs=%s,usr=%s]", episode, contentSource, user);
                if (contentSource != null) {
                    contentValues.put("contentsource", contentSource);
                }
                if (user != null) {
                    contentValues.put("user", user);
                }

                // With nothing inferred the row is skipped. Otherwise every episode-media row with
                // this slug is updated, not only the current one.
                if (contentSource != null || user != null) {
                    int updated = database.update(DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), contentValues, "slug=?", DatabaseData.toArray(episode));
                    L.d("EPISODEMEDIA %s updated %d [cs=%s,usr=%s]", episode, updated, contentSource, user);
                }


            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
