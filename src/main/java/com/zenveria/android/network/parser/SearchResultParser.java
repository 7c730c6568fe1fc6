/*
 * Names searchResults as the parent tag for the inherited content-list parsing.
 */
package com.zenveria.android.network.parser;

public class SearchResultParser extends AbstractContentListParser {
    private static final String SEARCH_RESULTS = "searchResults";

    @Override
    protected String getParentTag() {
        return SEARCH_RESULTS;
    }
}
