/*
 * Loads and saves Entity objects through the SQLCipher database held by the base requestor.
 * Queries get their SQL from a QueryHelper and have it parse the cursor. A save runs in one
 * transaction: it clears the entity's database info, deletes the stored rows for the entity's
 * table tree, then writes them again. Deleting and writing both recurse through each table's
 * dependent tables. Writing inserts referenced foreign rows first and stores their ids on the
 * entity, then inserts the table's own rows and hands the new record id to the dependent tables
 * before recursing into them.
 */
package com.zenveria.android.database.retriever;

import android.content.ContentValues;
import android.database.CursorIndexOutOfBoundsException;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.ReferenceTable;
import com.zenveria.android.database.ReferenceTableFactory;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.logger.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UnknownFormatConversionException;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteConstraintException;
import net.sqlcipher.database.SQLiteStatement;

class EntityRequestor extends BaseDatabaseRequestor {
	private static final Logger L = Logger.getLogger(EntityRequestor.class);
	private static final String NOT_IMPL = "Field type is not supported";
	private static final String DATA_TYPE_INSERT_ERROR = "Unknown data type to insert";
	private static final String NO_SINGLE_ENTRY_FOREIGN_KEY = "Not single entry for foreign key";
	
	static final boolean LOG = false;
	
	public EntityRequestor() {
	}
	
	/**
	 * Returns the helper's parsed list, or an empty immutable list when rawQuery yields a null
	 * cursor; the finally block closes the cursor even if parsing throws.
	 */
	public <T extends Entity<T>> List<T> queryEntities(IDatabaseManager.QueryHelper<T> helper, String[] selection, String order, String limit) {
		String query = helper.buildQueryString(order, limit);
		Cursor cur = database.rawQuery(query, selection);
		
		if (cur != null) try {
			return helper.parseCursorToList(cur);
		} finally {
			cur.close();
		}
		return Collections.emptyList();
	}
	
	/**
	 * Only the first row is parsed; null is returned both for a null cursor and for a query with
	 * no rows.
	 */
	public <T extends Entity<T>> T queryEntity(IDatabaseManager.QueryHelper<T> helper, String[] selection) {
		String query = helper.buildQueryString(null, null);
		Cursor cur = database.rawQuery(query, selection);
		
		if (cur != null) try {
			if (cur.moveToFirst()) {
				return helper.parseCursor(cur);
			}
		} finally {
			cur.close();
		}
		
		return null;
	}

	/**
	 * Binds at the column's own index; an INT value must be an Integer or the cast fails, a STRING
	 * value is bound through toString, and any other column type throws.
	 */
	private static void bindToStatement(SQLiteStatement statement,
			Object value, IDatabaseManager.ColumnExTypeinfo key) {
		switch (key.getColumnType()) {
			case INT:
				statement.bindLong(key.index(), ((Integer)value).longValue());
				break;
			case STRING:							
				statement.bindString(key.index(), value.toString());
				break;
			default:
				throw new RuntimeException(NOT_IMPL);
		}
	}	

	/*		Cascade saving algorithm		*/
	
	/**
	 * Deletes the model of entity from database
	 * @param table is current observed table
	 * @param entity is the model entity
	 */
	private <T extends Entity<T>>	void deleteFromTable(
			ReferenceTable table,
			Entity<T> entity
			) {
		deleteFromTable(table, entity, null);
	}
	
