/*
 * Takes the database manager from the app's dependency component and checks two things. First,
 * each DatabaseTables constant outside an excluded set has a table in sqlite_master. Second, rows
 * written inside transactions are kept only when the transaction was marked successful before it
 * ended.
 */
package com.zenveria.android.database.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.DatabaseTables;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's database opens through the net.sqlcipher classes with the tables of DatabaseTables, and answers
 * its queries: what a committed transaction wrote is read back, what a rolled-back one wrote is not.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void databaseOpensWithItsTablesAndAnswersQueries() throws Exception {
        IDatabaseManager databaseManager = component("provideDatabaseManagerProvider");
        SQLiteDatabase database = databaseManager.getDatabase();
        Set<String> tables = new HashSet<>();
        // The bound "table" type leaves out indexes, views and triggers.
        try (Cursor cursor = database.rawQuery("select name from sqlite_master where type = ?", new String[]{"table"})) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        // all but those the upgrades drop (recent searches, sync log, MMPM files) and those no code uses
        Set<DatabaseTables> notKept = EnumSet.of(DatabaseTables.TABLE_NONE, DatabaseTables.TABLE_RECENT_SEARCHES,
                DatabaseTables.TABLE_SYNC_LOG, DatabaseTables.TABLE_MMPM_FILES, DatabaseTables.TABLE_ACTIVE_USERS,
                DatabaseTables.TABLE_DOC_LOADING);
        // complementOf needs an EnumSet, so the Set-typed variable is copied back into one. The
        // result is every constant that is not listed.
        for (DatabaseTables table : EnumSet.complementOf(EnumSet.copyOf(notKept))) {
            // The check uses the stored table name, not the enum constant's name.
            assertTrue(table + " in " + tables, tables.contains(table.getTableName()));
        }

        databaseManager.beginTransaction();
        databaseManager.addLoggedOut("bob", "standin-source");
        // Marking success before endTransaction commits the "bob" row.
        databaseManager.setTransactionSuccessful();
        databaseManager.endTransaction();
        databaseManager.beginTransaction();
        databaseManager.addLoggedOut("alice", "standin-source");
        // No success mark was set, so ending this transaction rolls back the "alice" row.
        databaseManager.endTransaction();

        List<String> loggedOut = new ArrayList<>();
        try (android.database.Cursor cursor = databaseManager.getLoggedOutCursor()) {
            while (cursor.moveToNext()) {
                loggedOut.add(cursor.getString(cursor.getColumnIndexOrThrow("user")));
            }
        }
        // The list must be exactly ["bob"], so any other row in the table would also fail this
        // check.
        assertEquals(List.of("bob"), loggedOut);
    }

    @SuppressWarnings("unchecked")
    private static <T> T component(String provider) throws Exception {
        Object component = Zenveria.getComponent();
        Field field = component.getClass().getDeclaredField(provider);
        field.setAccessible(true);
        return ((javax.inject.Provider<T>) field.get(component)).get();
    }
}
