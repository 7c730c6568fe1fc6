/*
 * Gives direct access to the events table: it lists all rows, deletes one row by _id, and inserts
 * an event with its properties, user and source.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.request.DatabaseData;

import net.sqlcipher.Cursor;

public class EventRequestor extends BaseDatabaseRequestor {
	private static final String DELETE_EVENT_WHERE = "_id=?";

	/**
	 * Returns an open cursor over every row and column, which the caller has to close.
	 */
	public Cursor getEvents() {
		return database.query(
				DatabaseTables.TABLE_EVENTS.getTableName(),
				null,
				null,
				null,
				null,
				null,
				null);
	}
	
	/**
	 * Returns how many rows were deleted, which is 0 when no event has that id.
	 */
	public int deleteEvent(long id) {
		return database.delete(
				DatabaseTables.TABLE_EVENTS.getTableName(),
				DELETE_EVENT_WHERE,
				DatabaseData.toArray(Long.toString(id)));
	}
	
	/**
	 * Returns the id of the inserted row.
	 */
	public long createEvent(String event, String properties, String user, String source) {
		ContentValues values = new ContentValues();
		
		values.put("event", event);
		values.put("properties", properties);
		values.put("user", user);
		values.put("source", source);
		
		return database.insert(DatabaseTables.TABLE_EVENTS.getTableName(),
				null,
				values);
	}
}