	/**
	 * With a null listId the entity's primary where args pick the rows; otherwise listId is the
	 * only argument to the same where clause. If rows with _id 5 and 7 match, every dependent
	 * table is visited twice, once with 5 and once with 7, before these rows are deleted.
	 */
	private <T extends Entity<T>>	void deleteFromTable(
			ReferenceTable table,
			Entity<T> entity,
			Integer listId
			) {
		IDatabaseManager.ForeignKey[] foreignKeys = table.tableForeignKeys();
		Cursor cursor = null;
		try {
			String[] selectionArgs = (listId == null) ? 
					entity.getPrimaryWhereArgs(table.tableName()) :
					new String[]{listId.toString()};
			// need to know current entry and it 'id' 
			cursor = database.query(
					table.tableName().getTableName(),
					null,
					entity.getPrimaryWhereClause(table.tableName()),
					selectionArgs,
					null, null, null);
			// Nothing matched, so no dependent or foreign rows are touched either.
			if (0 == cursor.getCount()) 
				return;
			while (cursor.moveToNext()) {
			// deleting references to 'id'
			for (ReferenceTable depTable : table.getDependentTables()) {
				deleteFromTable(depTable, entity, cursor.getInt(cursor.getColumnIndex("_id")));
			}
			}
			// deleting related entries
			database.delete(
					table.tableName().getTableName(),
					entity.getPrimaryWhereClause(table.tableName()),
					selectionArgs
					);
			if (foreignKeys != null) {
				// deleting foreign tables
				cursor.moveToPosition(-1);
				while (cursor.moveToNext())
				for (IDatabaseManager.ForeignKey foreignKey : foreignKeys) {
					database.delete(
							foreignKey.table().getTableName(),
							"_id=?",
							new String[] { String.valueOf(cursor.getInt(cursor.getColumnIndex(foreignKey.column()))) }
							);
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Saves the model of entity into database
	 * @param table is current observed table
	 * @param entity is the model entity
	 */	
	private <T extends Entity<T>>	void writeTable(
			ReferenceTable table,
			Entity<T> entity
			) {
		// For each value slot, a foreign key still equal to -1 means the referenced row is not
		// stored yet. Exactly one value row must exist for it; it is inserted and its id is
		// written back to the entity, and any other count throws.
		IDatabaseManager.ForeignKey[] foreignKeys = table.tableForeignKeys();
		// insert foreign dependencies (key:id)
		for (int alterId = 0;
				alterId != entity.getValuesSize(table.tableName());
				alterId++) {
			if (foreignKeys != null) {
				for (IDatabaseManager.ForeignKey foreignKey : foreignKeys) {
					if (
							entity.getForeignKey(foreignKey.table(), table.tableName(), alterId)
							== -1L) {
						List<Object[]> values = entity.getValues(foreignKey.table(), table.tableName(), alterId);
						if (values.size() == 1) {
							long id = insertSingle(values.get(0), ReferenceTableFactory.createTable(foreignKey.table()));
							entity.setForeignKey(foreignKey.table(), table.tableName(), alterId, id);
						} else {
							throw new IndexOutOfBoundsException(NO_SINGLE_ENTRY_FOREIGN_KEY);
						}
					}
				}
			}
		}

		// Passing TABLE_NONE with index 0 fetches this table's own rows.
		List<Object[]> values = entity.getValues(table.tableName(),
				DatabaseTables.TABLE_NONE, 0);		
		Set<ReferenceTable> dependentTables = table.getDependentTables();
		
		// angular table's record
		if (values.size() == 1) {
			long recordId = insertSingle(values.get(0), table);
			
			// A -1 from insertSingle ends this branch, so none of this table's dependent tables
			// get written.
			if (recordId == -1L) return;
			for (ReferenceTable depTable : dependentTables) {
				entity.setForeignKey(table.tableName(), depTable.tableName(), -1, recordId);
			}
		// parts of list in angular table
		} else if (values.size() > 1) {
			// Bulk inserts return no ids, so dependent tables get no foreign key set from here.
			insertBulk(values, table);
		}

		// writing dependent tables
		for (ReferenceTable depTable : dependentTables) {
			writeTable(depTable, entity);
		}
	}
	
	/**
	 * Clearing, deleting and then writing must run in this order inside the transaction. If
	 * setTransactionSuccessful is not reached, endTransaction rolls everything back; runtime
	 * exceptions are logged and rethrown.
	 */
	public <T extends Entity<T>> void saveEntity(Entity<T> entity) {
		try {
			entity.clearDBInfo();
			database.beginTransaction();
			ReferenceTable table = entity.getTable();
			deleteFromTable(table, entity);
			writeTable(table, entity);
			database.setTransactionSuccessful();
		} catch (RuntimeException ex) {
			L.e(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Column 0 is skipped and values[i-1] goes to columns[i]: with columns {c0, a, b} and values
	 * {x, y}, a gets x and b gets y. Columns of other types are left out of the insert.
	 */
	private long insertSingle(Object[] values, ReferenceTable table) {
		ContentValues vals = new ContentValues();
		
		IDatabaseManager.ColumnExTypeinfo[] columns = table.tableColumns();
		// converting simple values to 'key:value'
		for (int i = 1; i != columns.length; i++) {			
			switch (columns[i].getColumnType()) {
				case INT:
					// A null in an INT column is stored as SQL NULL.
					if (values[i-1] == null) {
						vals.put(columns[i].column(), (Integer)values[i-1]);
					} else if (values[i-1] instanceof Long) {
						vals.put(columns[i].column(), (Long)values[i-1]);
					} else if (values[i-1] instanceof Integer) {
						vals.put(columns[i].column(), (Integer)values[i-1]);
					} else if (values[i-1] instanceof Boolean) {
						vals.put(columns[i].column(), (Boolean)values[i-1]);
					} else {
						throw new UnknownFormatConversionException(DATA_TYPE_INSERT_ERROR);
					}
					break;
				case STRING:
					// Numbers or booleans in a STRING column are rejected rather than converted.
					if (values[i-1] instanceof Long || values[i-1] instanceof Integer ||  values[i-1] instanceof Boolean) {
						throw new UnknownFormatConversionException(DATA_TYPE_INSERT_ERROR);
					}					
					vals.put(columns[i].column(), 
							(String)values[i-1]);					
					break;
				default:
					break;
			}
		}
		try {
			// inserting the record in table
			return database.insert(table.tableName().getTableName(), null, vals);
		} catch (SQLiteConstraintException e) {
			/* SQLiteConstraintException is thrown if there exists such entry in
			 * the table and thus duplicating data */
			 database.insert(table.tableName().getTableName(), null, vals);
			 // After a constraint violation the caller gets -1, which writeTable treats as "no
			 // record id".
			 return -1L;
		}
	}

	/**
	 * Builds one statement for the whole list and executes it once per row. With table T and
	 * columns {c0, a, b} the SQL is "INSERT INTO T (a, b) VALUES (?, ?)".
	 */
	private void insertBulk(List<Object[]> values, ReferenceTable table) {
		IDatabaseManager.ColumnExTypeinfo[] columns = table.tableColumns();
		/* One compiled statement is reused for every row */
		StringBuilder inserter = new StringBuilder("INSERT INTO " + table.tableName() + " (");
		/* Generating sql-inserter such as:
		 * INSERT INTO {TABLE}
		 * (column1, column2, column3)
		 * VALUES (?, ?, ?)
		 */
		for (int j = 1; j != columns.length; j++) {
			inserter.append(columns[j].column());
			inserter.append(j != columns.length - 1 ? ", " : "");
		}
		inserter.append(") VALUES (");
		for (int j = 1; j != columns.length; j++) {
			inserter.append(j != columns.length - 1 ? "?, " : "?");
		}
		inserter.append(")");
		SQLiteStatement statement = database.compileStatement(inserter.toString());
		
		for (Object[] entries : values) {
			int k = 0;
			// column 0 is skipped, so value k is bound with column k + 1
			for (Object value : entries) {
				// The pre-increment makes the first value bind to columns[1], matching the skipped
				// column 0 in the SQL.
				bindToStatement(statement, value, columns[++k]);
			}
			statement.execute();
		}	
		// Closing the statement here releases it once all rows have run.
		statement.close();
	}
}
