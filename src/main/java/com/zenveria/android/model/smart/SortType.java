/*
 * Sort direction named after ORDER BY in a query.
 */
package com.zenveria.android.model.smart;

public enum SortType
{
    ASC, DESC
}
