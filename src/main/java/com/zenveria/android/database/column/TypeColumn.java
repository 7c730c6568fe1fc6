/*
 * Maps each column kind to the SQL type word prefixed onto column definitions.
 */
package com.zenveria.android.database.column;

public enum TypeColumn {
    INT ("integer"),
    STRING(TypeName.TEXT);

    private String type;
    TypeColumn(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
