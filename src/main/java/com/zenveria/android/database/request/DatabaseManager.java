/*
 * Opens the SQLCipher database lazily and under the instance lock, using a random passphrase that
 * is made once and kept in a file written through the SecretManager. A DatabaseRequestor built
 * around this manager serves most calls, which are forwarded unchanged. A few tables are handled
 * here with direct queries: content sources with their binding methods, subscribed channels, MMPM
 * pages and supporting items. Multi-step writes such as the content source sync, the subscription
 * replace, the page save and cleanup run inside one transaction, so a failure part way leaves the
 * tables as they were. A single-thread executor runs submitted work one task at a time, in
 * submission order.
 */
package com.zenveria.android.database.request;

import android.content.ContentValues;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.column.MmpmPageColumn;
import com.zenveria.android.database.column.SubscribedChannelsColumn;
import com.zenveria.android.database.retriever.DatabaseRequestor;
import com.zenveria.android.database.retriever.Entity;
import com.zenveria.android.database.retriever.MediaFileEraseListener;
import com.zenveria.android.database.retriever.SharedInCollectionsRequestor;
import com.zenveria.android.enums.ContainerType;
import com.zenveria.android.enums.NotSynchronizedStatus;
import com.zenveria.android.enums.SendEmailStatus;
import com.zenveria.android.event.ClearDownloaderEvent;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.exception.ItemNotSupportedException;
import com.zenveria.android.features.workspace.Workspace;
import com.zenveria.android.features.workspace.WorkspacePage;
import com.zenveria.android.features.workspace.WorkspacePageRow;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.media.viewer.MmpmPage;
import com.zenveria.android.model.ChannelId;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.SubscribedChannelInfo;
import com.zenveria.android.model.collections.CollectionInfo;
import com.zenveria.android.model.collections.CollectionShare;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.model.collections.NotSynchronizedCollectionItem;
import com.zenveria.android.model.collections.SharedInMediaCollection;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.Document;
import com.zenveria.android.pieces.DocumentFormat;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.pieces.NotSynchronizedInteractiveData;
import com.zenveria.android.pieces.NotSynchronizedNote;
import com.zenveria.android.pieces.Note;
import com.zenveria.android.pieces.SupportingItem;
import com.zenveria.android.pieces.media.Episode;
import com.zenveria.android.pieces.media.MediaMode;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.postaction.Referrer;
import com.zenveria.android.ui.binder.data.ChannelBinderData;
import com.zenveria.android.ui.binder.data.ContentData;
import com.zenveria.android.ui.binder.data.MediaItemBinderData;
import com.zenveria.android.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The local store of the application: the SQLCipher database of {@link DatabaseHelper}, opened with a
 * passphrase kept encrypted by the {@link SecretManager}. Most requests are handed on to the
 * {@link DatabaseRequestor}; content sources and their binding methods, device settings, subscribed
 * channels, MMPM pages, supporting items, transactions and clean-up are done here.
 */
public class DatabaseManager implements IDatabaseManager {

    /**
     * Shared by every instance; used here only by debugSQL.
     */
    private static final Logger L = Logger.getLogger(DatabaseManager.class);

    /** parent slug under which the root channel of a channel content response is stored */
    private static final String ROOT_PARENT_CHANNEL_NAME = "__rootparent__";

    /**
     * The key file sits next to nothing else of the database: it is placed in the app's files
     * directory, and its name is the database name plus ".key".
     */
    private static final String PASSPHRASE_FILE_NAME = DatabaseHelper.DATABASE_NAME + ".key";
    /**
     * This is the number of random bytes, and hex encoding doubles it, so the stored passphrase is
     * 64 characters long.
     */
    private static final int PASSPHRASE_SIZE = 32;

    /**
     * Filled in by the component injection in the constructor; it is needed only to read and write
     * the passphrase file.
     */
    @Inject
    transient SecretManager secretManager;

    /**
     * Gives the application context for loading the libraries and opening the helper, the files
     * directory for the key file, and deleteDatabase.
     */
    @Inject
    transient IZenveria app;

    /**
     * Created in the constructor with this manager passed in, and never replaced afterwards.
     */
    private final DatabaseRequestor databaseRequestor;
    /**
     * A single worker thread, so runnables given to runOnExecutor never overlap and run in the
     * order they were submitted.
     */
    private final ExecutorService executor =
            Executors.newSingleThreadExecutor(Utils.newThreadFactory("[DatabaseManager.executor-{0}]"));

    /**
     * Created on the first getDatabase call. close() keeps it so a later open reuses it, while
     * deleteDatabase() drops it so the next open makes a new one.
     */
    private DatabaseHelper databaseHelper;
    /**
     * The open database handle, set by getDatabase and set back to null by close(). All access to
     * it goes through synchronized methods.
     */
    private SQLiteDatabase database;

    /**
     * Injection must come first: the requestor is built after the injected fields are set.
     */
    public DatabaseManager() {
        Zenveria.getComponent().inject(this);
        databaseRequestor = new DatabaseRequestor(this);
    }

    // ---------------------------------------------------------------- database access

    @Override
    public synchronized SQLiteDatabase getDatabase() {
        // The lazy open happens under the instance lock, so concurrent first callers open the
        // database only once. After close() the next call opens it again.
        if (database == null) {
            // The SQLCipher native libraries must be loaded before the helper can open the
            // encrypted file.
            SQLiteDatabase.loadLibs(app.getApplicationContext());
            if (databaseHelper == null) {
                databaseHelper = new DatabaseHelper(app.getApplicationContext());
            }
            // The passphrase is read or created on every open, not cached. A failure to get it
            // surfaces here as SQLException, and database stays null.
            database = databaseHelper.getWritableDatabase(getPassphrase());
        }
        return database;
    }

