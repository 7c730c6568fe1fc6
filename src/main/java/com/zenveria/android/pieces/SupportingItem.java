/*
 * A plain record for a supporting item linked to an episode. It is filled from SAX Attributes, an
 * XmlPullParser element or a database cursor, and saved through the injected database manager. All
 * three parsers set the same six fields: title is trimmed and a missing title becomes an empty
 * string, while other missing values stay null. The constructor performs injection, so each
 * instance built through it can call saveToDatabase.
 */
package com.zenveria.android.pieces;

import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlPullParser;

public class SupportingItem {
    /**
     * Set by injection in the constructor; saveToDatabase depends on it.
     */
    @Inject transient IDatabaseManager databaseManager;
    
    public String episodeSlug = null;
    public String title = null;
    public String url = null;
    public String imageUrl = null;
    public String slug = null;
    public String itemType = null;

    public SupportingItem() {
        Zenveria.getComponent().inject(this); 
    }
    
    /**
     * Hands the whole object to the manager, so fill the fields before calling this.
     */
    public void saveToDatabase() {
            databaseManager.saveSupportingItem(this);
    }

    /**
     * Attribute names are camelCase here and in parseFromParser, while parseFromDbCursor reads
     * lowercase column names.
     */
    public static SupportingItem parseFromAttributes(Attributes supportingItemAttributes,
            String episodeSlug) {
        SupportingItem supportingItem = new SupportingItem();

        supportingItem.episodeSlug = episodeSlug;
        supportingItem.slug = supportingItemAttributes.getValue("slug");
        supportingItem.itemType = supportingItemAttributes.getValue("itemType");
        supportingItem.url = supportingItemAttributes.getValue("url");
        supportingItem.imageUrl = supportingItemAttributes.getValue("imageUrl");

        String attrTitle = supportingItemAttributes.getValue("title");
        if (attrTitle != null)
            supportingItem.title = attrTitle.trim();
        else
            supportingItem.title = "";

        return supportingItem;
    }

    /**
     * Same mapping as parseFromAttributes, reading attributes without a namespace from the
     * parser's current element.
     */
    public static SupportingItem parseFromParser(XmlPullParser parser,
            String episodeSlug) {
        SupportingItem supportingItem = new SupportingItem();

        supportingItem.episodeSlug = episodeSlug;
        supportingItem.slug = parser.getAttributeValue(null, "slug");
        supportingItem.itemType = parser.getAttributeValue(null, "itemType");
        supportingItem.url = parser.getAttributeValue(null, "url");
        supportingItem.imageUrl = parser.getAttributeValue(null, "imageUrl");

        String attrTitle = parser.getAttributeValue(null, "title");
        if (attrTitle != null)
            supportingItem.title = attrTitle.trim();
        else
            supportingItem.title = "";

        return supportingItem;
    }

    /**
     * Reads the row the cursor is on and does not move the cursor.
     */
    public static SupportingItem parseFromDbCursor(Cursor c) {
        SupportingItem supportingItem = new SupportingItem();

        supportingItem.episodeSlug = c.getString(c.getColumnIndex("episodeslug"));
        supportingItem.slug = c.getString(c.getColumnIndex("slug"));
        supportingItem.itemType = c.getString(c.getColumnIndex("itemtype"));
        supportingItem.url = c.getString(c.getColumnIndex("url"));
        supportingItem.imageUrl = c.getString(c.getColumnIndex("imageurl"));

        String attrTitle = c.getString(c.getColumnIndex("title"));
        if (attrTitle != null)
            supportingItem.title = attrTitle.trim();
        else
            supportingItem.title = "";

        return supportingItem;
    }

    /**
     * Lists the fields as name=value pairs separated by semicolons; null fields print as "null".
     */
    @Override
    public String toString() {
        return new StringBuffer(200).append("SupportingItem(").append(
                "episodeSlug=").append(episodeSlug).append(";").append("title=")
                .append(title).append(";").append("url=").append(url).append(";")
                .append("imageUrl=").append(imageUrl).append(";")
                .append("itemType=").append(itemType).append(";").append("slug=")
                .append(slug).append(")").toString();
    }
}
