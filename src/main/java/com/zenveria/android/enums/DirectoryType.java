/*
 * Lists four directory kinds: channel, collection, downloader and unswipable. It defines only the
 * constants.
 */
package com.zenveria.android.enums;

public enum DirectoryType {
    CHANNEL,
    COLLECTION,
    DOWNLOADER,
    UNSWIPABLE
}
