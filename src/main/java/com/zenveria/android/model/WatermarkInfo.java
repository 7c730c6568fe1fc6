/*
 * Holds a watermark's template text with its alignment, text and background colors and size scale,
 * and moves it between XML attributes, JSON through Parsers, and an Android Parcel. Getters apply
 * defaults for unset fields: a null alignment reads as CENTER and a non-positive scale as 1.0.
 * formatText fills the template for a given user. The parcel write and the parcel constructor must
 * keep one field order, and the subclass appends its own fields after them.
 */
package com.zenveria.android.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zenveria.android.Zenveria;
import com.zenveria.android.enums.Alignment;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.utils.Parsers;
import com.zenveria.android.utils.Utils;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlPullParser;

import java.util.regex.Matcher;

public class WatermarkInfo implements Parcelable {
    public static final Alignment DEFAULT_ALIGNMENT = Alignment.CENTER;

    /**
     * Rebuilds instances through the protected Parcel constructor; the subclass declares its own
     * CREATOR so it is rebuilt as itself.
     */
    public static final Creator<WatermarkInfo> CREATOR = new Creator<WatermarkInfo>() {
        @Override
        public WatermarkInfo createFromParcel(Parcel source) {
            return new WatermarkInfo(source);
        }

        @Override
        public WatermarkInfo[] newArray(int size) {
            return new WatermarkInfo[size];
        }
    };
    /**
     * These single-letter keys are the JSON property names used by serializeToString and
     * deserialize, so renaming them stops JSON written earlier from being read back.
     */
    @SerializedName("a")
    protected final String text;
    @SerializedName("b")
    protected Alignment alignment;
    @SerializedName("c")
    protected int textColor;
    @SerializedName("d")
    protected int backColor;
    @SerializedName("e")
    protected float sizeScale;

    public WatermarkInfo(final String text) {
        this.text = text;
    }

    /**
     * A null size scale becomes 1.0, and alignment and colors fall back to CENTER and transparent
     * through the defaults passed in.
     */
    public WatermarkInfo(final String text, final String alignment, final String textColor, final String backColor, final Float sizeScale) {
        this.text = text;

        this.alignment = Alignment.valueOf(alignment, DEFAULT_ALIGNMENT);
        this.textColor = Utils.parseColor(textColor, Color.TRANSPARENT);
        this.backColor = Utils.parseColor(backColor, Color.TRANSPARENT);
        this.sizeScale = sizeScale == null ? 1.0f : sizeScale;
    }

    public String formatText(final User user) {
        return text.replace("@username", user.getAccountName())
                    .replaceAll("@display[n|N]ame", Matcher.quoteReplacement(user.getDisplayName()))
                    .replace("@udid", Zenveria.getUniqueDeviceId());
    }

    public Alignment getAlignment() {
        return alignment == null ? DEFAULT_ALIGNMENT : alignment;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackColor() {
        return backColor;
    }

    /**
     * An unset or non-positive scale reads as 1.0; for example a fresh instance holding 0.0f
     * returns 1.0f, while 1.5f is returned as is.
     */
    public float getSizeScale() {
        return sizeScale > 0.0f ? sizeScale : 1.0f;
    }

    public void setSizeScale(final float sizeScale) {
        this.sizeScale = sizeScale;
    }

    /**
     * Returns null when watermarkText is absent, so a missing watermark means none; a missing
     * alignment stays null and getAlignment then reports CENTER. Keep the attribute names in step
     * with the pull-parser overload below.
     */
    public static WatermarkInfo parseMediaItem(final Attributes attrs) {
        final String wmText = attrs.getValue("watermarkText");
        if (wmText == null) return null;

        final WatermarkInfo wmInfo = new WatermarkInfo(wmText);
        wmInfo.alignment = Alignment.valueOf(attrs.getValue("watermarkAlign"), null);
        wmInfo.textColor = Utils.parseColor(attrs.getValue("watermarkTextColor"), Color.TRANSPARENT);
        wmInfo.backColor = Utils.parseColor(attrs.getValue("watermarkBackColor"), Color.TRANSPARENT);
        wmInfo.sizeScale = Utils.parseFloat(attrs.getValue("watermarkSize"), 1.0f);
        return wmInfo;
    }

    public static WatermarkInfo parseMediaItem(final XmlPullParser parser) {
        final String wmText = parser.getAttributeValue(null, "watermarkText");
        if (wmText == null) return null;

        final WatermarkInfo wmInfo = new WatermarkInfo(wmText);
        wmInfo.alignment = Alignment.valueOf(parser.getAttributeValue(null, "watermarkAlign"), null);
        wmInfo.textColor = Utils.parseColor(parser.getAttributeValue(null, "watermarkTextColor"), Color.TRANSPARENT);
        wmInfo.backColor = Utils.parseColor(parser.getAttributeValue(null, "watermarkBackColor"), Color.TRANSPARENT);
        wmInfo.sizeScale = Utils.parseFloat(parser.getAttributeValue(null, "watermarkSize"), 1.0f);
        return wmInfo;
    }

    public String serializeToString() {
        return Parsers.toJson(this);
    }

    public static WatermarkInfo deserialize(final String json) {
        if (json == null) return null;
        return Parsers.parseJson(json, WatermarkInfo.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(this.text);
        // A null alignment is written as -1 so the reader can restore null rather than a real
        // ordinal.
        dest.writeInt(this.alignment != null ? this.alignment.ordinal() : -1);
        dest.writeInt(this.textColor);
        dest.writeInt(this.backColor);
        dest.writeFloat(this.sizeScale);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; WatermarkSettings reads its
     * extra fields right after this returns.
     */
    protected WatermarkInfo(final Parcel in) {
        this.text = in.readString();
        this.alignment = Alignment.valueOf(in.readInt(), null);
        this.textColor = in.readInt();
        this.backColor = in.readInt();
        this.sizeScale = in.readFloat();
    }

    @Override
    public String toString() {
        return "WatermarkInfo[text=" + text + ",alignment=" + alignment + ",textColor=" + textColor + ",backColor=" + backColor + ",sizeScale=" + sizeScale + "]";
    }
}
