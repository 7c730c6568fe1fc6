/*
 * Reads the preloader table for one user and content source, through the database handle inherited
 * from BaseDatabaseRequestor. One method lists the slugs stored for a given preloader type, and
 * the other counts the rows that match a single item to tell whether that item is preloaded.
 */
package com.zenveria.android.database.retriever;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.request.DatabaseData;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

class PreloadRequestor extends BaseDatabaseRequestor {
	
	private static final String SELECT_PRELOAD = "contentsource=? and user=? and type=?";

	public PreloadRequestor(SQLiteDatabase database) {
	}
	
	/**
	 * The arguments follow the order of the placeholders in SELECT_PRELOAD: content source slug,
	 * then user id, then type code. The finally block closes the cursor even if the conversion
	 * throws.
	 */
	public String[] getPreloadsByType(ContextId contextId, Zenveria.PreloaderType type) {
		final String[] arguments = new String[]{ contextId.getContentSourceSlug(), contextId.getUserId(), type.code() };
		final Cursor cursor = database.query(DatabaseTables.TABLE_PRELOADER.getTableName(), new String[] { "slug" }, SELECT_PRELOAD, arguments, null, null, null);
		try {
			return DatabaseData.cursorToArray(cursor, "slug");
		} finally {
			cursor.close();
		}
	}
	
	public boolean isPreload(ItemId itemId){
		final SQLiteStatement statement = database.compileStatement("select count(slug) from " +
				DatabaseTables.TABLE_PRELOADER + " where slug=? AND user=? AND contentsource=?");
		
		statement.bindString(1, itemId.getItemSlug());
		statement.bindString(2, itemId.getUserId());
		statement.bindString(3, itemId.getContentSourceSlug());
		
		// simpleQueryForLong reads the single count column, so any count above zero, including
		// duplicate rows, means the item is preloaded.
		final long count = statement.simpleQueryForLong();
		statement.close();
		
		return count > 0;
	}

}