    /**
     * The passphrase of the database: random, made once, and kept in a file encrypted with the device key.
     */
    private String getPassphrase() {
        // The key file lives in the app's files directory.
        final File file = new File(app.getFilesDir(), PASSPHRASE_FILE_NAME);
        try {
            // An existing key file wins: its whole content becomes the passphrase, so each later
            // open decrypts the same database.
            if (file.exists()) {
                final InputStream in = secretManager.reliableInputStream(file);
                try {
                    // The initial capacity of 64 bytes matches the hex length written below.
                    final ByteArrayOutputStream bytes = new ByteArrayOutputStream(PASSPHRASE_SIZE * 2);
                    final byte[] buffer = new byte[256];
                    int count;
                    // read() returns -1 at the end of the stream. The loop also stops on 0, which
                    // cannot happen with this non-empty buffer.
                    while ((count = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, count);
                    }
                    // Decoded as ASCII because the file only ever holds the hex digits written
                    // below. The content is returned as read, with no length check.
                    return new String(bytes.toByteArray(), StandardCharsets.US_ASCII);
                } finally {
                    Utils.close(in);
                }
            }
            // No key file yet, so 32 fresh bytes are drawn from SecureRandom.
            final byte[] random = new byte[PASSPHRASE_SIZE];
            new SecureRandom().nextBytes(random);
            final StringBuilder passphrase = new StringBuilder(PASSPHRASE_SIZE * 2);
            for (byte b : random) {
                // Each byte becomes two lowercase hex digits, high nibble first. The & 0xf masks
                // off the sign extension of >>, so the byte -1 gives 15 and 15, that is "ff", and
                // 0x3a gives "3a".
                passphrase.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            // The passphrase is saved before it is returned. If the write fails, the IOException
            // becomes an SQLException, so no database is opened with a passphrase that was never
            // stored.
            final OutputStream out = secretManager.reliableOutputStream(file);
            try {
                out.write(passphrase.toString().getBytes(StandardCharsets.US_ASCII));
            } finally {
                Utils.close(out);
            }
            return passphrase.toString();
        } catch (SecretManager.SecretManagerException | IOException e) {
            // Failures of both the secret manager and plain I/O reach getDatabase callers as a
            // single SQLException type.
            throw new SQLException("Can't get the database passphrase", e);
        }
    }

    @Override
    public void checkPrerequisites() throws SQLException {
        // Opening the database here makes passphrase or open failures show up at this call rather
        // than at the first query.
        getDatabase();
    }

    @Override
    public synchronized void close() {
        // The helper closes the open handle. Setting database to null makes the next getDatabase
        // open it again and read the passphrase again.
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        database = null;
    }

    @Override
    public synchronized void deleteDatabase() {
        // The database is closed before its file is deleted. The key file is left in place, so the
        // next open creates a new database with the same passphrase.
        close();
        app.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        databaseHelper = null;
    }

    @Override
    public synchronized boolean requireSelfUpdate() {
        // Opening first makes sure the helper exists, so its requireUpdate flag can be read
        // without a null check.
        getDatabase();
        return databaseHelper.requireUpdate;
    }

    @Override
    public synchronized void peformSelfUpdate() {
        // The flag is cleared only after doUpgrade returns normally. If the upgrade throws,
        // requireSelfUpdate keeps reporting true.
        new Upgrader().doUpgrade(getDatabase());
        databaseHelper.requireUpdate = false;
    }

    @Override
    public void runOnExecutor(Runnable runnable) {
        // Tasks are queued and run later on the single executor thread, not on the caller's
        // thread.
        executor.execute(runnable);
    }

    @Override
    public void beginTransaction() {
        // These three calls follow the usual SQLite rule. Each begin needs one matching
        // endTransaction, and the work commits only if setTransactionSuccessful was called in
        // between; otherwise it is rolled back.
        getDatabase().beginTransaction();
    }

    @Override
    public void endTransaction() {
        getDatabase().endTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    @Override
    public void debugSQL(String sql, String[] selectionArgs) {
        // Logs the row count and then each row as "column=value" pairs. The cursor is closed in
        // finally even if logging throws.
        final Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);
        try {
            final String[] columns = cursor.getColumnNames();
            L.d("debugSQL: %s -> %d rows", sql, cursor.getCount());
            final StringBuilder row = new StringBuilder();
            while (cursor.moveToNext()) {
                // One builder is reused for every row and emptied at the start of each.
                row.setLength(0);
                for (int i = 0; i < columns.length; i++) {
                    if (i > 0) {
                        row.append(", ");
                    }
                    // Blob cells are shown as "<blob>" and are not read as strings; every other
                    // type is logged through getString.
                    row.append(columns[i]).append('=').append(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB
                            ? "<blob>" : cursor.getString(i));
                }
                L.d("debugSQL: %s", row);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Wipes the content kept on the device (used when the device was offline for too long):
     * the encrypted media, the content hierarchy and everything describing it.
     */
    @Override
    public void cleanup() {
        // The entries are read and their media wiped before the transaction, while the rows
        // describing them still exist. This wiping is not undone if the transaction below rolls
        // back.
        for (MediaEntry entry : getReliableMediaEntries()) {
            entry.wipeReliableData();
        }
        final SQLiteDatabase db = getDatabase();
        // The deletions below commit together or not at all. A throw before
        // setTransactionSuccessful rolls them all back.
        db.beginTransaction();
        try {
            databaseRequestor.cleanEpisodes();
            // A null where clause deletes every row of the table.
            db.delete(DatabaseTables.TABLE_SUPPORTINGITEMS.getTableName(), null, null);
            db.delete(DatabaseTables.TABLE_DOCUMENTFORMATS.getTableName(), null, null);
            db.delete(DatabaseTables.TABLE_DOCUMENT_PAGES.getTableName(), null, null);
            db.delete(DatabaseTables.TABLE_MMPM_PAGES.getTableName(), null, null);
            databaseRequestor.deleteDownloaderItems();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- entities

    @Override
    public <T extends Entity<T>> void saveEntity(Entity<T> entity) {
        // Entity calls are forwarded to the requestor unchanged; no lock or transaction is added
        // here.
        databaseRequestor.saveEntity(entity);
    }

    @Override
    public <T extends Entity<T>> List<T> queryEntities(QueryHelper<T> queryHelper, String[] selectionArgs) {
        return databaseRequestor.queryEntities(queryHelper, selectionArgs);
    }

    @Override
    public <T extends Entity<T>> T queryEntity(QueryHelper<T> queryHelper, String[] selectionArgs) {
        return databaseRequestor.queryEntity(queryHelper, selectionArgs);
    }

    @Override
    public DeviceSettings getDeviceSettings(String contentSourceSlug) {
        // Looks up the single settings entity of one content source. formatWhereArgs turns the
        // slug into the selection arguments the query helper expects.
        return queryEntity(DeviceSettings.getQueryHelper(),
                DeviceSettings.DeviceSettingsQueryHelper.formatWhereArgs(contentSourceSlug));
    }

    // ---------------------------------------------------------------- content sources

    @Override
    public Cursor getContentSourceByMCode(String mcode) {
        // The mcode is matched without regard to case. The caller owns the returned cursor and
        // must close it.
        return getDatabase().query(DatabaseTables.TABLE_CONTENTSOURCES.getTableName(), null, "mcode=? COLLATE NOCASE",
                new String[]{mcode}, null, null, null);
    }

    @Override
    public String getFieldForCS(String slug, String feature) {
        // feature names the column to read, and slug is bound as the only selection argument.
        final Cursor cursor = getDatabase().query(DatabaseTables.TABLE_CONTENTSOURCES.getTableName(),
                new String[]{feature}, "slug=?", new String[]{slug}, null, null, null);
        try {
            // Only the first matching row is read. The result is null both when no content source
            // has the slug and when its value is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public long createContentSource(ContentSource newCS) {
        return databaseRequestor.createContentSource(newCS);
    }

    @Override
    public int updateContentSource(ContentSource newCS) {
        return databaseRequestor.updateContentSource(newCS);
    }

    @Override
    public int deleteContentSource(String slug) {
        return databaseRequestor.deleteContentSource(slug);
    }

    /**
     * Stores the content sources with their binding methods. Unless inside a refresh of some of them,
     * the list is the whole set and the stored content sources not in it are deleted with their users.
     */
    @Override
    public void updateContentSources(List<ContentSource> contentSources, boolean insideRefresh) {
        // One transaction covers the upserts, the binding-method rewrites and the pruning, so
        // readers never see a half-synced set.
        final SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            final Set<String> slugs = new HashSet<String>();
            for (ContentSource cs : contentSources) {
                slugs.add(cs.slug);
                // An update changing no rows means the slug is not stored yet, so the content
                // source is inserted. For example, a brand-new slug gives 0 and goes to
                // createContentSource.
                if (updateContentSource(cs) <= 0) {
                    createContentSource(cs);
                }
                // Old binding methods are deleted before the current ones are inserted, so the
                // stored set matches the list exactly. Ascending _id keeps them in list order for
                // getBindingMethods.
                deleteBindingMethods(cs.slug);
                for (ContentSource.BindingMethod bindingMethod : cs.getBindingMethods()) {
                    createBindingMethod(cs.slug, bindingMethod);
                }
            }
            // During a refresh the list is only a subset, so pruning would wrongly delete every
            // content source not being refreshed.
            if (!insideRefresh) {
                final Cursor cursor = db.query(DatabaseTables.TABLE_CONTENTSOURCES.getTableName(),
                        new String[]{"slug"}, null, null, null, null, null);
                // Obsolete slugs are collected first and deleted after the cursor is closed, so no
                // rows are removed while the cursor over the same table is open.
                final List<String> obsolete = new ArrayList<String>();
                try {
                    while (cursor.moveToNext()) {
                        final String slug = cursor.getString(0);
                        if (!slugs.contains(slug)) {
                            obsolete.add(slug);
                        }
                    }
                } finally {
                    cursor.close();
                }
                for (String slug : obsolete) {
                    // The users bound to a content source are removed before the content source
                    // itself.
                    deleteAllBoundUsersForContentSource(slug);
                    deleteContentSource(slug);
                }
            }
            // Reached only if every step succeeded; any exception skips it, and endTransaction
            // then rolls back the whole sync.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public long createBindingMethod(String contentSourceSlug, ContentSource.BindingMethod bindingMethod) {
        final ContentValues values = new ContentValues();
        values.put("contentsourceslug", contentSourceSlug);
        values.put("method", bindingMethod.type);
        values.put("data", bindingMethod.data);
        // Returns the new row id, or -1 if the insert failed.
        return getDatabase().insert(DatabaseTables.TABLE_BINDINGMETHODS.getTableName(), null, values);
    }

    @Override
    public Cursor getBindingMethods(String contentSourceSlug) {
        // Sorting by _id gives the order in which the methods were inserted, which is the list
        // order used in updateContentSources.
        return getDatabase().query(DatabaseTables.TABLE_BINDINGMETHODS.getTableName(), null, "contentsourceslug=?",
                new String[]{contentSourceSlug}, null, null, "_id");
    }

    @Override
    public long deleteBindingMethods(String contentSourceSlug) {
        // Returns the number of rows deleted, widened to long; it is 0 when the content source had
        // no binding methods.
        return getDatabase().delete(DatabaseTables.TABLE_BINDINGMETHODS.getTableName(), "contentsourceslug=?",
                new String[]{contentSourceSlug});
    }

    // ---------------------------------------------------------------- bound users

    @Override
    public long createBoundUser(User user) {
        return databaseRequestor.createBoundUser(user);
    }

    @Override
    public int updateBoundUser(User user) {
        return databaseRequestor.updateBoundUser(user);
    }

    @Override
    public List<User> getBoundUsersForContentSource(String contentSourceSlug) {
        return databaseRequestor.getBoundUsersForContentSource(contentSourceSlug);
    }

    @Override
    public int deleteAllBoundUsersForContentSource(String contentSourceSlug) {
        return databaseRequestor.deleteAllBoundUsersForContentSource(contentSourceSlug);
    }

    @Override
    public int deleteBoundUser(ContextId contextId) {
        return databaseRequestor.deleteBoundUser(contextId);
    }

    @Override
    public Cursor getLoggedOutCursor() {
        return databaseRequestor.getLoggedOutCursor();
    }

    @Override
    public void addLoggedOut(String userName, String publisherCode) {
        databaseRequestor.addLoggedOut(userName, publisherCode);
    }

    @Override
    public void deleteLoggedOut(String userName, String publisherCode) {
        databaseRequestor.deleteLoggedOut(userName, publisherCode);
    }

    // ---------------------------------------------------------------- subscribed channels

    @Override
    public List<SubscribedChannelInfo> getSubscribedChannelsInfo(String user) {
        // Selects every subscription of the user in insertion order. The column constants turn
        // into their column names when concatenated.
        final Cursor cursor = getDatabase().query(DatabaseTables.TABLE_SUBSCRIBED_CHANNELS.getTableName(), null,
                SubscribedChannelsColumn.USER + "=?", new String[]{user}, null, null,
                SubscribedChannelsColumn.ID.column());
        try {
            final int slugIndex = cursor.getColumnIndex(SubscribedChannelsColumn.SLUG.column());
            final int channelSlugIndex = cursor.getColumnIndex(SubscribedChannelsColumn.CHANNEL_SLUG.column());
            final int typeIndex = cursor.getColumnIndex(SubscribedChannelsColumn.NOTIFICATION_TYPE.column());
            // Sized to the row count so the list does not need to grow.
            final List<SubscribedChannelInfo> result = new ArrayList<SubscribedChannelInfo>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new SubscribedChannelInfo(cursor.getString(slugIndex), cursor.getString(channelSlugIndex),
                        cursor.getInt(typeIndex)));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void insertSubscribedChannelInfo(SubscribedChannelInfo info, String user) {
        final ContentValues values = new ContentValues();
        values.put(SubscribedChannelsColumn.SLUG.column(), info.slug());
        values.put(SubscribedChannelsColumn.CHANNEL_SLUG.column(), info.channelSlug());
        values.put(SubscribedChannelsColumn.USER.column(), user);
        // The notification type is stored as its int code, which is the form
        // getSubscribedChannelNotificationType reads back.
        values.put(SubscribedChannelsColumn.NOTIFICATION_TYPE.column(), info.notificationType().code());
        // Any stored row that clashes with this one on a unique or primary-key constraint is
        // replaced instead of making the insert fail.
        getDatabase().insertWithOnConflict(DatabaseTables.TABLE_SUBSCRIBED_CHANNELS.getTableName(), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replaces the stored subscriptions of the user with the given ones (as listed by the server).
     */
    @Override
    public void updateSubscribedChannelInfo(Collection<SubscribedChannelInfo> updateChannels, String user) {
        final SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Every row of the user is removed first, so afterwards the table holds exactly the
            // given set. A null or empty collection leaves the user with no subscriptions.
            db.delete(DatabaseTables.TABLE_SUBSCRIBED_CHANNELS.getTableName(), SubscribedChannelsColumn.USER + "=?",
                    new String[]{user});
            if (updateChannels != null) {
                for (SubscribedChannelInfo info : updateChannels) {
                    // getDatabase returns the same handle, so each insert joins this transaction.
                    // A failing insert rolls back the delete too.
                    insertSubscribedChannelInfo(info, user);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteSubscribedChannel(SubscribedChannelInfo info, String user) {
        // Matches only on channel slug and user and ignores the info's own slug and type, so it
        // removes every row of that channel for the user.
        getDatabase().delete(DatabaseTables.TABLE_SUBSCRIBED_CHANNELS.getTableName(),
                SubscribedChannelsColumn.CHANNEL_SLUG + "=? AND " + SubscribedChannelsColumn.USER + "=?",
                new String[]{info.channelSlug(), user});
    }

    /**
     * Deletes the subscription with the notification slug of the user.
     */
    @Override
    public void deleteNotification(String notificationSlug, String user) {
        // Matches on the subscription's own slug rather than the channel slug.
        getDatabase().delete(DatabaseTables.TABLE_SUBSCRIBED_CHANNELS.getTableName(),
                SubscribedChannelsColumn.SLUG + "=? AND " + SubscribedChannelsColumn.USER + "=?",
                new String[]{notificationSlug, user});
    }

    @Override
    public DeviceSettings.NotificationType getSubscribedChannelNotificationType(String channelSlug, String user) {
        final Cursor cursor = querySubscribedChannel(channelSlug, user);
        try {
            // Only the first matching row counts. With no subscription the answer is NONE rather
            // than null.
            return cursor.moveToFirst() ? DeviceSettings.NotificationType.getInstance(cursor.getInt(
                    cursor.getColumnIndex(SubscribedChannelsColumn.NOTIFICATION_TYPE.column())))
                    : DeviceSettings.NotificationType.NONE;
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getSubscribedChannelNotificationSlug(String channelSlug, String user) {
        final Cursor cursor = querySubscribedChannel(channelSlug, user);
        try {
            // Returns null when the user has no subscription to the channel.
            return cursor.moveToFirst()
                    ? cursor.getString(cursor.getColumnIndex(SubscribedChannelsColumn.SLUG.column())) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The caller owns the returned cursor; both callers close it in finally.
     */
    private Cursor querySubscribedChannel(String channelSlug, String user) {
        return getDatabase().query(DatabaseTables.TABLE_SUBSCRIBED_CHANNELS.getTableName(), null,
                SubscribedChannelsColumn.CHANNEL_SLUG + "=? AND " + SubscribedChannelsColumn.USER + "=?",
                new String[]{channelSlug, user}, null, null, null);
    }

    // ---------------------------------------------------------------- MMPM pages

    @Override
    public void saveMmpmFile(ItemId itemId, List<MmpmPage> mmpmPages) {
        final SQLiteDatabase db = getDatabase();
        // The argument order (slug, content source, user) must match the placeholders in
        // mmpmWhere.
        final String[] whereArgs = {itemId.getItemSlug(), itemId.getContentSourceSlug(), itemId.getUserId()};
        db.beginTransaction();
        try {
            // The item's old pages are removed first, so the stored pages are exactly the list
            // passed in. An empty list just clears them.
            db.delete(DatabaseTables.TABLE_MMPM_PAGES.getTableName(), mmpmWhere(), whereArgs);
            // One ContentValues is reused and cleared for each page, so no value carries over from
            // the previous page.
            final ContentValues values = new ContentValues();
            for (MmpmPage page : mmpmPages) {
                values.clear();
                values.put(MmpmPageColumn.SLUG.column(), itemId.getItemSlug());
                values.put(MmpmPageColumn.CONTENT_SOURCE.column(), itemId.getContentSourceSlug());
                values.put(MmpmPageColumn.USER.column(), itemId.getUserId());
                values.put(MmpmPageColumn.PAGE_INDEX.column(), page.getPageIndex());
                values.put(MmpmPageColumn.PAGE_URL.column(), page.getPageUrl());
                // If two pages in the list clash on a table constraint, the later one replaces the
                // earlier.
                db.insertWithOnConflict(DatabaseTables.TABLE_MMPM_PAGES.getTableName(), null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<MmpmPage> getMmpmFilePages(ItemId itemId) {
        // Sorting by page index returns the pages in page order, whatever order they were saved
        // in.
        final Cursor cursor = getDatabase().query(DatabaseTables.TABLE_MMPM_PAGES.getTableName(), null, mmpmWhere(),
                new String[]{itemId.getItemSlug(), itemId.getContentSourceSlug(), itemId.getUserId()}, null, null,
                MmpmPageColumn.PAGE_INDEX.column());
        try {
            final int indexIndex = cursor.getColumnIndex(MmpmPageColumn.PAGE_INDEX.column());
            final int urlIndex = cursor.getColumnIndex(MmpmPageColumn.PAGE_URL.column());
            final List<MmpmPage> pages = new ArrayList<MmpmPage>(cursor.getCount());
            while (cursor.moveToNext()) {
                pages.add(new MmpmPage(cursor.getInt(indexIndex), cursor.getString(urlIndex)));
            }
            return pages;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int getMmpmFilePagesCount(ItemId itemId) {
        // count(*) always yields one row, so the 0 fallback below only applies to an empty cursor.
        final Cursor cursor = getDatabase().rawQuery("SELECT count(*) FROM " + DatabaseTables.TABLE_MMPM_PAGES
                        + " WHERE " + mmpmWhere(),
                new String[]{itemId.getItemSlug(), itemId.getContentSourceSlug(), itemId.getUserId()});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static String mmpmWhere() {
        // Builds three placeholders joined by AND in the order slug, content source, user, relying
        // on each column constant's toString giving its name.
        return MmpmPageColumn.SLUG + "=? AND " + MmpmPageColumn.CONTENT_SOURCE + "=? AND " + MmpmPageColumn.USER + "=?";
    }

    // ---------------------------------------------------------------- supporting items

    @Override
    public Cursor getSupportingItems(String slug) {
        // Selects all supporting items of one episode in insertion order. The caller must close
        // the cursor.
        return getDatabase().query(DatabaseTables.TABLE_SUPPORTINGITEMS.getTableName(), null, "episodeslug=?",
                new String[]{slug}, null, null, "_id");
    }

    @Override
    public void saveSupportingItem(SupportingItem supportingItem) {
        final ContentValues values = new ContentValues();
        values.put("episodeslug", supportingItem.episodeSlug);
        values.put("title", supportingItem.title);
        values.put("url", supportingItem.url);
        values.put("imageurl", supportingItem.imageUrl);
        values.put("slug", supportingItem.slug);
        values.put("itemtype", supportingItem.itemType);
        // Saving the same item again replaces any stored row it clashes with, rather than failing.
        getDatabase().insertWithOnConflict(DatabaseTables.TABLE_SUPPORTINGITEMS.getTableName(), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------- content

    @Override
    public String getRootParentChannelName() {
        // The fixed parent slug of the root channel, returned so other code can match it.
        return ROOT_PARENT_CHANNEL_NAME;
    }

    @Override
    public Channel getRootChannel() {
        // Content queries and saves are forwarded to the requestor with their arguments unchanged.
        return databaseRequestor.getRootChannel();
    }

    @Override
    public Channel getChannel(ChannelId channelId) {
        return databaseRequestor.getChannel(channelId);
    }

    @Override
    public List<AbstractElement> getChannelContent(ChannelId channel) {
        return databaseRequestor.getChannelContent(channel);
    }

    @Override
    public Collection<ChannelId> getChannelsWithNewItems() {
        return databaseRequestor.getChannelsWithNewItems();
    }

    @Override
    public Map<String, String> getChannelNames() {
        return databaseRequestor.getChannelNames();
    }

    @Override
    public void saveChannelToDatabase(Channel channel) {
        databaseRequestor.saveChannelToDatabase(channel);
    }

    @Override
    public void saveEpisodeToDatabase(Episode episode) {
        databaseRequestor.saveEpisodeToDatabase(episode);
    }

    @Override
    public void saveDocumentToDatabase(Document document) {
        databaseRequestor.saveDocumentToDatabase(document);
    }

    @Override
    public Episode getEpisode(ItemId itemId) {
        return databaseRequestor.getEpisode(itemId);
    }

    @Override
    public Document getDocument(ItemId itemId) {
        return databaseRequestor.getDocument(itemId);
    }

    @Override
    public <T extends MediaItem> T getMediaItem(ItemId itemId) throws ItemNotSupportedException {
        return databaseRequestor.getMediaItem(itemId);
    }

    @Override
    public <T extends MediaItem> T getMediaItemOrThrow(ItemId itemId) throws ItemNotFoundException {
        // Wraps getMediaItem so a caller gets either an item or an exception, never null.
        final T mediaItem;
        try {
            mediaItem = getMediaItem(itemId);
        } catch (ItemNotSupportedException e) {
            // An unsupported item is reported as not found, keeping the original message.
            throw new ItemNotFoundException(e.getMessage());
        }
        if (mediaItem == null) {
            // A missing row also becomes ItemNotFoundException, with the item id in the message.
            throw new ItemNotFoundException("Item " + itemId + " is not in the database");
        }
        return mediaItem;
    }

    @Override
    public Episode getFirstChildEpisodeForChannel(ItemId parentItemId) {
        return databaseRequestor.getFirstChildEpisodeForChannel(parentItemId);
    }

    @Override
    public ItemId getFirstMediaItemId(ChannelId baseChannelId) {
        return databaseRequestor.getFirstMediaItemId(baseChannelId);
    }

    @Override
    public Cursor getDocsEpsForParent(String sharedParentSlug) {
        // This and the other cursor-returning calls hand back an open cursor that the caller must
        // close.
        return databaseRequestor.getDocsEpsForParent(sharedParentSlug);
    }

    @Override
    public Cursor getContentForUser(ContextId contextId) {
        return databaseRequestor.getContentForUser(contextId);
    }

    @Override
    public ItemId getNearbyItemId(Document documentState, boolean next) {
        return databaseRequestor.getNearbyItemId(documentState, next);
    }

    @Override
    public Cursor getNextEpisode(Episode episode, boolean inSameChannel) {
        return databaseRequestor.getNextEpisode(episode, inSameChannel);
    }

    @Override
    public Cursor getPrevEpisode(Episode episode) {
        return databaseRequestor.getPrevEpisode(episode);
    }

    @Override
    public Map<ItemId, String> getItemVersions() {
        return databaseRequestor.getItemVersions();
    }

    @Override
    public String getImageUrl(ItemId itemId) {
        return databaseRequestor.getImageUrl(itemId);
    }

    @Override
    public boolean hasEmptyTitleChannelParents(ContextId contextId) {
        return databaseRequestor.hasEmptyTitleChannelParents(contextId);
    }

    @Override
    public void cleanEpisodes() {
        databaseRequestor.cleanEpisodes();
    }

    @Override
    public void deleteChannelShowEpisodes(String channelSlug, String contentSource) {
        // Deletions of channels and their content are done by the requestor; this class wraps none
        // of them in a transaction.
        databaseRequestor.deleteChannelShowEpisodes(channelSlug, contentSource);
    }

    @Override
    public void deleteAllChannelShowEpisode() {
        databaseRequestor.deleteAllChannelShowEpisode();
    }

    @Override
    public void deleteChannelDocEpisode(ItemId itemId) {
        databaseRequestor.deleteChannelDocEpisode(itemId);
    }

    @Override
    public void deleteChannelShowEpisodesAllButUsers(String channelSlug, Collection<String> realUserNames) {
        databaseRequestor.deleteChannelShowEpisodesAllButUsers(channelSlug, realUserNames);
    }

    @Override
    public void deleteOldChannelsShowsEpisodes(String channelSlug, Collection<String> slugsToKeep,
                                               MediaFileEraseListener eraseListener) {
        databaseRequestor.deleteOldChannelsShowsEpisodes(channelSlug, slugsToKeep, eraseListener);
    }

    @Override
    public List<ChannelBinderData> getSearchChannelsContent(String query) {
        return databaseRequestor.getSearchChannelsContent(query);
    }

    @Override
    public List<ContentData> getSearchFullContent(String query, boolean withContent) {
        return databaseRequestor.getSearchFullContent(query, withContent);
    }

    @Override
    public List<MediaItemBinderData> getSearchItemsContent(String query) {
        return databaseRequestor.getSearchItemsContent(query);
    }

    @Override
    public boolean isPreload(ItemId itemId) {
        return databaseRequestor.isPreload(itemId);
    }

    @Override
    public String[] getPreloadsByType(ContextId clientContext, Zenveria.PreloaderType type) {
        return databaseRequestor.getPreloadsByType(clientContext, type);
    }

    // ---------------------------------------------------------------- documents

    @Override
    public Cursor getDocumentFormats(String docSlug) {
        // Document formats and page counts are read and written through the requestor.
        return databaseRequestor.getDocumentFormats(docSlug);
    }

    @Override
    public void saveDocumentFormatsToDatabase(List<DocumentFormat> formats) {
        databaseRequestor.saveDocumentFormatsToDatabase(formats);
    }

    @Override
    public boolean isYouTube(String file) {
        return databaseRequestor.isYouTube(file);
    }

    @Override
    public int getDocumentPagesCount(ItemId itemId) {
        return databaseRequestor.getDocumentPagesCount(itemId);
    }

    @Override
    public void setDocumentPagesCount(ItemId episodeItemId, int size) {
        databaseRequestor.setDocumentPagesCount(episodeItemId, size);
    }

    // ---------------------------------------------------------------- media modes

    @Override
    public void createMediaMode(MediaMode mode) {
        // Media mode calls go through to the requestor with the same arguments.
        databaseRequestor.createMediaMode(mode);
    }

    @Override
    public Cursor getMediaModes(ItemId itemId) {
        return databaseRequestor.getMediaModes(itemId);
    }

    @Override
    public Cursor getMediaModes(String contentSourceSlug, String episodeSlug, String user, int maxWidth, int bitrate,
                                ContainerType containerType) {
        // All six filters are passed on unchanged, in the same order.
        return databaseRequestor.getMediaModes(contentSourceSlug, episodeSlug, user, maxWidth, bitrate, containerType);
    }

    @Override
    public Cursor getMediaModesForBroadcast(ItemId itemId) {
        return databaseRequestor.getMediaModesForBroadcast(itemId);
    }

    @Override
    public void deleteAllMediaModes() {
        databaseRequestor.deleteAllMediaModes();
    }

    @Override
    public void deleteMediaModes(String contentSourceSlug, String episodeSlug, String user) {
        databaseRequestor.deleteMediaModes(contentSourceSlug, episodeSlug, user);
    }

    // ---------------------------------------------------------------- media entries and downloads

    @Override
    public List<MediaEntry> getReliableMediaEntries() {
        // This is the list that cleanup() walks to wipe stored media before clearing the tables.
        return databaseRequestor.getReliableMediaEntries();
    }

    @Override
    public Cursor getEpisodeMediaEntries() {
        return databaseRequestor.getEpisodeMediaEntries();
    }

    @Override
    public MediaEntry getEpisodeMediaEntry(ItemId itemId, Callable<String> clientIdSupplier) {
        // The client id supplier is passed on uncalled, so it runs only if the requestor calls it.
        return databaseRequestor.getEpisodeMediaEntry(itemId, clientIdSupplier);
    }

    @Override
    public long getEpisodeMediaBookmark(ItemId itemId) {
        return databaseRequestor.getEpisodeMediaBookmark(itemId);
    }

    @Override
    public void insertOrUpdateEpisodeMediaEntry(MediaEntry episodeMediaEntry) {
        databaseRequestor.insertOrUpdateEpisodeMediaEntry(episodeMediaEntry);
    }

    @Override
    public void updateEpisodeMediaBookmark(MediaEntry entry) {
        databaseRequestor.updateEpisodeMediaBookmark(entry);
    }

    @Override
    public void deleteAllEpisodeMedia() {
        databaseRequestor.deleteAllEpisodeMedia();
    }

    @Override
    public void eraseEpisodeMedias(List<String> filesToErase, MediaFileEraseListener eraseListener) {
        databaseRequestor.eraseEpisodeMedias(filesToErase, eraseListener);
    }

    @Override
    public Cursor getEpisodeMediaByStatus(ClearDownloaderEvent.EraseEvent result) {
        return databaseRequestor.getEpisodeMediaByStatus(result);
    }

    @Override
    public Cursor getUnfinishedDownloadEntries() {
        return databaseRequestor.getUnfinishedDownloadEntries();
    }

    @Override
    public Cursor getFinishedDownloaderEntries() {
        return databaseRequestor.getFinishedDownloaderEntries();
    }

    @Override
    public int countDownloadableMedia() {
        return databaseRequestor.countDownloadableMedia();
    }

    @Override
    public int countDownloadedMedia() {
        return databaseRequestor.countDownloadedMedia();
    }

    @Override
    public int countExceededMedia() {
        return databaseRequestor.countExceededMedia();
    }

    @Override
    public int countFailedMedia() {
        return databaseRequestor.countFailedMedia();
    }

    @Override
    public void fillDownloaderItems(Collection<ItemId> itemsToAdd, Collection<ItemId> itemsToRemove,
                                    Collection<ItemId> itemsToUpdate, Collection<ItemId> itemsToRetry,
                                    Collection<ItemId> itemsToCancel) {
        // All five item collections are passed on unchanged and in the same positions.
        databaseRequestor.fillDownloaderItems(itemsToAdd, itemsToRemove, itemsToUpdate, itemsToRetry, itemsToCancel);
    }

    @Override
    public void saveDownloaderItems(List<ItemId> itemsToAdd, List<ItemId> itemsToRemove, List<ItemId> itemsToUpdate,
                                    List<ItemId> itemsToRetry, List<ItemId> itemsToCancel) {
        databaseRequestor.saveDownloaderItems(itemsToAdd, itemsToRemove, itemsToUpdate, itemsToRetry, itemsToCancel);
    }

    @Override
    public void deleteDownloaderItems() {
        // cleanup() also calls this inside its transaction.
        databaseRequestor.deleteDownloaderItems();
    }

    // ---------------------------------------------------------------- events, actions, logger, config

    @Override
    public long createEvent(String type, String name, String state, String message) {
        // Event, action, logger and device id calls are forwarded to the requestor, returning its
        // ids and counts.
        return databaseRequestor.createEvent(type, name, state, message);
    }

    @Override
    public int deleteEvent(long id) {
        return databaseRequestor.deleteEvent(id);
    }

    @Override
    public Cursor getEvents() {
        return databaseRequestor.getEvents();
    }

    @Override
    public long createAction(ItemId itemId, String type, String action, String url, long time, long length,
                             String when, Referrer referrer) {
        // The referrer is taken only when an action is created; updateAction has no such argument.
        return databaseRequestor.createAction(itemId, type, action, url, time, length, when, referrer);
    }

    @Override
    public int updateAction(ItemId itemId, String type, String action, String url, long time, long length,
                            String when) {
        return databaseRequestor.updateAction(itemId, type, action, url, time, length, when);
    }

    @Override
    public int deleteAction(long deletionId) {
        return databaseRequestor.deleteAction(deletionId);
    }

    @Override
    public int deleteAllActions() {
        return databaseRequestor.deleteAllActions();
    }

    @Override
    public Cursor getActions() {
        return databaseRequestor.getActions();
    }

    @Override
    public String getLoggerText() {
        return databaseRequestor.getLoggerText();
    }

    @Override
    public void insertLoggerMessage(String text) {
        databaseRequestor.insertLoggerMessage(text);
    }

    @Override
    public void updateDeviceId(String deviceId) {
        databaseRequestor.updateDeviceId(deviceId);
    }

    @Override
    public String getDeviceId() {
        return databaseRequestor.getDeviceId();
    }

    // ---------------------------------------------------------------- interactive data

    @Override
    public String getInteractiveData(String sourcePrefKey) {
        // Interactive data reads and writes are forwarded to the requestor.
        return databaseRequestor.getInteractiveData(sourcePrefKey);
    }

    @Override
    public Map<String, String> getInteractiveDataAll() {
        return databaseRequestor.getInteractiveDataAll();
    }

    @Override
    public Map<String, String> getInteractiveDataByFirstChars(String searchStr) {
        return databaseRequestor.getInteractiveDataByFirstChars(searchStr);
    }

    @Override
    public int putInteractiveData(String key, String value) {
        return databaseRequestor.putInteractiveData(key, value);
    }

    @Override
    public int putBulkInteractiveData(Map<String, String> values) {
        return databaseRequestor.putBulkInteractiveData(values);
    }

    @Override
    public boolean deleteInteractiveData() {
        return databaseRequestor.deleteInteractiveData();
    }

    @Override
    public boolean deleteInteractiveData(String key) {
        return databaseRequestor.deleteInteractiveData(key);
    }

    @Override
    public List<NotSynchronizedInteractiveData> getNotSynchronizedInteractiveData() {
        return databaseRequestor.getNotSynchronizedInteractiveData();
    }

    @Override
    public void saveNotSynchronizedInteractiveDataToDatabase(NotSynchronizedInteractiveData interactiveData) {
        databaseRequestor.saveNotSynchronizedInteractiveDataToDatabase(interactiveData);
    }

    @Override
    public void deleteNotSynchronizedInteractiveData(int fullId) {
        databaseRequestor.deleteNotSynchronizedInteractiveData(fullId);
    }

    // ---------------------------------------------------------------- notes

    @Override
    public void saveNotesToDatabase(List<Note> notesArray) {
        // Note storage and the queue of unsynchronized notes go through the requestor.
        databaseRequestor.saveNotesToDatabase(notesArray);
    }

    @Override
    public void saveNoteToDatabase(Note note) {
        databaseRequestor.saveNoteToDatabase(note);
    }

    @Override
    public List<Note> getNotes(ItemId docSlug) {
        return databaseRequestor.getNotes(docSlug);
    }

    @Override
    public List<NotSynchronizedNote> getNotSynchronizedNotes(String contentSourceSlug, String userName) {
        return databaseRequestor.getNotSynchronizedNotes(contentSourceSlug, userName);
    }

    @Override
    public void saveNotSynchronizedNoteToDatabase(NotSynchronizedNote note) {
        databaseRequestor.saveNotSynchronizedNoteToDatabase(note);
    }

    @Override
    public void deleteNotSynchronizedNote(int fullId) {
        databaseRequestor.deleteNotSynchronizedNote(fullId);
    }

    // ---------------------------------------------------------------- e-mails

    @Override
    public void saveEmail(String user, String contentSource, String slug, String to, String subject, String body,
                          String cc, String bcc, String attachments) {
        // The e-mail is queued in the database; getQueuedEmails and setEmailStatus then read and
        // update it.
        databaseRequestor.saveEmail(user, contentSource, slug, to, subject, body, cc, bcc, attachments);
    }

    @Override
    public Cursor getQueuedEmails() {
        return databaseRequestor.getQueuedEmails();
    }

    @Override
    public void setEmailStatus(String emailSlug, SendEmailStatus status) {
        databaseRequestor.setEmailStatus(emailSlug, status);
    }

    @Override
    public SendEmailStatus getEmailStatusBySlug(String emailItemSlug) throws ItemNotFoundException {
        return databaseRequestor.getEmailStatusBySlug(emailItemSlug);
    }

    // ---------------------------------------------------------------- workspaces

    @Override
    public boolean insertOrUpdateWorkspace(Workspace ws, List<WorkspacePage> pages, List<WorkspacePageRow> rows) {
        // The workspace, its pages and its rows are handed over together in one call.
        return databaseRequestor.insertOrUpdateWorkspace(ws, pages, rows);
    }

    @Override
    public Workspace getWorkspaceBySlug(String slug) {
        return databaseRequestor.getWorkspaceBySlug(slug);
    }

    @Override
    public List<Workspace> getWorkspaces() {
        return databaseRequestor.getWorkspaces();
    }

    @Override
    public List<WorkspacePageRow> getWorkspacePageRows(String pageSlug) {
        return databaseRequestor.getWorkspacePageRows(pageSlug);
    }

    @Override
    public List<WorkspacePage> getWorkspacePages(String workspaceSlug) {
        return databaseRequestor.getWorkspacePages(workspaceSlug);
    }

    @Override
    public boolean deleteOtherWorkspaces(List<String> workspaceSlugsToKeep) {
        return databaseRequestor.deleteOtherWorkspaces(workspaceSlugsToKeep);
    }

    // ---------------------------------------------------------------- collections

    @Override
    public MediaCollection getCollectionBySlug(String rootContentSlug) {
        // Collection and share calls are forwarded to the requestor.
        return databaseRequestor.getCollectionBySlug(rootContentSlug);
    }

    @Override
    public List<MediaCollection> getUserCollections() {
        return databaseRequestor.getUserCollections();
    }

    @Override
    public void updateCollections(List<MediaCollection> collections) {
        databaseRequestor.updateCollections(collections);
    }

    @Override
    public MediaCollection insertNewCollection(String name) {
        return databaseRequestor.insertNewCollection(name);
    }

    @Override
    public MediaCollection insertNewSharedCollection(String name, String user, String contentSourceSlug) {
        // Uses the requestor's three-argument insertNewCollection, the same method name as for a
        // plain new collection but with user and content source added.
        return databaseRequestor.insertNewCollection(name, user, contentSourceSlug);
    }

    @Override
    public void deleteCollection(MediaCollection rec) {
        databaseRequestor.deleteCollection(rec);
    }

    @Override
    public void addDeletedUserCollection(MediaCollection rec) {
        databaseRequestor.addDeletedUserCollection(rec);
    }

    @Override
    public void deleteDeletedUserCollection(String slug) {
        databaseRequestor.deleteDeletedUserCollection(slug);
    }

    @Override
    public List<String> getDeletedSlugs() {
        return databaseRequestor.getDeletedSlugs();
    }

    @Override
    public List<MediaCollection> getSharedOutCollections() {
        return databaseRequestor.getSharedOutCollections();
    }

    @Override
    public boolean addItemToCollection(ItemId itemId, MediaCollection collection, long modifiedDate) {
        return databaseRequestor.addItemToCollection(itemId, collection, modifiedDate);
    }

    @Override
    public boolean addAllItemsToCollection(List<ItemId> itemIds, MediaCollection collection, long modifiedDate) {
        return databaseRequestor.addAllItemsToCollection(itemIds, collection, modifiedDate);
    }

    @Override
    public void insertItemToCollection(ItemId itemId, MediaCollection collection) {
        databaseRequestor.insertItemToCollection(itemId, collection);
    }

    @Override
    public int deleteItemFromCollection(MediaCollection collection, ItemId itemId, long modifiedDate) {
        return databaseRequestor.deleteItemFromCollection(collection, itemId, modifiedDate);
    }

    @Override
    public void deleteAllItemsForCollection(MediaCollection collection, long modifiedDate) {
        databaseRequestor.deleteAllItemsForCollection(collection, modifiedDate);
    }

    @Override
    public List<ItemId> getDatabaseItemsForCollection(long collectionId) {
        return databaseRequestor.getDatabaseItemsForCollection(collectionId);
    }

    @Override
    public List<ItemId> getDatabaseItemsForCollectionBySlug(String slug) {
        return databaseRequestor.getDatabaseItemsForCollectionBySlug(slug);
    }

    @Override
    public List<NotSynchronizedCollectionItem> getNotSynchronizedItems() {
        return databaseRequestor.getNotSynchronizedItems();
    }

    @Override
    public List<NotSynchronizedCollectionItem> getNotSynchronizedItems(long collectionId) {
        return databaseRequestor.getNotSynchronizedItems(collectionId);
    }

    @Override
    public void addNotSynchronizedCollectionItem(MediaCollection col, ItemId item, NotSynchronizedStatus syncStatus) {
        databaseRequestor.addNotSynchronizedCollectionItem(col, item, syncStatus);
    }

    @Override
    public void deleteNotSynchronizedCollectionItem(NotSynchronizedCollectionItem item) {
        databaseRequestor.deleteNotSynchronizedCollectionItem(item);
    }

    @Override
    public void updateCollectionInfo(long collectionId, CollectionInfo colInfo) {
        databaseRequestor.updateCollectionInfo(collectionId, colInfo);
    }

    @Override
    public void updateCollectionName(MediaCollection col, long modifiedDate) {
        databaseRequestor.updateCollectionName(col, modifiedDate);
    }

    @Override
    public void decrementCollectionShareCount(String collGroup) {
        databaseRequestor.decrementCollectionShareCount(collGroup);
    }

    @Override
    public void addDeletedSharedInCollection(String collectionSlug) {
        databaseRequestor.addDeletedSharedInCollection(collectionSlug);
    }

    @Override
    public boolean removeSharedInCollection(String collectionSlug) {
        return databaseRequestor.removeSharedInCollection(collectionSlug);
    }

    @Override
    public List<SharedInMediaCollection> getSharedInCollections() {
        return databaseRequestor.getSharedInCollections();
    }

    @Override
    public List<ItemId> getSharedInCollectionItems(MediaCollection collection) {
        return databaseRequestor.getSharedInCollectionItems(collection);
    }

    @Override
    public List<SharedInMediaCollection> getUpdatedSharedInCollections(List<CollectionInfo> serverCollections)
            throws SharedInCollectionsRequestor.CollectionsNotAvailableException {
        return databaseRequestor.getUpdatedSharedInCollections(serverCollections);
    }

    @Override
    public void updateSharedInCollections(MediaCollection col, List<ItemId> items) {
        databaseRequestor.updateSharedInCollections(col, items);
    }

    @Override
    public void updateSharedInCollectionMessageShown(long collectionId, boolean wasShown) {
        // The requestor's method for this is named updateIsMessageShown.
        databaseRequestor.updateIsMessageShown(collectionId, wasShown);
    }

    @Override
    public List<CollectionShare> getShares(String slug) {
        return databaseRequestor.getShares(slug);
    }

    @Override
    public void saveCollectionShare(String collectionSlug, CollectionShare share) {
        databaseRequestor.saveCollectionShare(collectionSlug, share);
    }

    @Override
    public void saveCollectionShares(String collectionSlug, Collection<CollectionShare> shares) {
        databaseRequestor.saveCollectionShares(collectionSlug, shares);
    }

    @Override
    public void deleteShare(String collectionSlug, String shareSlug) {
        databaseRequestor.deleteShare(collectionSlug, shareSlug);
    }

    @Override
    public void deleteShares(String collectionSlug) {
        // Forwards to the requestor's deleteCollectionShares, which removes all shares of the
        // collection.
        databaseRequestor.deleteCollectionShares(collectionSlug);
    }
}
