/*
 * Builds and migrates an encrypted SQLite schema through SQLCipher's open helper. onCreate lays
 * down every table and index of the current version, and onUpgrade moves an older database forward
 * through a long ordered run of version-gated steps. Tables come from two sources: fixed SQL
 * strings held as constants, and column enums whose constants buildCreateTableSql and
 * buildAddColumnSql turn into CREATE TABLE and ALTER TABLE text. Most statements go through
 * execSqlSafe, which logs and swallows failures, so a step that finds a table or column already
 * present does not stop the steps after it. The only instance state an upgrade changes is the
 * requireUpdate flag; everything else lives in the database file itself.
 */
package com.zenveria.android.database.request;

import android.content.ContentValues;
import android.content.Context;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.column.ChannelDataColumn;
import com.zenveria.android.database.column.ChannelElementsCountColumn;
import com.zenveria.android.database.column.ChannelLabelColumn;
import com.zenveria.android.database.column.CollectionItemsColumn;
import com.zenveria.android.database.column.CollectionShareColumn;
import com.zenveria.android.database.column.CollectionsColumn;
import com.zenveria.android.database.column.DeletedCollectionsColumn;
import com.zenveria.android.database.column.DeviceSettingsColumn;
import com.zenveria.android.database.column.DocumentPagesColumn;
import com.zenveria.android.database.column.DownloadItemsColumn;
import com.zenveria.android.database.column.DownloaderItemsColumn;
import com.zenveria.android.database.column.InteractiveDataColumn;
import com.zenveria.android.database.column.LoggedDataColumn;
import com.zenveria.android.database.column.LoggedOutColumn;
import com.zenveria.android.database.column.MmpmPageColumn;
import com.zenveria.android.database.column.NotSynchronizedCollectionItems;
import com.zenveria.android.database.column.NotSynchronizedInteractiveDataColumn;
import com.zenveria.android.database.column.NotSynchronizedNoteColumn;
import com.zenveria.android.database.column.NoteColumn;
import com.zenveria.android.database.column.SendEmailColumn;
import com.zenveria.android.database.column.SharePermissionColumn;
import com.zenveria.android.database.column.SharedInCollectionItemsColumn;
import com.zenveria.android.database.column.SharedInCollectionsColumn;
import com.zenveria.android.database.column.SubscribedChannelsColumn;
import com.zenveria.android.database.column.WorkspaceColumn;
import com.zenveria.android.database.column.WorkspacePageColumn;
import com.zenveria.android.database.column.WorkspacePageRowColumn;
import com.zenveria.android.database.foreign_key.ChannelDataKey;
import com.zenveria.android.database.foreign_key.ChannelLabelsKey;
import com.zenveria.android.database.foreign_key.DownloadItemsKey;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.pieces.MediaEntry;

