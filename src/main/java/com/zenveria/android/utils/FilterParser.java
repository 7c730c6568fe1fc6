/*
 * Parses comma-separated key:value pairs, so genre:jazz,year:1990 becomes {genre=jazz, year=1990},
 * and a later duplicate key replaces an earlier one.
 */
package com.zenveria.android.utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FilterParser {

    private static final Pattern commaPattern = Pattern.compile(",");
    private static final Pattern colonPattern = Pattern.compile(":");

    public static Map<String,String> parse(final String filters) throws IOException {

        final String[] tagList = commaPattern.split(filters);
        final Map<String,String> map = new HashMap<>(tagList.length);

        for (final String tagString : tagList) {
            final String[] tagArray = colonPattern.split(tagString);
            // Rejects a:b:c, and also a: because split drops trailing empty strings, and an empty
            // input fails here as well.
            if (tagArray.length != 2) {
                throw new IOException("Incorrect filter parameter: key and value expected");
            }
            map.put(tagArray[0], tagArray[1]);
        }
        return map;
    }
}
