/*
 * Describes one database table: its DatabaseTables name, the column and foreign-key constants read
 * from enum classes, and a set of dependent tables. Two instances are equal when their
 * DatabaseTables constants are equal. The hash code is that constant's ordinal, so the HashSet of
 * dependents holds at most one entry per table.
 */
package com.zenveria.android.database;

import com.zenveria.android.database.request.IDatabaseManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReferenceTable{

	protected Set<ReferenceTable> dependentTables;

	private DatabaseTables name;
	private IDatabaseManager.ColumnExTypeinfo[] columns;
	private IDatabaseManager.ForeignKey[] foreignKeys;
	private List<Object[]> values;

	/**
	 * getEnumConstants returns null when the class is not an enum, and columns is then null. A
	 * null keyType leaves foreignKeys null, so tableForeignKeys() returns null for tables without
	 * keys.
	 */
	public <TCol extends IDatabaseManager.ColumnExTypeinfo, TKey extends IDatabaseManager.ForeignKey>
	ReferenceTable(DatabaseTables name, Class<TCol> columnType, Class<TKey> keyType){
		dependentTables = new HashSet<>();
		this.name = name;
		columns = columnType.getEnumConstants();
		if(keyType != null) {
			foreignKeys = keyType.getEnumConstants();
		}

	}

	public DatabaseTables tableName() { return name; }
	public IDatabaseManager.ColumnExTypeinfo[] tableColumns() { return columns; }
	public IDatabaseManager.ForeignKey[] tableForeignKeys() { return foreignKeys; }

	public void addDependent(ReferenceTable withReference){
		dependentTables.add(withReference);
	}

	public Set<ReferenceTable> getDependentTables(){
		return dependentTables;
	}

	/**
	 * Only the table name is compared. Columns, keys and dependents are ignored.
	 */
	@Override
	public boolean equals(Object other){
		if(!(other instanceof ReferenceTable)){
			return false;
		}
		return this.name.equals(((ReferenceTable)other).name);
	}

	/**
	 * Consistent with equals, since equal enum constants share one ordinal.
	 */
	@Override
	public int hashCode(){
		return this.name.ordinal();
	}

	public List<Object[]> tableValues(){
		return values;
	}
}
