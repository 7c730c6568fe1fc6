/*
 * Persists five ordered lists of downloadable item ids and reads them back. Each item is stored
 * once in the shared downloader items table, keyed by slug, content source and user. Each list
 * table holds only references to those row ids, so one item can appear in several lists.
 * saveDownloaderItems writes all lists in one transaction, fillDownloaderItems joins each list
 * table back to the item rows, and deleteDownloaderItems clears the list tables and the item rows
 * together.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ItemId;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.ListIterator;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DownloaderItemsRequestor extends BaseDatabaseRequestor {
	private static final Logger L = Logger.getLogger(DownloaderItemsRequestor.class);
	
	public DownloaderItemsRequestor(SQLiteDatabase database) {
	}
	
	/**
	 * Writes the top, data, document and episode lists from last element to first, and the bottom
	 * list in its own order. Everything runs in one transaction. If iterating a list throws
	 * ConcurrentModificationException, it is logged, setTransactionSuccessful is skipped, and
	 * endTransaction rolls back every row written so far. Any other exception also rolls back, but
	 * it propagates to the caller.
	 */
	public void saveDownloaderItems(List<ItemId> topDownloadItems, List<ItemId> dataDownloadItems, List<ItemId> documentDownloadItems, List<ItemId> episodeDownloadItems, List<ItemId> bottomDownloadItems) {
		database.beginTransaction();
		try {
			writeItemsReverse(topDownloadItems, DatabaseTables.TABLE_TOP_DOWNLOAD_ITEMS.getTableName());
			writeItemsReverse(dataDownloadItems, DatabaseTables.TABLE_DATA_DOWNLOAD_ITEMS.getTableName());
			writeItemsReverse(documentDownloadItems, DatabaseTables.TABLE_DOCUMENT_DOWNLOAD_ITEMS.getTableName());
			writeItemsReverse(episodeDownloadItems, DatabaseTables.TABLE_EPISODE_DOWNLOAD_ITEMS.getTableName());
			writeItems(bottomDownloadItems, DatabaseTables.TABLE_BOTTOM_DOWNLOAD_ITEMS.getTableName());
			database.setTransactionSuccessful();
		} catch (ConcurrentModificationException e) {
			L.e(e);
		} finally {
			database.endTransaction();
		}
	}
	
	private void writeItems(Collection<ItemId> items, String tableName) {
		for (ItemId item : items) {
			writeItem(item, tableName);
		}
	}
	
	/**
	 * Walks the list backwards from a ListIterator positioned past the end, so for [a, b, c] the
	 * rows go in as c, b, a. An empty list writes nothing.
	 */
	private void writeItemsReverse(List<ItemId> items, String tableName) {
		for (ListIterator<ItemId> iter = items.listIterator(items.size()); iter.hasPrevious(); ) {
			ItemId item = iter.previous();
			writeItem(item, tableName);
		}		
	}	
	
	private void writeItem(ItemId item, String tableName) {
		// 1. write item description to the items table
		ContentValues itemCreateCV = new ContentValues();
			
		itemCreateCV.put("slug", item.getItemSlug());
		itemCreateCV.put("contentsource", item.getContentSourceSlug());
		itemCreateCV.put("user", item.getUserId());
	
		// With CONFLICT_IGNORE, insertWithOnConflict returns -1 instead of throwing when the
		// insert is skipped over a conflict. The lookup below then fetches the row that caused it,
		// so the same item in several lists shares one row.
		long id = database.insertWithOnConflict(DatabaseTables.TABLE_DOWNLOADER_ITEMS.getTableName(), null, itemCreateCV, SQLiteDatabase.CONFLICT_IGNORE);
		if (id == -1) {
			// item already stored: reuse its existing row id
			Cursor cur = database.query(DatabaseTables.TABLE_DOWNLOADER_ITEMS.getTableName(), new String[] {"_ID"},
					"slug=? AND contentsource=? AND user=?",
					new String[] {item.getItemSlug(), item.getContentSourceSlug(), item.getUserId()}, null, null, null);
			try {
				// If no row matches the three fields, id stays -1, and that value is what gets
				// written as the reference.
				if (cur.moveToFirst()) {
					id = cur.getLong(0);
				}
			} finally {
				cur.close();
			}
		}
			
		// 2. write remap reference to the items table
		ContentValues itemReferenceCV = new ContentValues();		
		
		itemReferenceCV.put("itemId", id);
		database.insert(tableName, null, itemReferenceCV);
	}
	
	/**
	 * Clears all five list tables and the shared item table in one transaction, so a failure on
	 * any delete leaves every table as it was.
	 */
	public void deleteDownloaderItems() {
		database.beginTransaction();
		try {
			database.delete(DatabaseTables.TABLE_TOP_DOWNLOAD_ITEMS.getTableName(), null, null);
			database.delete(DatabaseTables.TABLE_DATA_DOWNLOAD_ITEMS.getTableName(), null, null);
			database.delete(DatabaseTables.TABLE_DOCUMENT_DOWNLOAD_ITEMS.getTableName(), null, null);
			database.delete(DatabaseTables.TABLE_EPISODE_DOWNLOAD_ITEMS.getTableName(), null, null);
			database.delete(DatabaseTables.TABLE_BOTTOM_DOWNLOAD_ITEMS.getTableName(), null, null);
			database.delete(DatabaseTables.TABLE_DOWNLOADER_ITEMS.getTableName(), null, null);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	
	private interface CursorIterator {
		void start(Cursor cur);
		boolean move(Cursor cur);
	}
	
	private interface ItemAddPredicate {
		boolean doAdd(ItemId cur);
	}
	
	/**
	 * The order of the fill calls matters, because the predicates check collections filled
	 * earlier. Top is loaded first and kept whole. Bottom drops items already in top. Data,
	 * document and episode drop items found in top or bottom. For example, an item saved in both
	 * the top and data lists ends up only in topDownloadItems.
	 */
	public void fillDownloaderItems(final Collection<ItemId> topDownloadItems, final Collection<ItemId> dataDownloadItems,
									final Collection<ItemId> documentDownloadItems, final Collection<ItemId> episodeDownloadItems,
									final Collection<ItemId> bottomDownloadItems) {
		
		// Reads rows forward, matching the forward order in which the bottom list is written.
		CursorIterator last = new CursorIterator() {
			@Override public void start(Cursor cur) { cur.moveToFirst(); }
			@Override public boolean move(Cursor cur) { return cur.moveToNext(); }
		};
		// Reads from the last row backwards, which undoes the reversed write in
		// saveDownloaderItems when the join returns rows in insert order.
		CursorIterator first = new CursorIterator() {
			@Override public void start(Cursor cur) { cur.moveToLast(); }
			@Override public boolean move(Cursor cur) { return cur.moveToPrevious(); }
		};
		ItemAddPredicate top = new ItemAddPredicate() {
			@Override public boolean doAdd(ItemId cur) { return true; }
		};
		ItemAddPredicate others = new ItemAddPredicate() {
			@Override public boolean doAdd(ItemId cur) { return !topDownloadItems.contains(cur); }
		};
		ItemAddPredicate bottom = new ItemAddPredicate() {
			@Override public boolean doAdd(ItemId cur) { return !topDownloadItems.contains(cur) && !bottomDownloadItems.contains(cur); }
		};
		
		fillItems(topDownloadItems, DatabaseTables.TABLE_TOP_DOWNLOAD_ITEMS.getTableName(), first, top);
		fillItems(bottomDownloadItems, DatabaseTables.TABLE_BOTTOM_DOWNLOAD_ITEMS.getTableName(), last, others);
		fillItems(dataDownloadItems, DatabaseTables.TABLE_DATA_DOWNLOAD_ITEMS.getTableName(), first, bottom);
		fillItems(documentDownloadItems, DatabaseTables.TABLE_DOCUMENT_DOWNLOAD_ITEMS.getTableName(), first, bottom);
		fillItems(episodeDownloadItems, DatabaseTables.TABLE_EPISODE_DOWNLOAD_ITEMS.getTableName(), first, bottom);
	}
	
	private void fillItems(Collection<ItemId> dest, String tableName, CursorIterator iter, ItemAddPredicate pred) {
		final String query = "SELECT * FROM " + tableName + " a INNER JOIN " + DatabaseTables.TABLE_DOWNLOADER_ITEMS + " b ON a.itemId=b._ID";
		Cursor cur = database.rawQuery(query, null);
		try {
			// An empty result adds nothing. A non-empty one is positioned by iter.start and walked
			// with the do-while, so the first row is read before the first move.
			if (cur.getCount() > 0) {
				iter.start(cur);
				int slugIndex = cur.getColumnIndex("slug");
				int contentSourceSlugIndex = cur.getColumnIndex("contentsource");
				int userIdIndex = cur.getColumnIndex("user");
				do {
					ItemId itemId = ItemId.make(
							cur.getString(slugIndex),
							cur.getString(contentSourceSlugIndex),
							cur.getString(userIdIndex));
					// Filtering uses the destination collections' own contains, so what counts as
					// already present depends on ItemId equality.
					if (pred.doAdd(itemId)) {
						dest.add(itemId);
					}
				} while (iter.move(cur));
			}
		} finally {
			cur.close();
		}
	}
}
