package com.zenveria.android.ui.adapter.search;

public enum SearchPriority {
    /** Search cause occurs in the beginning of the search result value */
    HIGHEST_PRIORITY(0),

    /** Search cause occurs not in the beginning of the search result value. Additional condition -
     * it is next after non-word character, what means, that query match word in the search target. */
    MEDIUM_PRIORITY(1),

    /** Search cause occurs at the middle of some word in the search result value */
    LOW_PRIORITY(2),
    /** Match not found */
    IRRELEVANT(-1);

    /**
     * Values 0 to 2 double as PriorityArray bucket keys and merge loop indices. Only IRRELEVANT,
     * at -1, has no bucket.
     */
    int value;

    SearchPriority(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static SearchPriority getByValue(int value) {
        if (value == -1)
            return IRRELEVANT;
        if (value == 0)
            return HIGHEST_PRIORITY;
        if (value == 1)
            return MEDIUM_PRIORITY;
        // Any value other than -1, 0 or 1 maps to LOW_PRIORITY.
        return LOW_PRIORITY;
    }
}
