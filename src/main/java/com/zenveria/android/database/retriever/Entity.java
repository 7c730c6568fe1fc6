package com.zenveria.android.database.retriever;

import android.content.ContentValues;

import com.zenveria.android.database.DatabaseTables;
import com.zenveria.android.database.ReferenceTable;
import com.zenveria.android.database.ReferenceTableFactory;

import java.util.List;

/**
 * Base for entities stored by EntityRequestor. writeTable treats a foreign key of -1 as not yet
 * stored and expects exactly one getValues row for each foreign table. It passes index -1 to
 * setForeignKey for a dependent table's record id.
 */
public abstract class Entity<T> {
	protected ReferenceTable refTable;
	
	/**
	 * getTableName runs here, before subclass fields are set, so it must not depend on them.
	 */
	public Entity() {
		refTable = ReferenceTableFactory.createTable(this.getTableName());
	}
	
	public ReferenceTable getTable() {
		return refTable;
	}
		
	/**
	 * Indicates at what set DatabaseTables.TABLE_{} stored data
	 */
	protected abstract DatabaseTables getTableName();
	
	/**
	 * Returns count of values in database entry at tableDest
	 */
	public abstract int getValuesSize(DatabaseTables tableDest);
	
	/**
	 * Returns the foreign key linking tableSource to tableDest
	 * @param index is entry number in all entries
	 */
	public abstract long getForeignKey(DatabaseTables tableSource,
									   DatabaseTables tableDest,
									   int index
									   );
	
	/**
	 * Stores the foreign key linking tableSource to tableDest
	 * @param index is entry number in all entries
	 */
	public abstract void setForeignKey(DatabaseTables tableSource,
									   DatabaseTables tableDest,
									   int index,
									   long id
									   );	
	
	/**
	 * Returns the values to be written to tableSource
	 * @param index is entry number in all entries
	 */
	public abstract List<Object[]> getValues(
			DatabaseTables tableSource,
			DatabaseTables tableDest,
			int index
			);
		
	/**
	 * Returns where clause selecting the entry by primary key
	 */
	public abstract String getPrimaryWhereClause(DatabaseTables table);
	
	/**
	 * Returns where arguments for the primary key clause
	 */
	public abstract String[] getPrimaryWhereArgs(DatabaseTables table);
		
	@Deprecated
	public abstract ContentValues toContentValues(DatabaseTables tableName);
	
	/**
	 * Does nothing by default; saveEntity calls it before deleting and rewriting the entity.
	 */
	public void clearDBInfo() {
	}
}
