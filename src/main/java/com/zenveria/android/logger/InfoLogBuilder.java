/*
 * Builds one log line of space-separated name=value records in call order; build and toString both
 * return the text so far without resetting it.
 */
package com.zenveria.android.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InfoLogBuilder {

    /**
     * One formatter shared by all builders; the pattern writes a literal Z and then the numeric
     * zone offset, using the device's default locale.
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'Z", Locale.getDefault());

    protected final StringBuilder logBuilder = new StringBuilder();

    public InfoLogBuilder addRecord(String name, String value) {
        // Every record starts with a space, so a plain builder's line begins with one; values are
        // written unquoted and unescaped.
        logBuilder
                .append(" ")
                .append(name).append('=').append(value);

        return this;
    }

    public InfoLogBuilder addTime() {
        return addRecord("time", dateFormat.format(new Date()));
    }

    public String build() {
        return logBuilder.toString();
    }

    @Override
    public String toString() {
        return build();
    }
}
