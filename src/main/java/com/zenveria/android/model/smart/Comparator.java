/*
 * Decides whether a field value matches a query value, optionally ignoring case.
 */
package com.zenveria.android.model.smart;

public interface Comparator
{
    boolean fits(final String field, final String value, final boolean ignoreCase);
}
