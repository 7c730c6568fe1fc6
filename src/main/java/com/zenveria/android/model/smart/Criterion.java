/*
 * Names the two matching rules a query term may use, each backed by a Comparator that Value hands
 * to elements.
 */
package com.zenveria.android.model.smart;

public enum Criterion
{
    EQUALS(new Comparator() {
        @Override public boolean fits(String field, String value, boolean ignoreCase)
        {
            // Lowercases both sides with the default locale; field and value must be non-null.
            if (ignoreCase)
            {
                field = field.toLowerCase();
                value = value.toLowerCase();
            }
            return field.equals(value);
        }
    }),

    CONTAINS(new Comparator() {
        @Override public boolean fits(String field, String value, boolean ignoreCase)
        {
            if (ignoreCase)
            {
                field = field.toLowerCase();
                value = value.toLowerCase();
            }
            // e.g. field 'Red Car', value 'car' and ignoreCase true give true.
            return field.contains(value);
        }
    });

    private Comparator comparator;

    Criterion(final Comparator comparator)
    {
        this.comparator = comparator;
    }

    public Comparator getComparator()
    {
        return comparator;
    }
}
