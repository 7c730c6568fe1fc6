/*
 * Holds plain string column names for a media entry table as interface constants. Unlike the enum
 * column sets beside it, there is no index, type or SQL definition here, so code using these names
 * must supply those itself.
 */
package com.zenveria.android.database.column;

public interface MediaEntryColumns {
    public static final String ID                          = "_id";
    public static final String KEY_URL                     = "url";
    public static final String KEY_USER                    = "user";
    public static final String KEY_SLUG                    = "slug";
    public static final String KEY_CONTENTSOURCE           = "contentsource";
    public static final String KEY_EPISODEMEDIA_DURATION   = "duration";
    public static final String KEY_EPISODEMEDIA_DOWNLOADSTATUS = "downloadstatus";
    public static final String KEY_EPISODEMEDIA_DOWNLOADCOMPLETESTATUS = "downloadcompletestatus";
    public static final String KEY_EPISODEMEDIA_LASTUSED   = "lastused";
    public static final String KEY_EPISODEMEDIA_BOOKMARK   = "bookmark";
    public static final String KEY_EPISODEMEDIA_DOCTYPE    = "docType";
    public static final String KEY_FILESIZE                = "filesize";
    /**
     * Maps to the bare column name type.
     */
    public static final String KEY_EPISODEMEDIA_ENTRY_TYPE = "type";
    public static final String LAUNCHED                    = "launched";
    public static final String STORE_TYPE                  = "storeType";
    /**
     * Constant name and stored name differ: anything built from HAS_RELIABLE_CONTENT reads and
     * writes the hasSecureContent column.
     */
    public static final String HAS_RELIABLE_CONTENT        = "hasSecureContent";
}