import javax.annotation.Nullable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Extends the SQLCipher open helper, which compares the schema version stored in the file with the
 * version passed to its constructor when the database is opened. It calls onCreate for a file with
 * no schema yet and onUpgrade for an older one.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * File name used by the one-argument constructor. The two-argument constructor lets a caller
	 * open a differently named file with the same schema code.
	 */
	public static final String	DATABASE_NAME			= "edata";
	public static final String	OLD_DATABASE_NAME	= "data";
	/**
	 * Schema version handed to the base helper. Raising it makes the helper call onUpgrade with
	 * the stored version. Each increase therefore needs a matching oldVersion < N block at the end
	 * of onUpgrade and the same change in onCreate, or fresh and upgraded databases end up with
	 * different shapes.
	 */
	public static final int	DATABASE_VERSION	= 201;

	/**
	 * The index statements name their tables as literals (cse, episodemedia, preloader,
	 * supportingitems, documentformats) rather than through DatabaseTables, so renaming a table
	 * means editing these strings too. IF NOT EXISTS lets onCreate and several upgrade steps run
	 * the same statement more than once without error.
	 */
	private static final String	INDEX_CSE_USER_SLUG							= "CREATE INDEX IF NOT EXISTS index_us on cse (user, slug)";
	private static final String	INDEX_CSE_USER_CONTENTSOURCE_SLUG			= "CREATE INDEX IF NOT EXISTS index_cse_ucs on cse (user, contentsource, slug)";
	private static final String	INDEX_CSE_USER_CONTENTSOURCE_PARENTSLUG		= "CREATE INDEX IF NOT EXISTS index_cse_ucp on cse (user, contentsource, parentslug)";
	private static final String	INDEX_CSE_USER_PARENTSLUG					= "CREATE INDEX IF NOT EXISTS index_p on cse (user, parentslug)";
	/**
	 * Rows must differ in at least one of slug, user, contentsource, parentslug and type. SQLite
	 * treats NULLs as distinct in a unique index, so rows with a NULL in any of those columns
	 * never clash. IF NOT EXISTS skips any index that already has this name, which is why
	 * onUpgrade drops unique_index_sucp before recreating it when the definition must change.
	 */
	private static final String	UNIQUE_INDEX_CSE_SLUG_USER_CONTENTSOURCE_PARENTSLUG	= "CREATE UNIQUE INDEX IF NOT EXISTS unique_index_sucp on cse (slug, user, contentsource, parentslug, type)";
	private static final String	UNIQUE_INDEX_SUPPORTINGITEMS_EPISODESLUG_SLUG_ITEMTYPE = "CREATE UNIQUE INDEX IF NOT EXISTS unique_index_supportingitems_esi on supportingitems (episodeslug, slug, itemtype)";
	private static final String	INDEX_EM_SLUG								= "CREATE INDEX IF NOT EXISTS index_em_s on episodemedia (slug)";
	private static final String	INDEX_EM_SLUG_SLUG							= "CREATE INDEX IF NOT EXISTS index_em_ss on episodemedia (contentsource,slug)";
	private static final String	INDEX_EM_SLUG_SLUG_USER						= "CREATE INDEX IF NOT EXISTS index_em_ssu on episodemedia (contentsource,slug,user)";
	private static final String	INDEX_P_SLUG								= "CREATE INDEX IF NOT EXISTS index_p_s on preloader (slug)";
	private static final String INDEX_DOCUMENTFORMATS_SLUG_FORMAT       	= "CREATE INDEX IF NOT EXISTS index_documentformats on documentformats (documentslug, doctype)";

	/**
	 * Content table built from raw SQL in onCreate. A column added for older databases by an ALTER
	 * TABLE step in onUpgrade must also appear here with the same type and default, so that both
	 * paths end with the same columns. AUTOINCREMENT on _id keeps SQLite from reusing row ids
	 * after deletes.
	 */
	private static final String	TABLE_CSE_CREATE = "create table if not exists "
			+ DatabaseTables.TABLE_CSE + " ("
			+ "_id integer primary key autoincrement,"
			+ "type integer not null,"
			+ "name text,"
			+ "slug text not null,"
			+ "contentsource text,"
			+ "parentslug text,"
			+ "description text,"
			+ "imageurl text,"
			+ "updatetime int,"
			+ "createdAt int not null default 0,"
			+ "modifiedAt int not null default 0,"
			+ "lastViewed int not null default 0,"
			+ "user text,"
			+ "url text,"
			+ "duration int,"
			+ "userrating int,"
			+ "favoritetype text,"
			+ "ppvmodel text,"
			+ "ispurchased text,"
			+ "published text,"
			+ "doctype text,"
			+ "mimetype text,"
			+ "role int,"
			+ "sortorder int,"
			+ "count int,"
			+ "versionhash text,"
			+ "canAddFiles int DEFAULT 1,"
			+ "price text,"
			+ "currency text,"
			+ "purchaseUrl text,"
			+ "autoStart int DEFAULT 0,"
			+ "viewHint text DEFAULT 'channel',"
			+ "viewHintType text DEFAULT 'unknown',"
			+ "listViewHint text DEFAULT 'list', "
			+ "deliveryModel text,"
			+ "broadcastState text,"
			+ "statusLabel text,"
			+ "watermarkInfo text,"
			+ "webSiteUrl text,"
			+ "keywords text,"
			+ "hierarchy text,"
			+ "canAccessAssetOffline int not null default 0,"
			+ "canShare int not null default 0,"
			+ "isNew int not null default 0 ,"
			+ "storyboardUrl text ,"
			+ "metadata text ,"
			+ "smartTerm text ,"
			+ "shareLinkUrl text ,"
			+ "canBeUsedForAssembly int not null default 0,"
			+ "canCopy int not null default 0,"
			+ "canAddFolders int not null default 0,"
			+ "canEditAssets int not null default 0,"
			+ "canEditMetadata int not null default 0,"
			+ "canEditThumbnail int not null default 0,"
			+ "canEditWatermarks int not null default 0,"
			+ "canDelete int not null default 0,"
			+ "canDownloadAsset int not null default 0,"
			+ "loadUrlInApps int not null default 0,"
			+ "assetState int not null default 0"
			+")";

	/**
	 * The table-level UNIQUE makes the slug, contentsource and user triple one row per
	 * combination. onUpgrade drops and recreates this table for databases older than 178, so no
	 * rows survive that step.
	 */
	final private static String	TABLE_EPISODEMEDIA_CREATE = "CREATE TABLE if not exists "
			+ DatabaseTables.TABLE_EPISODEMEDIA
			+ " (_id integer primary key autoincrement, "
			+ "slug text not null, "
			+ "contentsource text not null, "
			+ "user text not null, "
			+ "bookmark int, "
			+ "url int, "
			+ "duration int, "
			+ "lastused int, "
			+ "downloadstatus int, "
			+ "downloadcompletestatus int, "
			+ "type int, "
			+ "docType int, "
			+ "storeType int not null default 0, "
			+ "hasSecureContent int not null default 0, "
			+ "launched int not null default 0, "
			+ "filesize int, "
			+ " UNIQUE(slug,contentsource,user)"
			+ ")";

	final private static String	TABLE_EXPERIENCED_CREATE = "create table if not exists "
			+ DatabaseTables.TABLE_EXPERIENCED
			+ " (_id integer primary key autoincrement, "
			+ "slug text not null, "
			+ "contentsource text,"
			+ "user text,"
			+ "time int,"
			+ "length int,"
			+ "type text,"
			+ "action text,"
			+ "url text,"
			+ "referrerType int,"
			+ "referrerValue text,"
			+ "whentime text"
			+ ")";

	final private static String	TABLE_EVENTS_CREATE = "create table if not exists "
			+ DatabaseTables.TABLE_EVENTS
			+ " (_id integer primary key autoincrement, "
			+ "event text not null, "
			+ "properties text,"
			+ "user text,"
			+ "source text"
			+ ")";

	private static final String TABLE_IMPRESSIONS_CREATE = "create table if not exists "
			+ DatabaseTables.TABLE_IMPRESSIONS
			+ " (_id integer primary key autoincrement, "
			+ "impression text not null"
			+ ")";

	/**
	 * Bound user accounts. The columns that onUpgrade adds one at a time (isdefault, pinHash,
	 * refreshToken, mfaTypes, emailAddress, userId and others) also appear here, so a fresh
	 * database gets them without those steps. lastupdated is the column onUpgrade sets to -1 on
	 * every row at the end of each upgrade.
	 */
	final private static String	TABLE_BOUNDUSERS_CREATE = "create table if not exists "
			+ DatabaseTables.TABLE_BOUNDUSERS
			+ " (_id integer primary key autoincrement, "
			+ "user text not null, "
			+ "displayName text, "
			+ "userId text, "
			+ "emailAddress text, "
			+ "isdefault int, "
			+ "requiresAuthentication int, "
			+ "authenticated int default 0, "
			+ "authenticatedOffline int default 0, "
			+ "authenticationModel text, "
			+ "pinHash text, "
			+ "pinHashBcrypt text, "
			+ "services text, "
			+ "slug text not null,"
			+ "refreshToken text, "
			+ "additionalValues blob,"
			+ "pinSet int,"
			+ "lastupdated int,"
			+ "mfaTypes int,"
			+ "offlineExpirationMinutes int"
			+ ")";

	final private static String	TABLE_PRELOADER_CREATE = "create table if not exists "
			+ DatabaseTables.TABLE_PRELOADER
			+ " (_id integer primary key autoincrement, "
			+ "slug text not null, "
			+ "showname text, "
			+ "type text,"
			+ "user text,"
			+ "contentsource text)";

	/**
	 * Content source descriptions. Like the bound user table, lastupdated here is reset to -1
	 * after every upgrade, and the later capability columns carry not null default 0 so that
	 * adding them to an existing table succeeds.
	 */
	private static final String TABLE_CONTENTSOURCES_CREATE = "create table if not exists "
			+ DatabaseTables.TABLE_CONTENTSOURCES
			+ " (_id integer primary key autoincrement, "
			+ "slug text not null, "
			+ "mcode text, "
			+ "title text,"
			+ "description text,"
			+ "provider text,"
			+ "imageurl text,"
			+ "requiresauth int,"
			+ "allowsunboundusers int,"
			+ "supportsuserbindings int,"
			+ "usernamerequired int,"
			+ "passwordrequired int,"
			+ "passwordencryptionrequired int,"
			+ "password_hash text,"
			+ "login text,"
			+ "encryptiontype text,"
			+ "encryptionkey text,"
			+ "encryptionkeytype text,"
			+ "issearchable int,"
			+ "requiresssl int,"
			+ "supportsratings int,"
			+ "supportsfavorites int,"
			+ "supportssubscriptions int,"
			+ "supportsexperiences int,"
			+ "contentcachingallowed int,"
			+ "manageAccountUrl text,"
			+ "lastupdated int,"
			+ "supportsCollections int,"
			+ "supportsSharedCollections int,"
			+ "supportsSharedCollectionsPublic int,"
			+ "supportsSharedCollectionsPassword int,"
			+ "supportsSharedCollectionsPermissions int,"
			+ "supportsNotes int,"
			+ "registerAccountUrl text,"
			+ "contactSupport text,"
			+ "disableScreenshots int not null default 0,"
			+ "allowEmailLinksToCollectionItems int not null default 0,"
			+ "supportsLayoutDesigner int not null default 0"
			+ ")";

	final private static String	TABLE_BINDINGMETHODS_CREATE = "create table if not exists "
			+ DatabaseTables.TABLE_BINDINGMETHODS
			+ " (_id integer primary key autoincrement, "
			+ "contentsourceslug text not null, "
			+ "method text not null," + "data text" + ")";

	final private static String	TABLE_MEDIAMODES_CREATE = "create table if not exists "
			+ DatabaseTables.TABLE_MEDIAMODES
			+ " (_id integer primary key autoincrement, "
			+ "contentsource text not null, "
			+ "user text not null, "
			+ "episodeslug text not null, "
			+ "bitrate int, "
			+ "framerate text,"
			+ "url text,"
			+ "streamingServer text,"
			+ "streamingResource text, "
			+ "contentType text,"
			+ "containerType text,"
			+ "audioCodec text,"
			+ "videoCodec text,"
			+ "height text,"
			+ "width text,"
			+ "bandwidth int,"
			+ "licenseUrl text,"
			+ "licenseToken text,"
			+ "playlistUrl text"
			+ ")";

	final private static String	TABLE_DOCUMENTFORMATS_CREATE = "create table if not exists "
			+ DatabaseTables.TABLE_DOCUMENTFORMATS
			+ " (_id integer primary key autoincrement, "
			+ "doctype text not null, "
			+ "documentslug int, "
			+ "url text" + ")";

	final private static String TABLE_SUPPORTINGITEMS_CREATE = "create table if not exists "
			+ DatabaseTables.TABLE_SUPPORTINGITEMS
			+ " (_id integer primary key autoincrement, "
			+ "episodeslug text not null, "
			+ "title text, "
			+ "url text,"
			+ "imageurl text,"
			+ "slug text not null,"
			+ "itemtype text not null"
			+ ")";

	/**
	 * The CHECK on _id lets only a row with _id 1 exist, so the table holds at most one row. An
	 * insert with any other id fails the check, and a second insert with id 1 conflicts with the
	 * primary key.
	 */
	final private static String TABLE_CONFIG_CREATE = "create table if not exists "
			+ DatabaseTables.TABLE_CONFIG
			+ " (_id integer primary key check (_id = 1), "
			+ "deviceId text"
			+ ")";

	/**
	 * Static so that the static SQL helpers can log the exceptions they swallow.
	 */
	private static final Logger	L = Logger.getLogger( SQLiteOpenHelper.class );

	/**
	 * Set to true only by the version-50 upgrade step, after episodemedia gains contentsource and
	 * user columns filled with the '###' default. It is package-visible and never reset in this
	 * class, so it tells whether that step ran on this helper instance.
	 */
	boolean						requireUpdate = false;

	DatabaseHelper(	final Context context ) {
		this( context, DATABASE_NAME );
	}

	/**
	 * The null argument is the cursor factory, so the base helper's default cursors are used. The
	 * version passed here decides whether the base helper calls onCreate or onUpgrade.
	 */
	DatabaseHelper(	final Context context, final String dbName ) {
		super( context, dbName, null, DATABASE_VERSION );
	}

	/**
	 * Runs one statement and logs any exception instead of rethrowing it. The migration steps rely
	 * on this: re-adding a column that exists, or altering a table that was never created, fails
	 * with an error that is logged and skipped, and the next step still runs. The caller cannot
	 * tell that a statement failed.
	 */
	private static void execSqlSafe(final SQLiteDatabase db, final String sql ) {
		try {
			db.execSQL( sql );
		} catch ( Exception e ) {
			L.e( e );
		}
	}

	/**
	 * Issues one ALTER TABLE per column, each through execSqlSafe, so a failing column does not
	 * stop the ones after it. Example: addColumns(db, t, A, B) on a table that already has A logs
	 * the duplicate-column error for A and still adds B. The Enum bound limits callers to
	 * constants of a column enum.
	 */
	private static <T extends Enum<T> & IDatabaseManager.ColumnEx> void addColumns(final SQLiteDatabase db, final String tableName, final T... columns ) {
		for ( final T column : columns ) {
			final String alterTableSql = buildAddColumnSql( tableName, column );

			execSqlSafe( db, alterTableSql );
		}
	}

	/**
	 * Overload without foreign keys. It passes null so that buildCreateTableSql emits no FOREIGN
	 * KEY clauses. A null or empty uniqueConstraints array likewise means no UNIQUE clause.
	 */
	private static <T extends IDatabaseManager.ColumnEx> void createTable(final SQLiteDatabase db, final String tableName, final Class<T> columnsEnum, final T[] uniqueConstraints ) {
		final String tableCreateSql = buildCreateTableSql( tableName, columnsEnum, uniqueConstraints, null );

		execSqlSafe( db, tableCreateSql );
	}

	/**
	 * Same as the shorter overload, but adds one FOREIGN KEY clause for each constant of
	 * foreignKeyEnum.
	 */
	private static <TCol extends IDatabaseManager.ColumnEx, TKey extends IDatabaseManager.ForeignKey> void
	createTable( final SQLiteDatabase db, final String tableName, final Class<TCol> columnsEnum, final TCol[] uniqueConstraints, final Class<TKey> foreignKeyEnum ) {
		final String tableCreateSql = buildCreateTableSql( tableName, columnsEnum, uniqueConstraints, foreignKeyEnum );

		execSqlSafe( db, tableCreateSql );
	}

	/**
	 * IF EXISTS makes this a no-op for a missing table. For an existing table every row is lost,
	 * and each call in this class is followed by recreating the same table.
	 */
	private static void dropTable(final SQLiteDatabase db, final String tableName ) {
		execSqlSafe( db, "DROP TABLE IF EXISTS " + tableName );
	}

	/**
	 * Builds CREATE TABLE text from a column enum. Each constant becomes one "name definition"
	 * entry in declaration order, so enum order is column order. Foreign keys, when given, follow
	 * the columns, and the optional composite UNIQUE comes last. Example: columns id "integer
	 * primary key" and slug "text", a cascading key on slug to table x, and unique {slug} give
	 * CREATE TABLE IF NOT EXISTS t (id integer primary key, slug text, FOREIGN KEY (slug)
	 * REFERENCES x (_id) ON DELETE CASCADE, UNIQUE(slug)).
	 */
	private static <TCol extends IDatabaseManager.ColumnEx, TKey extends IDatabaseManager.ForeignKey> String
	buildCreateTableSql(final String tableName, final Class<TCol> columnsEnum, @Nullable final TCol[] uniqueConstraints, @Nullable final Class<TKey> foreignKeyEnum ) {
		// columnsEnum must be an enum class: getEnumConstants returns null for any other class,
		// and the loop below would then throw.
		final TCol[] enumConstants = columnsEnum.getEnumConstants();

		// 300 is only the initial capacity; the builder grows as needed for longer tables.
		final StringBuilder tableCreateSql = new StringBuilder( 300 );
		tableCreateSql.append( "CREATE TABLE IF NOT EXISTS " ).append( tableName ).append( " (" );

		// The separator goes before every entry except the first, so there is no trailing comma
		// after the last column.
		for ( int i = 0; i < enumConstants.length; ++i ) {
			if ( i > 0 ) {
				tableCreateSql.append( ", " );
			}

			final IDatabaseManager.ColumnEx column = enumConstants[ i ];

			tableCreateSql.append( column.column() ).append( " " ).append( column.getColumnDefinitions() );
		}
		if ( foreignKeyEnum != null ) {
			// Each key points at the _id column of its target table, and that column is fixed
			// here. Any table named by a ForeignKey constant must therefore have an _id column.
			final IDatabaseManager.ForeignKey[] foreignKeys = foreignKeyEnum.getEnumConstants();
			for ( int i = 0; i < foreignKeys.length; i++ ) {
				final IDatabaseManager.ForeignKey key = foreignKeys[ i ];
				tableCreateSql.append( ", FOREIGN KEY (" ).append( key.column() ).append( ") REFERENCES " ).append( key.table() );
				tableCreateSql.append( " (" ).append( "_id" ).append( ')' );
				// With cascade, deleting the referenced row in the target table also deletes the
				// matching rows in this table, provided SQLite's foreign key enforcement is on for
				// the connection.
				if ( key.shouldDeleteCascade() ) {
					tableCreateSql.append( " ON DELETE CASCADE" );
				}
			}
		}

		// null and an empty array both skip the clause. Otherwise the listed columns form one
		// composite constraint: {slug, user} becomes UNIQUE(slug,user), which still allows the
		// same slug for different users.
		if ( uniqueConstraints != null && uniqueConstraints.length > 0 ) {
			tableCreateSql.append( ", UNIQUE(" );
			for ( int i = 0; i < uniqueConstraints.length; ++i ) {
				if ( i > 0 ) {
					tableCreateSql.append( ',' );
				}

				tableCreateSql.append( uniqueConstraints[ i ].column() );
			}
			tableCreateSql.append( ')' );
		}

		// Closes the parenthesis opened after the table name, after any key and unique clauses.
		tableCreateSql.append( ')' );

		return tableCreateSql.toString();
	}

	/**
	 * Example: a column x with definition "int" on table t gives ALTER TABLE t ADD COLUMN x int.
	 * SQLite's ADD COLUMN cannot add a PRIMARY KEY or UNIQUE column, and it needs a non-null
	 * default for NOT NULL. An enum definition that breaks these rules makes the statement fail,
	 * which execSqlSafe only logs.
	 */
	private static <T extends Enum<T>& IDatabaseManager.ColumnEx> String buildAddColumnSql(final String tableName, final T column ) {
		final String tableCreateSql =
				"ALTER TABLE " + tableName + " ADD COLUMN " + column.column() + " " + column.getColumnDefinitions();

		return tableCreateSql;
    }

    private static void createDeviceSettingsTable(final SQLiteDatabase db ) {
		createTable( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), DeviceSettingsColumn.class, null );
    }

    /**
     * Channel data gets both the enum's composite unique constraint and the foreign keys declared
     * by ChannelDataKey.
     */
    private static void createChannelDataTable(final SQLiteDatabase db) {
        createTable(
			db,
			DatabaseTables.TABLE_CHANNEL_DATA.getTableName(),
			ChannelDataColumn.class,
			ChannelDataColumn.COMPOSITE_UNIQUE_CONSTRAINT,
			ChannelDataKey.class
        );
    }

    private static void createChannelElementsCountTable(final SQLiteDatabase db) {
		createTable(
			db,
			DatabaseTables.TABLE_CHANNEL_ELEMENTS_COUNT.getTableName(),
			ChannelElementsCountColumn.class,
			null
		);
    }

    /**
     * Channel labels take their composite unique constraint from the enum and their foreign keys
     * from ChannelLabelsKey. onUpgrade rebuilds this table for databases from version 160 to 181.
     */
    private static void createChannelLabelsTable(final SQLiteDatabase db) {
		createTable(
			db,
			DatabaseTables.TABLE_CHANNEL_LABEL.getTableName(),
			ChannelLabelColumn.class,
			ChannelLabelColumn.COMPOSITE_UNIQUE_CONSTRAINT,
			ChannelLabelsKey.class
		);
    }

    private static void createSubscribedChannelsTable(final SQLiteDatabase db) {
		createTable(
			db,
			DatabaseTables.TABLE_SUBSCRIBED_CHANNELS.getTableName(),
			SubscribedChannelsColumn.class,
			SubscribedChannelsColumn.COMPOSITE_UNIQUE_CONSTRAINT
		);
    }

    private static void createLoggedDataTable(final SQLiteDatabase db) {
		createTable( db, DatabaseTables.TABLE_LOGGED_DATA.getTableName(), LoggedDataColumn.class, null );
    }

    private static void createCollectionsTable(final SQLiteDatabase db) {
		createTable(
			db,
			DatabaseTables.TABLE_COLLECTIONS.getTableName(),
			CollectionsColumn.class,
			new CollectionsColumn[]{ CollectionsColumn.SLUG, CollectionsColumn.USER, CollectionsColumn.CONTENTSOURCE }
		);
    }

    private static void createCollectionItemsTable(final SQLiteDatabase db) {
		createTable( db, DatabaseTables.TABLE_COLLECTION_ITEMS.getTableName(), CollectionItemsColumn.class, null );
    }

    private static void createInteractiveDataTable(final SQLiteDatabase db) {
		createTable( db, DatabaseTables.TABLE_INTERACTIVES_DATA.getTableName(), InteractiveDataColumn.class, null );
    }

    /**
     * Unique over slug, content source and user, so each item has one downloader row per user and
     * source. A second insert of the same triple conflicts.
     */
    private static void createDownloaderItemsTable(final SQLiteDatabase db ) {
		final DownloaderItemsColumn[] compositeTableKey = {
				DownloaderItemsColumn.SLUG,
				DownloaderItemsColumn.CONTENT_SOURCE,
				DownloaderItemsColumn.USER
		};
		createTable( db, DatabaseTables.TABLE_DOWNLOADER_ITEMS.getTableName(), DownloaderItemsColumn.class, compositeTableKey );
    }

    /**
     * Five download item tables (top, data, document, episode and bottom) share
     * DownloadItemsColumn, ITEM_ID as their single unique column and DownloadItemsKey for foreign
     * keys; only the table name differs. A change to that enum affects all five, and onUpgrade
     * creates them together for databases older than 157.
     */
    private static void createTopDownloadItemsTable(final SQLiteDatabase db) {
        final DownloadItemsColumn [] Key = { DownloadItemsColumn.ITEM_ID };
		createTable(
			db,
			DatabaseTables.TABLE_TOP_DOWNLOAD_ITEMS.getTableName(),
			DownloadItemsColumn.class,
			Key,
			DownloadItemsKey.class
		);
    }

	private static void createDataDownloadItemsTable( final SQLiteDatabase db ) {
        final DownloadItemsColumn [] Key = { DownloadItemsColumn.ITEM_ID };
		createTable(
			db,
			DatabaseTables.TABLE_DATA_DOWNLOAD_ITEMS.getTableName(),
			DownloadItemsColumn.class,
			Key,
			DownloadItemsKey.class
		);
    }

	private static void createDocumentDownloadItemsTable( final SQLiteDatabase db ) {
        final DownloadItemsColumn [] Key = { DownloadItemsColumn.ITEM_ID };
		createTable(
			db,
			DatabaseTables.TABLE_DOCUMENT_DOWNLOAD_ITEMS.getTableName(),
			DownloadItemsColumn.class,
			Key,
			DownloadItemsKey.class
		);
    }

	private static void createEpisodeDownloadItemsTable( final SQLiteDatabase db ) {
		final DownloadItemsColumn [] Key = { DownloadItemsColumn.ITEM_ID };
		createTable(
				db,
				DatabaseTables.TABLE_EPISODE_DOWNLOAD_ITEMS.getTableName(),
				DownloadItemsColumn.class,
				Key,
				DownloadItemsKey.class
		);
	}

	private static void createBottomDownloadItemsTable( final SQLiteDatabase db ) {
        final DownloadItemsColumn [] Key = { DownloadItemsColumn.ITEM_ID };
		createTable(
			db,
			DatabaseTables.TABLE_BOTTOM_DOWNLOAD_ITEMS.getTableName(),
			DownloadItemsColumn.class,
			Key,
			DownloadItemsKey.class
		);
    }

    /**
     * Allows one logged-out row per content source and user pair.
     */
    private static void createLoggedOutTable(final SQLiteDatabase db) {
		final LoggedOutColumn[] compositeTableKey = { LoggedOutColumn.CONTENT_SOURCE, LoggedOutColumn.USER };
		createTable( db, DatabaseTables.TABLE_LOGGED_OUT.getTableName(), LoggedOutColumn.class, compositeTableKey );
    }

    private static void createDeletedCollectionsTable(final SQLiteDatabase db) {
		createTable( db, DatabaseTables.TABLE_DELETED_COLLECTIONS.getTableName(), DeletedCollectionsColumn.class, null );
    }

    /**
     * Unique over collection id and slug, so an item appears once per collection in the
     * pending-sync table.
     */
    private static void createNotSyncronizedCollectionItemsTable(final SQLiteDatabase db) {
		final NotSynchronizedCollectionItems[] compositeTableKey = {
				NotSynchronizedCollectionItems.COLLECTION_ID,
				NotSynchronizedCollectionItems.SLUG
		};

		createTable(
			db,
			DatabaseTables.TABLE_NOT_SYNCHRONIZED_COLLECTION_ITEMS.getTableName(),
			NotSynchronizedCollectionItems.class,
			compositeTableKey
		);
    }

    private static void createSendEmailTable(final SQLiteDatabase db) {
		createTable( db, DatabaseTables.TABLE_SEND_EMAIL.getTableName(), SendEmailColumn.class, null );
	}

    private static void createDocumentPagesTable(final SQLiteDatabase db) {
		createTable( db, DatabaseTables.TABLE_DOCUMENT_PAGES.getTableName(), DocumentPagesColumn.class, null );
	}

    private static void createSharedInCollectionsTable(final SQLiteDatabase db) {
		createTable(
			db,
			DatabaseTables.TABLE_SHARED_IN_COLLECTIONS.getTableName(),
			SharedInCollectionsColumn.class,
			SharedInCollectionsColumn.COMPOSITE_UNIQUE_CONSTRAINT
		);
    }

    private static void createSharedInCollectionItemsTable(final SQLiteDatabase db) {
		createTable(
			db,
			DatabaseTables.TABLE_SHARED_IN_COLLECTION_ITEMS.getTableName(),
			SharedInCollectionItemsColumn.class,
			null
		);
    }

    /**
     * Reuses DeletedCollectionsColumn, so this table has exactly the columns of the deleted
     * collections table.
     */
    private static void createDeletedSharedInCollectionsTable(final SQLiteDatabase db) {
		createTable(
			db,
			DatabaseTables.TABLE_SHARED_IN_DELETED_COLLECTIONS.getTableName(),
			DeletedCollectionsColumn.class,
			null
		);
    }

    /**
     * Unique over collection slug and slug, so each share entry appears once per collection.
     */
    private static void createCollectionShareTable(final SQLiteDatabase db) {
		createTable(
			db,
			DatabaseTables.TABLE_COLLECTION_SHARE.getTableName(),
			CollectionShareColumn.class,
			new CollectionShareColumn[]{ CollectionShareColumn.COLLECTION_SLUG, CollectionShareColumn.SLUG }
		);
    }

    private static void createSharePermissionTable(final SQLiteDatabase db) {
		createTable( db, DatabaseTables.TABLE_SHARE_PERMISSION.getTableName(), SharePermissionColumn.class, null );
    }

    private static void createNoteTable(final SQLiteDatabase db) {
    	createTable(
			db,
			DatabaseTables.TABLE_NOTE.getTableName(),
			NoteColumn.class,
			NoteColumn.COMPOSITE_UNIQUE_CONSTRAINT
		);
    }

    private static void createNoteNotSynchronizedTable(final SQLiteDatabase db) {
		createTable( db, DatabaseTables.TABLE_NOT_SYNCHRONIZED_NOTES.getTableName(), NotSynchronizedNoteColumn.class, null );
    }

    private static void createInteractiveDataNotSynchronizedTable(final SQLiteDatabase db) {
		createTable(
			db,
			DatabaseTables.TABLE_NOT_SYNCHRONIZED_INTERACTIVE_DATA.getTableName(),
			NotSynchronizedInteractiveDataColumn.class,
			null
		);
    }

    /**
     * Creates three workspace tables, none with a unique clause. Both onCreate and the version-201
     * upgrade step call it.
     */
    private static void createWorkspaceTables(final SQLiteDatabase db) {
		createTable( db, DatabaseTables.TABLE_WORKSPACE.getTableName(), WorkspaceColumn.class, null );
		createTable( db, DatabaseTables.TABLE_WORKSPACE_PAGE.getTableName(), WorkspacePageColumn.class, null );
		createTable( db, DatabaseTables.TABLE_WORKSPACE_PAGE_ROW.getTableName(), WorkspacePageRowColumn.class, null );
    }

	/**
	 * The base helper calls this only for a database with no schema version yet, and onUpgrade
	 * calls it for databases older than 9. The fixed-SQL tables and indexes use db.execSQL
	 * directly, so a failure there throws out of onCreate. The enum-built tables, from
	 * createDeviceSettingsTable onward, go through execSqlSafe and only log their failures.
	 */
	@Override
	public void onCreate( final SQLiteDatabase db ) {
		db.execSQL( TABLE_CSE_CREATE );
		db.execSQL( TABLE_EPISODEMEDIA_CREATE );
		db.execSQL( TABLE_EXPERIENCED_CREATE );
		db.execSQL( TABLE_EVENTS_CREATE );
		db.execSQL( TABLE_IMPRESSIONS_CREATE );
		db.execSQL( TABLE_CONTENTSOURCES_CREATE );
		db.execSQL( TABLE_MEDIAMODES_CREATE );
		db.execSQL( TABLE_BINDINGMETHODS_CREATE );
		db.execSQL( TABLE_DOCUMENTFORMATS_CREATE );
		db.execSQL( TABLE_SUPPORTINGITEMS_CREATE );

		// Only SQLiteException is caught for the bound user and preloader tables, so onCreate
		// continues to the indexes. Any other exception type still propagates.
		try {
			db.execSQL( TABLE_BOUNDUSERS_CREATE );
		} catch ( SQLiteException ex ) {
			L.e( "onCreate: COULD NOT CREATE TABLE_BOUNDUSERS: ", ex );
		}

		try {
			db.execSQL( TABLE_PRELOADER_CREATE );
		} catch ( SQLiteException ex ) {
			L.e( "onCreate: COULD NOT CREATE TABLE_PRELOADER: ", ex );
		}

		// The indexes come after the fixed-SQL tables because each one names a table that must
		// already exist. They use db.execSQL, so a missing table throws here.
		db.execSQL( INDEX_CSE_USER_CONTENTSOURCE_PARENTSLUG );
		db.execSQL( INDEX_CSE_USER_CONTENTSOURCE_SLUG );
		db.execSQL( INDEX_CSE_USER_SLUG );
		db.execSQL( INDEX_CSE_USER_PARENTSLUG );
		db.execSQL( UNIQUE_INDEX_CSE_SLUG_USER_CONTENTSOURCE_PARENTSLUG );
		db.execSQL( UNIQUE_INDEX_SUPPORTINGITEMS_EPISODESLUG_SLUG_ITEMTYPE );
		db.execSQL( INDEX_EM_SLUG );
		db.execSQL( INDEX_P_SLUG );
		db.execSQL( INDEX_EM_SLUG_SLUG );
		db.execSQL( INDEX_EM_SLUG_SLUG_USER );
		db.execSQL( INDEX_DOCUMENTFORMATS_SLUG_FORMAT );
		// Single-row config table; see the CHECK on _id in its definition.
		db.execSQL( TABLE_CONFIG_CREATE );

		createDeviceSettingsTable( db );
		createChannelDataTable( db );
		createChannelElementsCountTable( db );
		createChannelLabelsTable( db );
		// MMPM pages are created inline with the enum's composite unique constraint. The
		// version-97 upgrade step makes the same call.
		createTable(
			db,
			DatabaseTables.TABLE_MMPM_PAGES.getTableName(),
			MmpmPageColumn.class,
			MmpmPageColumn.COMPOSITE_UNIQUE_CONSTRAINT
		);
		createSubscribedChannelsTable( db );
		createLoggedDataTable( db );
		createCollectionsTable( db );
		createCollectionItemsTable( db );
		createInteractiveDataTable( db );
		createDownloaderItemsTable( db );
		createTopDownloadItemsTable( db );
		createDataDownloadItemsTable( db );
		createDocumentDownloadItemsTable( db );
		createEpisodeDownloadItemsTable( db );
		createBottomDownloadItemsTable( db );
		createLoggedOutTable( db );
		createDeletedCollectionsTable( db );
		createNotSyncronizedCollectionItemsTable( db );
		createSendEmailTable( db );
		createDocumentPagesTable( db );
		createSharedInCollectionsTable( db );
		createSharedInCollectionItemsTable( db );
		createDeletedSharedInCollectionsTable( db );
		createCollectionShareTable( db );
		createSharePermissionTable( db );
		createNoteTable( db );
		createNoteNotSynchronizedTable( db );
		createInteractiveDataNotSynchronizedTable( db );
		createWorkspaceTables( db );
	}

	/**
	 * Writes cv into every row of the table, since the where clause is null. Any exception is
	 * logged instead of thrown.
	 */
	private static void updateSafe( final SQLiteDatabase db, final String tableName, final ContentValues cv ) {
		try {
			db.update( tableName, cv, null, null );
		} catch ( Exception e ) {
			L.e( e );
		}
	}

	/**
	 * Steps are keyed only on oldVersion; newVersion is only logged. Each oldVersion < N block
	 * runs for every database older than N, in file order, so one call can run many blocks.
	 * Example: from 165, every block with N above 165 runs, plus range blocks that contain 165,
	 * such as 160 < old < 168, 159 < old < 182 and 150 < old < 180. Blocks with N of 165 or below
	 * are skipped.
	 */
	@Override
	public void onUpgrade( final SQLiteDatabase db, final int oldVersion, final int newVersion ) {

		L.d( "Upgrading database from version %d to %d", oldVersion, newVersion );

		// Databases older than 9 drop their old tables, rerun onCreate, and then fall through
		// every later block too. Most later ALTERs then hit columns onCreate already made and are
		// logged and skipped by execSqlSafe. The drop-and-recreate blocks rebuild tables that are
		// still empty.
		if ( oldVersion < 9 ) {
			execSqlSafe( db, "DROP TABLE IF EXISTS channels" );
			execSqlSafe( db, "DROP TABLE IF EXISTS episodes" );
			execSqlSafe( db, "DROP TABLE IF EXISTS shows" );
			execSqlSafe( db, "DROP TABLE IF EXISTS " + DatabaseTables.TABLE_EPISODEMEDIA );
			execSqlSafe( db, "DROP TABLE IF EXISTS " + DatabaseTables.TABLE_EXPERIENCED );
			onCreate( db );
		}

		if ( oldVersion < 10 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column isdefault int" );
		}

		// Adds showname and fills it from shows by slug. The correlated subquery yields NULL for
		// preloader rows with no matching show. The fill must run before shows is dropped in the
		// version-15 block.
		if ( oldVersion < 12 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_PRELOADER + " add column showname text" );
			execSqlSafe( db, "update preloader set showname=(select shows.name from shows where shows.slug=preloader.slug);" );
		}

		if ( oldVersion < 13 ) {
			execSqlSafe( db, "update preloader set showname=(select shows.name from shows where shows.slug=preloader.slug);" );
		}

		if ( oldVersion < 15 ) {
			execSqlSafe( db, "DROP TABLE IF EXISTS channels" );
			execSqlSafe( db, "DROP TABLE IF EXISTS episodes" );
			execSqlSafe( db, "DROP TABLE IF EXISTS shows" );
		}

		if ( oldVersion < 16 ) {
			execSqlSafe( db, TABLE_MEDIAMODES_CREATE );
		}

		// Deletes every content source row but keeps the table.
		if ( oldVersion < 18 ) {
			execSqlSafe( db, "DELETE FROM " + DatabaseTables.TABLE_CONTENTSOURCES );
		}

		if ( oldVersion < 19 ) {
			execSqlSafe( db, TABLE_BINDINGMETHODS_CREATE );
			execSqlSafe( db, "DELETE FROM " + DatabaseTables.TABLE_CONTENTSOURCES );
		}

		if ( oldVersion < 23 ) {
			execSqlSafe( db, INDEX_CSE_USER_SLUG );
			execSqlSafe( db, INDEX_CSE_USER_CONTENTSOURCE_PARENTSLUG );
			execSqlSafe( db, INDEX_CSE_USER_PARENTSLUG );
		}

		if ( oldVersion < 24 ) {
			execSqlSafe( db, "DROP TABLE IF EXISTS " + DatabaseTables.TABLE_MEDIAMODES );
			execSqlSafe( db, TABLE_MEDIAMODES_CREATE );
		}

		if ( oldVersion < 26 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column ppvmodel text" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column ispurchased text" );
		}

		// Removes every row from the content table but keeps the table.
		if ( oldVersion < 28 ) {
			execSqlSafe( db, "delete from " + DatabaseTables.TABLE_CSE );
		}

		// Plain DROP TABLE without IF EXISTS errors on a missing table. execSqlSafe logs that
		// error, and the create that follows still runs.
		if ( oldVersion < 29 ) {
			execSqlSafe( db, "drop table " + DatabaseTables.TABLE_PRELOADER );
			execSqlSafe( db, TABLE_PRELOADER_CREATE );
		}

		if ( oldVersion < 32 ) {
			execSqlSafe( db, TABLE_SUPPORTINGITEMS_CREATE );
			execSqlSafe( db, UNIQUE_INDEX_SUPPORTINGITEMS_EPISODESLUG_SLUG_ITEMTYPE );
		}

		if ( oldVersion < 34 ) {
			execSqlSafe( db, "DROP TABLE IF EXISTS " + DatabaseTables.TABLE_DOCUMENTFORMATS );
			execSqlSafe( db, TABLE_DOCUMENTFORMATS_CREATE );
		}

		// unique_index_suc is removed and unique_index_sucp takes its place. If existing rows
		// already break the new uniqueness, the create fails and is only logged, leaving no unique
		// index on those columns.
		if ( oldVersion < 35 ) {
			execSqlSafe( db, "DROP INDEX IF EXISTS unique_index_suc" );
			execSqlSafe( db, UNIQUE_INDEX_CSE_SLUG_USER_CONTENTSOURCE_PARENTSLUG );
		}

		if ( oldVersion < 37 ) {
			execSqlSafe( db, INDEX_EM_SLUG );
			execSqlSafe( db, INDEX_P_SLUG );
		}

		// Rows whose contentsource is 'defaultcs' in cse and preloader are moved to the
		// replacement literal in these statements.
		if ( oldVersion < 38 ) {
			execSqlSafe( db, "UPDATE cse SET contentsource='__zenveria__' WHERE contentsource='defaultcs'" );
			execSqlSafe( db, "UPDATE preloader SET contentsource='__zenveria__' WHERE contentsource='defaultcs'" );
		}

		if ( oldVersion < 41 ) {
			execSqlSafe( db, "DROP TABLE IF EXISTS " + DatabaseTables.TABLE_EXPERIENCED );
			execSqlSafe( db, TABLE_EXPERIENCED_CREATE );
		}

		if ( oldVersion < 43 ) {
			execSqlSafe( db, "DROP TABLE IF EXISTS " + DatabaseTables.TABLE_BOUNDUSERS );
			execSqlSafe( db, TABLE_BOUNDUSERS_CREATE );
		}

		if ( oldVersion < 44 ) {
			execSqlSafe( db, "DROP TABLE IF EXISTS " + DatabaseTables.TABLE_CONTENTSOURCES );
			execSqlSafe( db, TABLE_CONTENTSOURCES_CREATE );
		}

		if ( oldVersion < 45 ) {
			execSqlSafe( db, "DROP TABLE IF EXISTS " + DatabaseTables.TABLE_IMPRESSIONS );
			execSqlSafe( db, TABLE_IMPRESSIONS_CREATE );
		}

		// Each table is dropped before it is created because CREATE ... IF NOT EXISTS would
		// otherwise keep the existing definition. The same applies to unique_index_sucp: dropping
		// it first lets the five-column definition, including type, replace any index with that
		// name.
		if ( oldVersion < 49 ) {
			execSqlSafe( db, "DROP TABLE IF EXISTS " + DatabaseTables.TABLE_CONTENTSOURCES );
			execSqlSafe( db, TABLE_CONTENTSOURCES_CREATE );
			execSqlSafe( db, "DROP INDEX IF EXISTS unique_index_sucp" );
			execSqlSafe( db, UNIQUE_INDEX_CSE_SLUG_USER_CONTENTSOURCE_PARENTSLUG );
		}

		// The new columns are NOT NULL, which SQLite's ADD COLUMN accepts only with a non-null
		// default, so existing rows receive '###'. requireUpdate is then set on this instance.
		if ( oldVersion < 50 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_EPISODEMEDIA + " add column contentsource text not null DEFAULT '###'" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_EPISODEMEDIA + " add column user text not null DEFAULT '###'" );
			execSqlSafe( db, INDEX_EM_SLUG_SLUG );
			execSqlSafe( db, INDEX_EM_SLUG_SLUG_USER );
			requireUpdate = true;
		}

		// A shared prefix builds each statement. Each column is a separate ALTER because SQLite
		// adds one column per statement, and a failure on one column does not block the others.
		if ( oldVersion < 53 ) {
			String add = "alter table " + DatabaseTables.TABLE_CSE + " add column ";
			execSqlSafe( db, add + "autoStart int DEFAULT 0" );
			execSqlSafe( db, add + "viewHint text DEFAULT 'channel'" );
			execSqlSafe( db, add + "viewHintType text DEFAULT 'unknown'" );
			execSqlSafe( db, add + "listViewHint text DEFAULT 'list'" );
		}

		if ( oldVersion < 57 ) {
			execSqlSafe( db, "DROP TABLE IF EXISTS " + DatabaseTables.TABLE_RECENT_SEARCHES );
		}

		// Rows whose downloadcompletestatus is 4 get downloadstatus set to the code of
		// MediaEntry.DownloadStatus.ERASED and downloadcompletestatus set to -1. This update is
		// not wrapped, so an exception here propagates out of onUpgrade.
		if ( oldVersion < 58 ) {
			final ContentValues cv = new ContentValues();

			cv.put(
				"downloadstatus",
				MediaEntry.DownloadStatus.ERASED.code()
			);
			cv.put(
				"downloadcompletestatus",
				-1
			);

			db.update(
				DatabaseTables.TABLE_EPISODEMEDIA.getTableName(),
				cv,
				"downloadcompletestatus=4",
				null
			);
		}

		if ( oldVersion < 62 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_EPISODEMEDIA + " add column duration int" );
		}

		if ( oldVersion < 63 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column price text" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column currency text" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column purchaseUrl text" );
		}

		if ( oldVersion < 64 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column requiresAuthentication int" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column authenticationModel text" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column pinHash text" );
		}

		// Adds type and then sets it to 2 on every episodemedia row, since updateSafe passes no
		// where clause. A failing update is logged, not thrown.
		if ( oldVersion < 66 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_EPISODEMEDIA + " add column type int" );
			final ContentValues cv = new ContentValues();
			cv.put( "type", 2 );
			updateSafe( db, DatabaseTables.TABLE_EPISODEMEDIA.getTableName(), cv );
		}

		if ( oldVersion < 67 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column password_hash text" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column login text" );
		}

		if ( oldVersion < 71 ) {
        	String add = "alter table " + DatabaseTables.TABLE_MEDIAMODES + " add column ";
			execSqlSafe( db, add + "streamingServer text" );
			execSqlSafe( db, add + "streamingResource text" );
            execSqlSafe( db, add + "contentsource text");
            execSqlSafe( db, add + "user text" );
            execSqlSafe( db, add + "contentType text" );
			execSqlSafe( db, add + "containerType text" );
			execSqlSafe( db, add + "audioCodec text" );
			execSqlSafe( db, add + "videoCodec text" );
			execSqlSafe( db, add + "height text");
			execSqlSafe( db, add + "width text");

			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column deliveryModel text" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column broadcastState text" );
		}

		if ( oldVersion < 72 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_EPISODEMEDIA + " add column url int" );
		}

		if ( oldVersion < 73 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BINDINGMETHODS + " add column data text" );
		}

		if ( oldVersion < 74 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column requiresssl int" );
		}

		if ( oldVersion < 75 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column displayName text" );
		}

		if ( oldVersion < 76 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_EXPERIENCED + " add column referrerType int" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_EXPERIENCED + " add column referrerValue text" );
		}

		// Databases older than 77 never had device settings, so the table is simply created.
		// Databases from 77 to 158 have it dropped and rebuilt from DeviceSettingsColumn, which
		// loses the stored settings but yields every current column.
		if ( oldVersion < 77 ) {
			createDeviceSettingsTable( db );
		}
		else if ( oldVersion < 159 ) {
			dropTable( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName() );
			createDeviceSettingsTable( db );
		}

		if ( oldVersion < 78 ) {
			execSqlSafe( db, "DROP TABLE IF EXISTS IMAGE_TEXT_COLOR" );
		}

		// Like the other device-settings column blocks, this one has a lower bound of 76 <
		// oldVersion. That excludes databases whose device settings table was first created in
		// this same pass from the full enum.
		if ( 76 < oldVersion && oldVersion < 79 ) {
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_DEVICE_SETTINGS + " add column " + DeviceSettingsColumn.STATUS_LABEL_COLORS + " text"
			);
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column statusLabel text" );
		}

		if ( oldVersion < 80 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_EPISODEMEDIA + " add column docType int" );
		}

		if ( 76 < oldVersion && oldVersion < 81 ) {
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_DEVICE_SETTINGS + " add column " + DeviceSettingsColumn.DEFAULT_BROWSE_MODEL + " int"
			);
		}

		if ( oldVersion < 83 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column services text" );
		}

		// For databases from 77 to 158 the device settings table was just rebuilt from the enum in
		// this pass, so this ALTER meets an existing column and execSqlSafe logs it.
		if ( 76 < oldVersion && oldVersion < 86 ) {
			addColumns( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), DeviceSettingsColumn.SYNC_TIME );
		}

		if ( oldVersion < 88 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_EPISODEMEDIA + " add column storeType int not null default 0" );
		}

		if ( oldVersion < 89 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column webSiteUrl text" );
		}

		if ( oldVersion < 91 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_EPISODEMEDIA + " add column hasSecureContent int not null default 0" );
		}

		if ( oldVersion < 92 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column manageAccountUrl text" );
		}

		if ( 76 < oldVersion && oldVersion < 95 ) {
			addColumns( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), DeviceSettingsColumn.TERMS_OF_USE_URL );
		}

		// Drops the MMPM files table and creates the pages table with the enum's composite unique
		// constraint, the same call onCreate makes.
		if ( oldVersion < 97 ) {
			execSqlSafe( db, "DROP TABLE IF EXISTS " + DatabaseTables.TABLE_MMPM_FILES );
			createTable(
				db,
				DatabaseTables.TABLE_MMPM_PAGES.getTableName(),
				MmpmPageColumn.class,
				MmpmPageColumn.COMPOSITE_UNIQUE_CONSTRAINT
			);
		}

		if ( oldVersion < 98 ) {
    		execSqlSafe(
    			db,
    			"alter table " + DatabaseTables.TABLE_CSE + " add column createdAt int not null default 0"
    		);
		}

		if ( oldVersion < 99 ) {
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_EPISODEMEDIA + " add column launched" +
					" int not null default 0"
			);
		}

		if ( oldVersion < 100 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column watermarkInfo text" );
		}

		if ( 76 < oldVersion && oldVersion < 101 ) {
			addColumns( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), DeviceSettingsColumn.IMAGES_BASE_URL );
		}

		if ( oldVersion < 104 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column canShare int not null default 0" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column canAccessAssetOffline int not null default 0" );
		}

		if ( 76 < oldVersion && oldVersion < 105 ) {
			addColumns( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), DeviceSettingsColumn.SHOW_SYNC_STATUS );
		}

		if ( 76 < oldVersion && oldVersion < 106 ) {
			addColumns( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), DeviceSettingsColumn.NOTIFICATION );
		}

		if ( oldVersion < 108 ) {
			createSubscribedChannelsTable( db );
		}

		if ( oldVersion < 109 ) {
			createLoggedDataTable( db );
		}

		if ( 76 < oldVersion && oldVersion < 110 ) {
			addColumns( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), DeviceSettingsColumn.SHOW_COLLECTIONS );
		}

		if ( oldVersion < 110 ) {
			createCollectionsTable( db );
		}

		if ( oldVersion < 113 ) {
			createCollectionItemsTable( db );
		}

		if ( oldVersion < 116 ) {
			createInteractiveDataTable( db );
		}

		if ( oldVersion < 119 ) {
			createDownloaderItemsTable( db );
		}

		// The lower bound of 115 excludes databases older than 116, whose interactive data table
		// was created from the full enum in this pass. Only tables that existed earlier need
		// CONTENTSOURCE added.
		if ( 115 < oldVersion && oldVersion < 120 ) {
			addColumns( db, DatabaseTables.TABLE_INTERACTIVES_DATA.getTableName(), InteractiveDataColumn.CONTENTSOURCE );
		}

		// The lower bound of 109 excludes databases older than 110, whose collections table was
		// created from the full enum in this pass. The same reasoning applies to the later
		// collections column blocks.
		if ( 109 < oldVersion && oldVersion < 120 ) {
			addColumns( db, DatabaseTables.TABLE_COLLECTIONS.getTableName(), CollectionsColumn.CONTENTSOURCE );
		}

		if ( oldVersion < 122 ) {
    		execSqlSafe(
    			db,
    			"alter table " + DatabaseTables.TABLE_CSE + " add column keywords text"
    		);
		}

		if ( 76 < oldVersion && oldVersion < 125 ) {
			addColumns(
				db,
				DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(),
				DeviceSettingsColumn.SHOW_NEW_BANNERS,
				DeviceSettingsColumn.NEW_BANNERS_ACTIVE_DAYS,
				DeviceSettingsColumn.NEW_BANNERS_BACKGROUND,
				DeviceSettingsColumn.NEW_BANNERS_TEXT,
				DeviceSettingsColumn.NEW_BANNERS_TEXT_COLOR
			);
		}

		if ( oldVersion < 126 ) {
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_CSE + " add column isNew int not null default 0"
			);
		}

		if ( oldVersion < 128 ) {
			createLoggedOutTable( db );
		}

		if ( 76 < oldVersion && oldVersion < 129 ) {
			addColumns( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), DeviceSettingsColumn.ANDROID_NOTIFY_UPGRADE_IF_VERSION_LESS_THAN );
		}

		if ( oldVersion < 130 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column "
				+ "storyboardUrl text" );
		}

		if ( oldVersion < 131 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column "
					+ "metadata text" );
		}

		if ( 76 < oldVersion && oldVersion < 132 ) {
			addColumns( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), DeviceSettingsColumn.LOGIN_TEXT );
		}

		if ( 76 < oldVersion && oldVersion < 133 ) {
			addColumns( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), DeviceSettingsColumn.SCREENSAVER_URL );
		}

		if ( oldVersion < 134 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column "
				+ "refreshToken text" );
		}

		if ( 109 < oldVersion && oldVersion < 135 ) {
			addColumns( db, DatabaseTables.TABLE_COLLECTIONS.getTableName(), CollectionsColumn.SLUG );
		}

		if ( oldVersion < 136 ) {
			createDeletedCollectionsTable( db );
		}

		// For databases older than 113, the collection items table was created from the full enum
		// earlier in this pass. The COLLECTION_SLUG ALTER then fails as a duplicate and is only
		// logged.
		if ( oldVersion < 138 ) {
			createNotSyncronizedCollectionItemsTable( db );
			addColumns( db, DatabaseTables.TABLE_COLLECTION_ITEMS.getTableName(), CollectionItemsColumn.COLLECTION_SLUG );
		}

		if ( oldVersion < 139 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column "
					+ "additionalValues blob" );
		}

		if ( 109 < oldVersion && oldVersion < 140 ) {
			addColumns( db, DatabaseTables.TABLE_COLLECTIONS.getTableName(), CollectionsColumn.MODIFIED_DATE );
		}

		if ( 109 < oldVersion && oldVersion < 162 ) {
			addColumns( db, DatabaseTables.TABLE_COLLECTIONS.getTableName(), CollectionsColumn.CREATED_DATE );
		}

		if ( oldVersion < 141 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column "
				+ "pinSet int" );
		}

		if ( oldVersion < 142 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column "
				+ "pinHashBcrypt text" );
		}

		if ( 76 < oldVersion && oldVersion < 143 ) {
			addColumns( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), DeviceSettingsColumn.SHOW_RICH_ANNOTATIONS );
		}

		if ( oldVersion < 144 ) {
			createDocumentPagesTable( db );
		}

		if (oldVersion < 145) {
			execSqlSafe(db, "alter table "  + DatabaseTables.TABLE_CSE + " add column "
					+ "shareLinkUrl text" );
		}

		if ( oldVersion < 146 ) {
			String add = "alter table " + DatabaseTables.TABLE_MEDIAMODES + " add column ";
			execSqlSafe( db, add + "bandwidth int" );
			execSqlSafe( db, add + "playlistUrl text" );
		}

		if ( 76 < oldVersion && oldVersion < 147 ) {
			addColumns( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), DeviceSettingsColumn.CELLULAR_DOWNLOAD_MAX_SIZE );
		}

		// Creates all five shared-collection tables together. Later column additions to them use a
		// lower bound of 150 for the same reason as the other range blocks.
		if ( oldVersion < 151 ) {
			createSharedInCollectionsTable( db );
			createSharedInCollectionItemsTable( db );
			createDeletedSharedInCollectionsTable( db );
			createCollectionShareTable( db );
			createSharePermissionTable( db );
		}

		if ( 109 < oldVersion && oldVersion < 152 ) {
			addColumns( db, DatabaseTables.TABLE_COLLECTIONS.getTableName(), CollectionsColumn.SHARE_COUNT );
		}

		if ( 150 < oldVersion && oldVersion < 153 ) {
			addColumns( db, DatabaseTables.TABLE_SHARED_IN_COLLECTIONS.getTableName(), SharedInCollectionsColumn.SHARED_BY );
		}

		if ( 109 < oldVersion && oldVersion < 154 ) {
			addColumns(
				db,
				DatabaseTables.TABLE_COLLECTIONS.getTableName(),
				CollectionsColumn.CAN_SHARE_WITH_EMAIL,
				CollectionsColumn.CAN_SHARE_WITH_IN_APP
			);
		}

		if ( oldVersion < 155 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column "
				+ "supportsCollections int" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column "
				+ "supportsSharedCollections int" );
		}

		// Creates the five download item tables. CREATE IF NOT EXISTS leaves any existing one
		// untouched.
		if ( oldVersion < 157 ) {
			createTopDownloadItemsTable( db );
			createDataDownloadItemsTable( db );
			createDocumentDownloadItemsTable( db );
			createEpisodeDownloadItemsTable( db );
			createBottomDownloadItemsTable( db );
		}

		// Channel data is dropped and rebuilt, losing its rows, while the element count and label
		// tables are only created if missing. Those two have their own rebuild ranges below: 160 <
		// old < 168 and 159 < old < 182.
		if ( oldVersion < 160 ) {
			dropTable( db, DatabaseTables.TABLE_CHANNEL_DATA.getTableName() );
			createChannelDataTable( db );
			createChannelElementsCountTable( db );
			createChannelLabelsTable( db );
		}

		if ( 160 < oldVersion && oldVersion < 168 ) {
			dropTable( db, DatabaseTables.TABLE_CHANNEL_ELEMENTS_COUNT.getTableName() );
			createChannelElementsCountTable( db );
		}

		// NOT NULL is allowed here because of the default 0, which existing rows receive.
		if ( oldVersion < 163 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column modifiedAt int not null default 0" );
		}

		// NOTES_REVISION_ID has no lower bound. For databases whose device settings table was
		// built from the enum in this pass, the ALTER is a logged duplicate.
		if ( oldVersion < 164 ) {
			createNoteTable( db );
			createNoteNotSynchronizedTable( db );
			addColumns( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName(), DeviceSettingsColumn.NOTES_REVISION_ID );
		}

		if ( oldVersion < 165 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column lastViewed int not null default 0" );
		}

		if ( oldVersion < 166 ) {
			createInteractiveDataNotSynchronizedTable( db );
		}

		if ( oldVersion < 169 ) {
        	String add = "alter table " + DatabaseTables.TABLE_CSE + " add column ";
            execSqlSafe( db, add + "canAddFiles int default 1" );
        }

		if ( oldVersion < 170 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column "
				+ "authenticatedOffline int default 0" );
		}

		if ( oldVersion < 171 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column "
				+ "mfaTypes int" );
		}

		// Drops the pending interactive data table before recreating it, so its definition follows
		// the current enum and any unsynchronized rows are lost.
		if ( oldVersion < 172 ) {
			execSqlSafe( db, "DROP TABLE IF EXISTS " + DatabaseTables.TABLE_NOT_SYNCHRONIZED_INTERACTIVE_DATA );
			createInteractiveDataNotSynchronizedTable( db );
		}

		if ( oldVersion < 173 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column "
				+ "authenticated int default 0" );
		}

		// For every database older than 174, the device settings table is dropped again and
		// rebuilt from DeviceSettingsColumn. This discards its rows and any columns added to it
		// earlier in this pass.
		if ( oldVersion < 174 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column "
				+ "offlineExpirationMinutes int" );
			dropTable( db, DatabaseTables.TABLE_DEVICE_SETTINGS.getTableName() );
			createDeviceSettingsTable( db );
		}

		if ( oldVersion < 175 ) {
			execSqlSafe( db, INDEX_DOCUMENTFORMATS_SLUG_FORMAT );
		}

		if ( oldVersion < 176 ) {
			execSqlSafe( db, INDEX_CSE_USER_CONTENTSOURCE_SLUG );
		}

		if ( oldVersion < 177 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column "
				+ "emailAddress text" );
		}

		// Every database older than 178 loses all episodemedia rows here. The recreate uses
		// db.execSQL directly, so a failure throws out of onUpgrade instead of being logged.
		if ( oldVersion < 178 ) {
			dropTable( db, DatabaseTables.TABLE_EPISODEMEDIA.getTableName() );
			db.execSQL( TABLE_EPISODEMEDIA_CREATE );
		}

		// Shared-in collections are rebuilt for databases from 151 to 179, losing their rows.
		// Databases older than 151 created the table from the full enum in this pass.
		if ( 150 < oldVersion && oldVersion < 180 ) {
			dropTable( db, DatabaseTables.TABLE_SHARED_IN_COLLECTIONS.getTableName() );
			createSharedInCollectionsTable( db );
		}

		if ( oldVersion < 181 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column "
				+ "supportsNotes int" );
		}

		// Rebuilds channel labels from the enum with their unique constraint and foreign keys.
		// Databases older than 160 skip this block because they had the table created in the
		// version-160 block.
		if ( 159 < oldVersion && oldVersion < 182 ) {
			dropTable( db, DatabaseTables.TABLE_CHANNEL_LABEL.getTableName() );
			createChannelLabelsTable( db );
		}

		if ( oldVersion < 183 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_MEDIAMODES + " add column "
				+ "licenseUrl text" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_MEDIAMODES + " add column "
				+ "licenseToken text" );
		}

		// The pending-notes table is created from the full enum for databases older than 164, so
		// only tables that already existed need INNER_SLUG.
		if ( 163 < oldVersion && oldVersion < 184 ) {
			addColumns( db, DatabaseTables.TABLE_NOT_SYNCHRONIZED_NOTES.getTableName(), NotSynchronizedNoteColumn.INNER_SLUG );
		}

		if ( oldVersion < 185 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column "
				+ "hierarchy text" );
		}

		if ( oldVersion < 186 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_BOUNDUSERS + " add column "
				+ "userId text" );
		}

		if ( oldVersion < 187 ) {
			execSqlSafe( db, TABLE_EVENTS_CREATE );
		}

		if ( 150 < oldVersion && oldVersion < 188 ) {
			addColumns( db, DatabaseTables.TABLE_COLLECTION_SHARE.getTableName(), CollectionShareColumn.ACCESS_TYPE );
		}

		if ( oldVersion < 188 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column "
				+ "supportsSharedCollectionsPublic int" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column "
				+ "supportsSharedCollectionsPassword int" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column "
				+ "supportsSharedCollectionsPermissions int" );
		}

		if ( 150 < oldVersion && oldVersion < 189 ) {
			addColumns( db, DatabaseTables.TABLE_COLLECTION_SHARE.getTableName(), CollectionShareColumn.LINK );
		}

		if ( oldVersion < 190 ) {
    		createSendEmailTable( db );
		}

		if ( oldVersion < 191 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CSE + " add column "
				+ "smartTerm text" );
		}

		if ( oldVersion < 193 ) {
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_CSE + " add column canBeUsedForAssembly" +
					" int not null default 0"
			);
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_CSE + " add column canCopy" +
					" int not null default 0"
			);
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_CSE + " add column canAddFolders" +
					" int not null default 0"
			);
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_CSE + " add column canEditAssets" +
					" int not null default 0"
			);
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_CSE + " add column canEditMetadata" +
					" int not null default 0"
			);
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_CSE + " add column canEditThumbnail" +
					" int not null default 0"
			);
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_CSE + " add column canEditWatermarks" +
					" int not null default 0"
			);
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_CSE + " add column canDelete" +
					" int not null default 0"
			);
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_CSE + " add column canDownloadAsset" +
					" int not null default 0"
			);
		}

		// Creates the single-row config table for databases that predate it.
		if ( oldVersion < 194 ) {
    		execSqlSafe( db, TABLE_CONFIG_CREATE );
		}

		if ( oldVersion < 195 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column "
				+ "registerAccountUrl text" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column "
				+ "contactSupport text" );
		}

		if ( oldVersion < 196 ) {
			execSqlSafe(
    			db,
    			"alter table " + DatabaseTables.TABLE_CSE + " add column loadUrlInApps" +
    				" int not null default 0"
    		);
		}

		if ( oldVersion < 197 ) {
    		execSqlSafe(
    			db,
    			"alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column disableScreenshots" +
    				" int not null default 0"
    		);
		}

		if ( oldVersion < 198 ) {
    		execSqlSafe(
    			db,
    			"alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column allowEmailLinksToCollectionItems" +
    				" int not null default 0"
    		);
		}

		if ( oldVersion < 199 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_SEND_EMAIL + " add column emailCc text" );
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_SEND_EMAIL + " add column emailBcc text" );
		}

		if ( oldVersion < 200 ) {
			execSqlSafe(
				db,
				"alter table " + DatabaseTables.TABLE_CSE + " add column assetState int not null default 0"
			);
		}

		// The last step matches DATABASE_VERSION 201. The next schema change adds a block for
		// oldVersion below the new version after this one.
		if ( oldVersion < 201 ) {
			execSqlSafe( db, "alter table " + DatabaseTables.TABLE_CONTENTSOURCES + " add column "
				+ "supportsLayoutDesigner int not null default 0" );
            createWorkspaceTables( db );
		}

		// Runs at the end of every upgrade, whatever the versions: lastupdated becomes -1 on every
		// bound user row and then on every content source row. cv is cleared and refilled so that
		// each update writes only that one column.
		ContentValues cv = new ContentValues();
		cv.put( "lastupdated", -1 );
		db.update( DatabaseTables.TABLE_BOUNDUSERS.getTableName(), cv, null, null );

		cv.clear();
		cv.put( "lastupdated", -1 );
		db.update( DatabaseTables.TABLE_CONTENTSOURCES.getTableName(), cv, null, null );

		// Also runs on every upgrade: media modes and supporting items are emptied, but the tables
		// stay. These calls are not wrapped, so a failure here propagates out of onUpgrade.
		db.delete( DatabaseTables.TABLE_MEDIAMODES.getTableName(), null, null );
		db.delete( DatabaseTables.TABLE_SUPPORTINGITEMS.getTableName(), null, null );
	}
}
