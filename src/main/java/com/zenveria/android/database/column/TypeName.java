/*
 * Holds type-name strings; TEXT supplies the word used by TypeColumn.STRING.
 */
package com.zenveria.android.database.column;

final class TypeName {

    static String INT = "int";

    static String TEXT = "text";

    private TypeName() {
    }
}
