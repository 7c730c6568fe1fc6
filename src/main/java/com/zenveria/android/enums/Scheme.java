package com.zenveria.android.enums;

/**
 * URL scheme under which an interactive reaches the application's resources:
 * the restful "https://interactive-api/..." roots or the legacy "mfly://..." ones.
 * The string form is the scheme prefix that the resource paths are appended to.
 */
public enum Scheme {
    HTTPS("https://"),
    MFLY("mfly://");

    private final String prefix;

    Scheme(final String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String toString() {
        return prefix;
    }
}
