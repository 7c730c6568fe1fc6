/*
 * A log-line builder whose lines start with "type=download" and which can add a bracketed media
 * descriptor record; the overrides only narrow the return type, so chained calls keep this
 * subtype.
 */
package com.zenveria.android.logger;

public class DownloaderLogBuilder extends InfoLogBuilder {
    private static final String INITIAL_VALUE = "type=download";

    public DownloaderLogBuilder() {
        // Runs after the parent's field initializer has created the buffer; with addRecord's own
        // leading space the line starts "type=download  time=..." with two spaces.
        logBuilder.append(INITIAL_VALUE).append(" ");
    }

    /**
     * Returning this subtype lets addMediaDescriptor follow addRecord or addTime in one chain.
     */
    @Override
    public DownloaderLogBuilder addRecord(String name, String value) {
        super.addRecord(name, value);
        return this;
    }

    @Override
    public DownloaderLogBuilder addTime() {
        super.addTime();
        return this;
    }

    public DownloaderLogBuilder addMediaDescriptor(String contentType, String mediaHash,
                                                   String containerType, String url) {
        // For example, PDF, h, FILE and u give the record mediaDescriptor=[contentType=PDF
        // mediaHash=h containerType=FILE url=u].
        StringBuilder mediaDescriptor = new StringBuilder();
        mediaDescriptor
                .append('[')
                .append("contentType=").append(contentType).append(' ')
                .append("mediaHash=").append(mediaHash).append(' ')
                .append("containerType=").append(containerType).append(' ')
                .append("url=").append(url)
                .append(']');

        addRecord("mediaDescriptor", mediaDescriptor.toString());

        return this;
    }
}
