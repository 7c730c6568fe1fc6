package com.zenveria.android.model.smart;

/**
 * Allowed content items types
 */
public enum ItemType
{
    /**
     * Value never uses these constants; itemType terms compare their lowercased value against each
     * element's searchable types.
     */
    FILE, AUDIO, VIDEO, LINK, IMAGE, DOCUMENT
}
