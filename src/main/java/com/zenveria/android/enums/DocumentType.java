/*
 * Lists document kinds, each tied to a MediaItemType and an Mmpm-compatible flag. Gson serialized
 * names give each kind its wire form, and the string id is that name in lowercase. A static map
 * from the ids, plus extra image and Office aliases, backs the text lookups. Case-insensitive
 * parsing falls back to EXTERNAL, and integer ids are ordinals.
 */
package com.zenveria.android.enums;

import com.google.gson.annotations.SerializedName;
import com.zenveria.android.utils.HasIntegerId;
import com.zenveria.android.utils.HasStringId;
import com.zenveria.android.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum DocumentType implements HasIntegerId, HasStringId {
    /**
     * AUDIO and VIDEO serialize as "Audio" and "Video", but their sids are lowercase. So
     * parse("Audio") finds AUDIO, while valueOf("Audio", d) returns d.
     */
    @SerializedName("data") DATA(MediaItemType.DATA, false),
    @SerializedName("Audio") AUDIO(MediaItemType.AUDIO),
    @SerializedName("Video") VIDEO(MediaItemType.VIDEO),
    @SerializedName("pdf") PDF(MediaItemType.PDF, true),
    @SerializedName("html") HTML(MediaItemType.WWW),
    @SerializedName("youtube") YOUTUBE(MediaItemType.YOUTUBE),
    @SerializedName("image") IMAGE(MediaItemType.IMAGE),
    /**
     * MMPM and PDF share the PDF item type, and both are flagged compatible.
     */
    @SerializedName("mmpm") MMPM(MediaItemType.PDF, true),
    @SerializedName("zip") ZIP(MediaItemType.INTERACTIVE, false),
    @SerializedName("interactive") INTERACTIVE(MediaItemType.INTERACTIVE, false),
    @SerializedName("msword") MSWORD(MediaItemType.MSWORD, true),
    @SerializedName("msdoc") MSDOC(MediaItemType.MSDOC, true),
    @SerializedName("msppt") MSPPT(MediaItemType.MSPOWERPOINT, true),
    @SerializedName("msxls") MSXLS(MediaItemType.MSEXCEL, true),
    @SerializedName("ibooks") IBOOK(MediaItemType.IBOOK, false),
    @SerializedName("keynote") KEYNOTE(MediaItemType.KEYNOTE, false),
    @SerializedName("external") EXTERNAL(MediaItemType.EXTERNAL, true),
    @SerializedName("xml") XML(MediaItemType.DATA, false),
    @SerializedName("json") JSON(MediaItemType.DATA, false),
    @SerializedName("csv") CSV(MediaItemType.DATA, false);

    private final MediaItemType itemType;
    private final String sid;
    private final boolean isMmpmCompatible;

    /**
     * Constants built through this constructor, such as AUDIO, VIDEO, HTML, YOUTUBE and IMAGE, are
     * not compatible.
     */
    DocumentType(MediaItemType itemType) {
        this(itemType, false);
    }

    DocumentType(MediaItemType itemType, boolean isMmpmCompatible) {
        this.itemType = itemType;
        // Lowercasing with Locale.US keeps the sid independent of the device locale.
        sid = Utils.getSerializedName(this, true).toLowerCase(Locale.US);

        this.isMmpmCompatible = isMmpmCompatible;
    }

    /**
     * Static fields initialise after the constants, so constructors cannot use the map; it is
     * filled in the block below.
     */
    private static final Map<String, DocumentType> map = new HashMap<>();

    static {
        for (DocumentType value : DocumentType.values()) {
            map.put(value.sid, value);
        }

        // The aliases do not collide with any sid, so they add keys without replacing any
        // constant's entry.
        map.put("png", IMAGE);
        map.put("jpg", IMAGE);
        map.put("jpeg", IMAGE);
        map.put("gif", IMAGE);

        map.put("vnd.ms-powerpoint", MSPPT);
        map.put("ppt", MSPPT);
        map.put("xls", MSXLS);
    }

    /**
     * Null or unrecognised text gives EXTERNAL.
     */
    public static DocumentType parse(final String value) {
        return parse(value, EXTERNAL);
    }

    public static DocumentType parse(String value, DocumentType defaultValue) {

        if (value != null) {
            DocumentType result = map.get(value.toLowerCase(Locale.US));
            if (result != null) {
                return result;
            }
        }

        return defaultValue;
    }

    /**
     * Unlike parse, this lookup does not lowercase. Since every key is lowercase, mixed-case codes
     * fall to the default.
     */
    public static DocumentType valueOf(String code, DocumentType defaultValue) {

        if (code != null) {
            DocumentType result = map.get(code);
            if (result != null) {
                return result;
            }
        }

        return defaultValue;
    }

    public static DocumentType valueOf(int index) {
        return valueOf(index, EXTERNAL);
    }

    /**
     * There are 20 constants: 0 gives DATA, 19 gives CSV, and 20 or any negative gives the
     * default.
     */
    public static DocumentType valueOf(int index, DocumentType defaultValue) {

        if (index < 0 || index >= values().length) {
            return defaultValue;
        }

        return values()[index];
    }

    public MediaItemType getItemType() {
        return itemType;
    }

    public boolean isMmpmCompatible() {
        return isMmpmCompatible;
    }

    @Override
    public String toString() {
        return sid;
    }

    @Override
    public int getIntegerId() {
        // The ordinal is the id, so reordering constants changes what stored integers mean.
        return ordinal();
    }

    @Override
    public String getStringId() {
        return sid;
    }
}
