package com.zenveria.android.model.smart;

/**
 * The "ORDER BY key ASC|DESC" part of a smart term.
 */
public class SortCriterion
{
    private static final String DEFAULT_KEY = "relevance";

    private final String key;
    private final SortType sortType;

    public SortCriterion(final String key, final SortType sortType)
    {
        this.key = key;
        this.sortType = sortType;
    }

    /**
     * Order used when the smart term has none: most relevant (highest weight) first.
     */
    public static SortCriterion createDefault()
    {
        return new SortCriterion(DEFAULT_KEY, SortType.DESC);
    }

    public String getKey()
    {
        return key;
    }

    public SortType getSortType()
    {
        return sortType;
    }
}
