/*
 * Extends the watermark model with two flags, video and document, parsed from differently named
 * XML attributes than the media-item parser uses, and carried through JSON and Parcel. Parceling
 * writes the base fields first and then the two flags as 0 or 1 ints, and the Parcel constructor
 * reads them back in that same order.
 */
package com.zenveria.android.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.zenveria.android.enums.Alignment;
import com.zenveria.android.utils.Parsers;
import com.zenveria.android.utils.Utils;

import org.xml.sax.Attributes;

public class WatermarkSettings extends WatermarkInfo {
    public static final Creator<WatermarkSettings> CREATOR = new Creator<WatermarkSettings>() {
        @Override
        public WatermarkSettings createFromParcel(Parcel source) {
            return new WatermarkSettings(source);
        }

        @Override
        public WatermarkSettings[] newArray(int size) {
            return new WatermarkSettings[size];
        }
    };
    protected boolean video;
    protected boolean document;

    public boolean isVideo() {
        return video;
    }

    public boolean isDocument() {
        return document;
    }

    /**
     * Reads align, textColor, backColor and size rather than the watermark-prefixed names used by
     * WatermarkInfo.parseMediaItem; returns null when watermarkText is absent, and both flags
     * default to false.
     */
    public static WatermarkSettings parse(final Attributes attrs) {
        final String wmText = attrs.getValue("watermarkText");
        if (wmText == null) return null;

        final WatermarkSettings wmSettings = new WatermarkSettings(wmText);
        wmSettings.alignment = Alignment.valueOf(attrs.getValue("align"), null);
        wmSettings.textColor = Utils.parseColor(attrs.getValue("textColor"), Color.TRANSPARENT);
        wmSettings.backColor = Utils.parseColor(attrs.getValue("backColor"), Color.TRANSPARENT);
        wmSettings.sizeScale = Utils.parseFloat(attrs.getValue("size"), 1.0f);
        wmSettings.video = Utils.parseBoolean(attrs.getValue("video"), false);
        wmSettings.document = Utils.parseBoolean(attrs.getValue("document"), false);
        return wmSettings;
    }

    public WatermarkSettings(final String text) {
        super(text);
    }

    /**
     * Passes the subclass type so Gson fills video and document as well as the inherited fields.
     */
    public static WatermarkSettings deserialize(final String json) {
        if (json == null) return null;
        return Parsers.parseJson(json, WatermarkSettings.class);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // Appended after the base fields; the Parcel constructor reads them in this order, with
        // nonzero meaning true.
        dest.writeInt(this.video ? 1 : 0);
        dest.writeInt(this.document ? 1 : 0);
    }

    protected WatermarkSettings(final Parcel in) {
        super(in);
        this.video = in.readInt() != 0;
        this.document = in.readInt() != 0;
    }

    @Override
    public String toString() {
        return "WatermarkSettings[text=" + text + ",alignment=" + alignment + ",textColor=" + textColor + ",backColor=" + backColor + ",sizeScale=" + sizeScale + ",video=" + video + ",document=" + document + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
