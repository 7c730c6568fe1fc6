package com.zenveria.android.model.collections;

import com.zenveria.android.utils.Utils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class is used to store info about collection.
 */
public class CollectionInfo {

    private String slug;
    private String name;
    private int itemCount;
    private long modifiedDate;
    private long createdDate;
    private String sharedBy;
    private String message;
    private int shareCount;
    private boolean canShareWithInApp;
    private boolean canShareWithEmail;
    private boolean isMessageShown;

    /**
     * Creates new instance of <code>CollectionInfo</code> and initializes it with XML attributes
     * of the current tag.
     *
     * @param parser XML parser positioned at the collection's tag
     * @return new instance of <code>CollectionInfo</code>
     */
    public static CollectionInfo parseCollectionInfo(XmlPullParser parser) {
        // Integer.valueOf throws NumberFormatException when itemCount or shareCount is missing or
        // not a number, so both attributes are required.
        CollectionInfo info = new CollectionInfo();
        info.slug = parser.getAttributeValue(null, "slug");
        info.name = parser.getAttributeValue(null, "name");
        info.itemCount = Integer.valueOf(parser.getAttributeValue(null, "itemCount"));
        // created and modified are converted through Utils.parseUtcToGMTTimestamp. isMessageShown
        // is not parsed and starts false.
        info.createdDate = Utils.parseUtcToGMTTimestamp(parser.getAttributeValue(null, "created"));
        info.modifiedDate = Utils.parseUtcToGMTTimestamp(parser.getAttributeValue(null, "modified"));
        info.shareCount = Integer.valueOf(parser.getAttributeValue(null, "shareCount"));
        info.sharedBy = parser.getAttributeValue(null, "sharedBy");
        info.message = parser.getAttributeValue(null, "message");
        info.canShareWithEmail = Utils.parseBoolean(parser.getAttributeValue(null, "canShareWithEmail"), false);
        info.canShareWithInApp = Utils.parseBoolean(parser.getAttributeValue(null, "canShareWithInApp"), false);
        return info;
    }

    /**
     * Gets collection's slug from the info.
     *
     * @return slug of the collection
     */
    public String getSlug() {
        return slug;
    }

    /**
     * Sets collection's unique slug to the info.
     *
     * @param slug unique slug of the collection
     */
    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * Gets collection's name from the info.
     *
     * @return name of the collection
     */
    public String getName() {
        return name;
    }

    /**
     * Sets collection's name to the info.
     *
     * @param name name of the collection
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets count of items in collection.
     *
     * @return count of items in collection
     */
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Stores count of items in collection in the info.
     *
     * @param itemCount count of items in the collection
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * Gets modification date of the collection.
     *
     * @return modification date of the collection
     */
    public long getModifiedDate() {
        return modifiedDate;
    }

    /**
     * Stores modification date in the collection's info.
     *
     * @param modifiedDate modification date of the collection.
     */
    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * Gets creation date of the collection.
     *
     * @return creation date of the collection
     */
    public long getCreatedDate() {
        return createdDate;
    }

    /**
     * Stores creation date in the collection's info.
     *
     * @param createdDate creation date of the collection
     */
    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Gets count of times this collection has been shared.
     *
     * @return count of times this collection has been shared
     */
    public int getShareCount() {
        return shareCount;
    }

    /**
     * Stores count of collection shares in the collection's info.
     *
     * @param shareCount count of shares of the collection
     */
    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    /**
     * Gets who shared the collection.
     *
     * @return the one who shared the collection
     */
    public String getSharedBy() {
        return sharedBy;
    }

    /**
     * Gets message which is shared along with collection.
     *
     * @return message which is shared along with collection
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets whether shared collection can be shared in app.
     *
     * @return <code>true</code>, if collection can be shared with other app users;
     *         <code>false</code> otherwise.
     */
    public boolean isCanShareWithInApp() {
        return canShareWithInApp;
    }

    /**
     * Sets whether collection can be shared with in-app contacts.
     *
     * @param canShareWithInApp <code>true</code>, if collection can be shared with in-app contacts;
     *                          <code>false</code> otherwise.
     */
    public void setCanShareWithInApp(boolean canShareWithInApp) {
        this.canShareWithInApp = canShareWithInApp;
    }

    /**
     * Gets whether shared collection can be shared with arbitrary email.
     *
     * @return <code>true</code>, if collection can be shared with any 3rd party;
     *         <code>false</code> otherwise.
     */
    public boolean isCanShareWithEmail() {
        return canShareWithEmail;
    }

    /**
     * Sets whether collection can be shared with emails.
     *
     * @param canShareWithEmail <code>true</code>, if collection can be shared with any email address;
     *                          <code>false</code> otherwise.
     */
    public void setCanShareWithEmail(boolean canShareWithEmail) {
        this.canShareWithEmail = canShareWithEmail;
    }

    /**
     * Gets whether user has already seen the their/their friend's message regarding shared collection.
     *
     * @return <code>true</code>, if message about shared collection has already been shown to the user;
     *         <code>false</code> otherwise.
     */
    public boolean isMessageShown() {
        return isMessageShown;
    }

    /**
     * Sets flag that message about shared collection has already been shown to the user.
     */
    public void setMessageShown(boolean messageShown) {
        this.isMessageShown = messageShown;
    }

    /**
     * Replace properties of the current info with new ones from provided
     * info instance.
     *
     * @param info collection info to copy properties from
     */
    public void update(CollectionInfo info) {
        // sharedBy and isMessageShown are not copied, so this instance keeps its own values for
        // them.
        this.slug = info.slug;
        this.name = info.name;
        this.itemCount = info.itemCount;
        this.modifiedDate = info.modifiedDate;
        this.createdDate = info.createdDate;
        this.shareCount = info.shareCount;
        this.canShareWithEmail = info.canShareWithEmail;
        this.canShareWithInApp = info.canShareWithInApp;
        this.message = info.message;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CollectionInfo)) return false;
        CollectionInfo other = (CollectionInfo) o;
        // Equality is by slug and name. Both must be non-null on this instance or a
        // NullPointerException follows.
        return slug.equals(other.slug) && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        // Uses only slug, a subset of what equals compares, so equal infos always hash equally.
        int hash = 43;
        hash += 31 * slug.hashCode();
        hash += 91 * slug.hashCode();
        return hash;
    }
}
