/*
 * Caches the collections shared in to the current user in the encrypted database, scoped by a user
 * and content source pair that initContextId reads from settings. initContextId must run before
 * any method that uses contextId. A refresh first retries the server removal of collections the
 * user deleted locally. Then, in one transaction, it copies each slug's shown-message flag onto
 * the fresh infos, wipes the user's rows and reinserts them. A separate deleted-collections table
 * hides locally removed slugs from reads and refreshes until their server removal succeeds, and
 * the items of each collection live in a table of their own.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.model.collections.CollectionInfo;
import com.zenveria.android.model.collections.MediaCollection;
import com.zenveria.android.model.collections.SharedInMediaCollection;
import com.zenveria.android.network.INetworkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class SharedInCollectionsRequestor extends BaseDatabaseRequestor {
	
	/**
	 * Set by the component call in the constructor. Being transient, these fields are skipped by
	 * Java serialization.
	 */
	@Inject
	transient ISettingsManager settingsManager;
	
	@Inject
	transient INetworkManager networkManager;
	
	/**
	 * Stays null until initContextId runs. getMediaCollections returns an empty list in that case,
	 * while the other methods dereference it directly.
	 */
	private ContextId contextId;
	
	public SharedInCollectionsRequestor(SQLiteDatabase database) {
		// Injection finishes inside the constructor, so both managers are set once construction
		// returns, but contextId still is not.
		Zenveria.getComponent().inject(this);
	}
	
	public void initContextId(){
		contextId = settingsManager.getLastActiveContextId();
	}
	
	/**
	 * The cleanup of deleted collections runs before the null check, so server removal is
	 * attempted even when actualInfos is null. The message-shown flags must be read before the
	 * delete wipes the rows. All three steps share one transaction, so a failure restores the old
	 * rows.
	 */
	public List<SharedInMediaCollection> getUpdatedSharedInCollections(List<CollectionInfo> actualInfos) throws CollectionsNotAvailableException{
		
		List<String> deletedCollections = getDeletedCollections();
		for (String slug : deletedCollections) {
			deleteDeletedCollection(slug);
		}
		
		if(actualInfos == null){
			throw new CollectionsNotAvailableException();
		}
		
		final List<SharedInMediaCollection> sharedInCollections;
		try {
			database.beginTransaction();
			
			updateMessageShownFromDB(actualInfos, deletedCollections);
			
			// Removes every cached collection of this user and source, including ones gone from
			// the server, so afterwards only actualInfos remain.
			database.delete(DatabaseTables.TABLE_SHARED_IN_COLLECTIONS.getTableName(),
					"user=? AND contentsource=?",
					new String[]{contextId.getUserId(), contextId.getContentSourceSlug()});
			
			sharedInCollections = saveCollectionsToDB(actualInfos, deletedCollections);
			
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return sharedInCollections;
	}
	
	/**
	 * Changes the passed infos in place. A slug with no cached row gets false from
	 * readIsMessageShown, so a new collection starts with its message unshown.
	 */
	private void updateMessageShownFromDB(List<CollectionInfo> actualInfos, List<String> deletedCollections){
		for (CollectionInfo info : actualInfos) {
			if(deletedCollections.contains(info.getSlug())){
				continue;
			}
			info.setMessageShown(readIsMessageShown(info.getSlug()));
		}
		
	}
	
	/**
	 * Keeps the order of actualInfos and skips the slugs awaiting deletion, so the result can be
	 * shorter than the input.
	 */
	private List<SharedInMediaCollection> saveCollectionsToDB(List<CollectionInfo> actualInfos, List<String> deletedCollections){
		
		List<SharedInMediaCollection> sharedInCollections = new ArrayList<>(actualInfos.size());	
		for (CollectionInfo info : actualInfos) {
			if(deletedCollections.contains(info.getSlug())){
				continue;
			}
			sharedInCollections.add(insertCollection(info));
		}
		return sharedInCollections;
	}
	
	private SharedInMediaCollection insertCollection(CollectionInfo info){
		final ContentValues values = new ContentValues();
		
		values.put("name", info.getName());
		values.put("user", contextId.getUserId());
		values.put("contentsource", contextId.getContentSourceSlug());
		values.put("itemsCount", info.getItemCount());
		values.put("createdDate", info.getCreatedDate());
		values.put("modifiedDate", info.getModifiedDate());
		values.put("slug", info.getSlug());
		values.put("sharedBy", info.getSharedBy());
		values.put("sharedMessage", info.getMessage());
		values.put("sharedMessageShown", info.isMessageShown());
				
		// With CONFLICT_REPLACE, a clash on a unique constraint replaces the old row instead of
		// failing. The returned row id, or -1 on error, becomes the id of the collection.
		final long id = database.insertWithOnConflict(DatabaseTables.TABLE_SHARED_IN_COLLECTIONS.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
	
		final SharedInMediaCollection c = new SharedInMediaCollection(info.getName(), id, info.getItemCount());
		c.updateInfo(info);
		c.setMessageShown(info.isMessageShown());
		return c;
	}

	/**
	 * Updates by row id, which is the id that SharedInMediaCollection receives on insert or read.
	 * The value is stored as 1 or 0 to match the != 0 reads elsewhere.
	 */
	public synchronized void updateIsMessageShown(long id, boolean value) {
		ContentValues values = new ContentValues();
		values.put("sharedMessageShown", value ? 1 : 0);
		database.update(DatabaseTables.TABLE_SHARED_IN_COLLECTIONS.getTableName(), values,
				"_id=?", new String[] { String.valueOf(id) });
	}
	
	private synchronized boolean readIsMessageShown(String slug) {
		Cursor cursor = null;
		try {
			cursor = database.query(DatabaseTables.TABLE_SHARED_IN_COLLECTIONS.getTableName(), new String[] {
					"sharedMessageShown"
			},
					"slug=? AND contentsource=? and user=?",
					new String[] { slug, contextId.getContentSourceSlug(), contextId.getUserId() }, 
					null, null, null);

			// The loop returns on its first pass, so it acts as an if that reads the first
			// matching row; when no row matches, the method returns false.
			while (cursor.moveToNext()) {
				return cursor.getInt(0) != 0;
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}
	
	public List<SharedInMediaCollection> getMediaCollections(){
		final List<SharedInMediaCollection> result = new ArrayList<SharedInMediaCollection>();
		
		if(contextId == null) {
			return result;
		}
		
		// Read once before the query, so the slugs awaiting server removal stay in the table but
		// are left out of the result.
		final List<String> deletedCollections = getDeletedCollections();
		
		final String[] columns = new String[]{"_id",
				"name",
				"itemsCount",
				"slug",
				"modifiedDate",
				"createdDate",
				"sharedBy",
				"sharedMessage",
				"sharedMessageShown",
				};
		Cursor c = null;
		try {
			c = database.query(DatabaseTables.TABLE_SHARED_IN_COLLECTIONS.getTableName(), columns, 
					"user=? AND contentsource=?", 
					new String[]{contextId.getUserId(), contextId.getContentSourceSlug()}, null, null, null);
			
			final int sharedInNameColumnIndex = c.getColumnIndex("name");
			final int sharedInIdColumnIndex = c.getColumnIndex("_id");
			final int sharedInItemCountColumnIndex = c.getColumnIndex("itemsCount");
			final int sharedInRefColumnIndex = c.getColumnIndex("slug");
			final int sharedInModifiedDateColumnIndex = c.getColumnIndex("modifiedDate");
			final int sharedInCreatedDateColumnIndex = c.getColumnIndex("createdDate");
			final int sharedInSharedByColumnIndex = c.getColumnIndex("sharedBy");
			final int sharedInSharedMessageColumnIndex = c.getColumnIndex("sharedMessage");
			final int sharedInSharedMessageShownColumnIndex = c.getColumnIndex("sharedMessageShown");
			while(c.moveToNext()) {
				final String ref = c.getString(sharedInRefColumnIndex);
				if(deletedCollections.contains(ref)) {
					continue;
				}
				final SharedInMediaCollection item = new SharedInMediaCollection(c.getString(sharedInNameColumnIndex),
						c.getInt(sharedInIdColumnIndex), c.getInt(sharedInItemCountColumnIndex));
				item.setSlug(ref);
				item.setModifiedDate(c.getLong(sharedInModifiedDateColumnIndex));
				item.setCreatedDate(c.getLong(sharedInCreatedDateColumnIndex));
				item.setSharedBy(c.getString(sharedInSharedByColumnIndex));
				item.setMessage(c.getString(sharedInSharedMessageColumnIndex));
				item.setMessageShown(c.getInt(sharedInSharedMessageShownColumnIndex) != 0);
				result.add(item);
			}
		} finally {
			if(c != null) {
				c.close();
			}
		}
		return result;
	}
	
	/**
	 * Replaces the member list of one collection: rows for that collection slug, user and source
	 * are deleted, then each id is inserted. If anything throws, endTransaction runs without
	 * success and the delete is rolled back. An empty list leaves the collection with no members.
	 */
	public void updateSharedInCollections(MediaCollection collection, List<ItemId> itemIds){
		try {
			database.beginTransaction();

			database.delete(DatabaseTables.TABLE_SHARED_IN_COLLECTION_ITEMS.getTableName(),
					"collectionSlug=? AND user=? AND contentsource=?",
					new String[] { collection.getSlug(), contextId.getUserId(), contextId.getContentSourceSlug() });
			
			for (ItemId id : itemIds) {
				insertItemToCollection(collection, id);
			}
			
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Filters by collection slug only, so rows of any user or content source with that slug are
	 * returned. Each ItemId is built from the row's own slug, source and user columns.
	 */
	public List<ItemId> getSharedInCollectionItems(MediaCollection collection) {
		Cursor cursor = null;
		List<ItemId> result = Collections.emptyList();
		try {
			cursor = database.query(DatabaseTables.TABLE_SHARED_IN_COLLECTION_ITEMS
					.getTableName(), new String[] {
					"slug",
					"contentsource",
					"user" },
					"collectionSlug=?",
					new String[] { String.valueOf(collection.getSlug()) },
					null, null, null);
			
			// The list is sized from the row count, and a query with no rows gives an empty
			// ArrayList.
			result = new ArrayList<ItemId>(cursor.getCount());
			final int refIndex = cursor.getColumnIndex("slug");
			final int sourceIndex = cursor.getColumnIndex("contentsource");
			final int userIndex = cursor.getColumnIndex("user");
			
			while (cursor.moveToNext()) {
				result.add(ItemId.make(cursor.getString(refIndex), cursor.getString(sourceIndex), cursor.getString(userIndex)));
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return result;
	}
	
	private void insertItemToCollection(MediaCollection collection, ItemId id) {
		ContentValues values = new ContentValues();
		values.put("slug", id.getItemSlug());
		values.put("contentsource", id.getContentSourceSlug());
		values.put("user", id.getUserId());
		values.put("collectionSlug", collection.getSlug());
		database.insert(DatabaseTables.TABLE_SHARED_IN_COLLECTION_ITEMS.getTableName(), null, values);
	}
	
	/**
	 * Deletes only the cached row and returns true when at least one row matched. The deleted-slug
	 * marker has to be set separately through insertDeletedCollection.
	 */
	public boolean removeSharedInCollection(String collectionRef){
		final int count = database.delete(DatabaseTables.TABLE_SHARED_IN_COLLECTIONS.getTableName(),
				"slug=? AND user=? AND contentsource=?", 
				new String[]{collectionRef, contextId.getUserId(), contextId.getContentSourceSlug()});
		return count != 0;
	}
	
	/**
	 * Lists the slugs marked as deleted for the current user and source; an empty table gives an
	 * empty list.
	 */
	private List<String> getDeletedCollections(){
		Cursor cursor = null;
		try {
			cursor = database.query(DatabaseTables.TABLE_SHARED_IN_DELETED_COLLECTIONS.getTableName(), new String[] { "slug" },
					"user=? AND contentsource=?",
					new String[] { contextId.getUserId(), contextId.getContentSourceSlug() }, null, null, null);
			List<String> result = new LinkedList<String>();
			final int refIndex = cursor.getColumnIndex("slug");
			while (cursor.moveToNext()) {
				result.add(cursor.getString(refIndex));
			}
			return result;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Marks a slug as deleted locally until deleteDeletedCollection succeeds. With
	 * CONFLICT_REPLACE, a clash on a unique constraint replaces the old row instead of failing.
	 */
	public void insertDeletedCollection(String ref) {
		final ContentValues cv = new ContentValues();
		cv.put("slug", ref);
		cv.put("contentsource", contextId.getContentSourceSlug());
		cv.put("user", contextId.getUserId());
		database.insertWithOnConflict(DatabaseTables.TABLE_SHARED_IN_DELETED_COLLECTIONS.getTableName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * The local marker is dropped only after the server call returns. An IOException is logged and
	 * the marker kept, so the next refresh retries; any other exception propagates to the caller.
	 */
	private void deleteDeletedCollection(String ref) {
		try {
			networkManager.removeSharedInCollection(ref);
			database.delete(DatabaseTables.TABLE_SHARED_IN_DELETED_COLLECTIONS.getTableName(),
					"slug=? AND user=? AND contentsource=?", 
					new String[]{ref, contextId.getUserId(), contextId.getContentSourceSlug()});
		} catch (IOException e) {
			Logger.getLogger().w(e);
		}
	}
	
	/**
	 * Thrown by getUpdatedSharedInCollections when no server list is given.
	 */
	public static class CollectionsNotAvailableException extends Exception{
	}
}
