package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.request.DatabaseData;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.user.User;

import java.util.ArrayList;

import net.sqlcipher.Cursor;

/**
 * Internal class for work with the table of bound users inside database
 * 
 */
class UsersRequestor extends BaseDatabaseRequestor {
    private static final Logger L                     = Logger.getLogger(UsersRequestor.class);
    private static final String WHERE_USER_AND_SOURCE = "user=? AND slug=?";

    /**
     * For internal use in DatabaseManager
     */
    public UsersRequestor() {
        // For internal use in DatabaseManager
    }

    public ArrayList<User> getBoundUsersForContentSource(String contentSourceSlug) {
        Cursor c = database.query(DatabaseTables.TABLE_BOUNDUSERS.getTableName(), null, "slug=?", DatabaseData.toArray(contentSourceSlug), null, null, null);
        try {
            return User.parseUsersFromDbCursor(c);
        } finally {
            c.close();
        }
    }

    public int deleteBoundUser(ContextId id) {
        return database.delete(DatabaseTables.TABLE_BOUNDUSERS.getTableName(), WHERE_USER_AND_SOURCE, DatabaseData.toArray(id.getUserId(),
                id.getContentSourceSlug()));
    }

    public int deleteAllBoundUsersForContentSource(String contentSourceSlug) {
        return database.delete(DatabaseTables.TABLE_BOUNDUSERS.getTableName(), "slug=?", DatabaseData.toArray(contentSourceSlug));
    }

    /**
     * Create bound user.
     * 
     * @param user
     * @return new row ID. The row ID is the newly inserted user or -1 if an error.
     */
    public long createBoundUser(User user) {
        ContentValues initialValues = user.toContentValues();
        L.d("DatabaseManager.createBoundUser: user=%s", user);
        return database.insert(DatabaseTables.TABLE_BOUNDUSERS.getTableName(), null, initialValues);
    }

    /**
     * Update user and return count of updated records.
     */
    public int updateBoundUser(User user) {
        ContentValues initialValues = user.toContentValues();
        L.d("DatabaseManager.updateBoundUser: user=%s", user);
        return database.update(DatabaseTables.TABLE_BOUNDUSERS.getTableName(), initialValues, WHERE_USER_AND_SOURCE, DatabaseData.toArray(
                user.getAccountName(), user.getContentSourceSlug()));
    }

}
