/*
 * Holds one note attached to an item: identity slugs, timestamps, a bookmark position, text and
 * display details. A note comes from the public constructor plus setters, from parseNote reading
 * attributes of the current XML element, or from a Parcel. copy moves content between notes
 * without touching identity, and equality and hash use only slug.
 */
package com.zenveria.android.pieces;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenveria.android.model.ItemId;
import com.zenveria.android.utils.Parsers;
import com.zenveria.android.utils.Utils;

import org.xmlpull.v1.XmlPullParser;

public class Note implements Parcelable, Cloneable {
    protected String slug;
    protected String contentSourceSlug;

    protected String parentSlug;

    protected long created;
    protected long modified;

    protected double ownerBookmark;

    protected String text;
    protected String imageUrl;

    protected boolean isAnnotated;
    protected String displayName;
    protected String user;
    protected boolean isDeleted;

    /**
     * Leaves every field unset for subclass factories, skipping the null checks of the public
     * constructor.
     */
    protected Note() {
        // do nothing, subclass will populate fields
    }

    /**
     * Both arguments are required; contentSourceSlug, parentSlug and user are taken from the
     * ItemId.
     */
    public Note(String slug, ItemId itemId) {
        if (slug == null) {
            throw new IllegalArgumentException("slug MUST NOT be null!");
        }
        if (itemId == null) {
            throw new IllegalArgumentException("itemId MUST NOT be null!");
        }

        this.slug = slug;
        this.contentSourceSlug = itemId.getContentSourceSlug();
        this.parentSlug = itemId.getItemSlug();
        this.user = itemId.getUserId();
    }

    public String getSlug() {
        return this.slug;
    }

    public String getContentSourceSlug() {
    	return this.contentSourceSlug;
    }

    public String getParentSlug() {
        return this.parentSlug;
    }

    public long getCreated() {
        return this.created;
    }

    public long getModified() {
        return this.modified;
    }

    public double getOwnerBookmark() {
        return this.ownerBookmark;
    }

    public String getText() {
        return this.text;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public boolean isAnnotated() {
        return this.isAnnotated;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getUser() {
        return this.user;
    }

    public boolean isDeleted() {
        return this.isDeleted;
    }

    /**
     * The slug attribute must be present, since the constructor rejects null, and position must
     * parse as a double or Double.parseDouble throws. accountName then replaces the user taken
     * from itemId. Text is not read here and stays null.
     */
    public static Note parseNote(XmlPullParser xpp, ItemId itemId) {
        Note note = new Note(xpp.getAttributeValue(null, "slug"), itemId);

        note.created = Utils.parseUtcToGMTTimestamp(xpp.getAttributeValue(null, "created"));
        note.modified = Utils.parseUtcToGMTTimestamp(xpp.getAttributeValue(null, "modified"));
        note.ownerBookmark = Double.parseDouble(xpp.getAttributeValue(null, "position"));
        note.imageUrl = xpp.getAttributeValue(null, "thumbnailUrl");
        note.isAnnotated = Parsers.parseBoolean(xpp, "isAnnotated", false);
        note.displayName = xpp.getAttributeValue(null, "displayName");
        note.user = xpp.getAttributeValue(null, "accountName");
        note.isDeleted = Parsers.parseBoolean(xpp, "deleted", false);

        return note;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setOwnerBookmark(double ownerBookmark) {
        this.ownerBookmark = ownerBookmark;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsAnnotated(boolean isAnnotated) {
        this.isAnnotated = isAnnotated;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Copies content and user but not slug, contentSourceSlug or parentSlug, so the target keeps
     * its own identity.
     */
    public void copy(Note note) {
        this.created = note.created;
        this.modified = note.modified;
        this.ownerBookmark = note.ownerBookmark;
        this.imageUrl = note.imageUrl;
        this.isAnnotated = note.isAnnotated;
        this.displayName = note.displayName;
        this.user = note.user;
        this.isDeleted = note.isDeleted;
        this.text = note.text;
    }

    /**
     * Object.clone gives a shallow field copy; every field is a String or a primitive, so nothing
     * mutable is shared.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Two notes without a slug are never equal unless they are the same object.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (o == this) return true;
        if (!(o instanceof Note)) return false;

        if (slug == null) return false;
        return slug.equals(((Note)o).slug);
    }

    /**
     * Matches equals: equal slugs give equal hashes, and a null slug hashes to 0.
     */
    @Override
    public int hashCode() {
        return slug == null ? 0 : slug.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; each boolean travels as one
     * byte, 1 for true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slug);
        dest.writeString(contentSourceSlug);
        dest.writeString(parentSlug);

        dest.writeLong(created);
        dest.writeLong(modified);

        dest.writeDouble(ownerBookmark);

        dest.writeString(text);
        dest.writeString(imageUrl);

        dest.writeByte((byte) (isAnnotated ? 1 : 0));
        dest.writeString(displayName);
        dest.writeString(user);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
    }

    /**
     * Always rebuilds a plain Note, and only Note fields are written, so a NotSynchronizedNote's
     * status, id and innerSlug do not survive the round trip.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    /**
     * Reads in the same order as writeToParcel; any nonzero byte reads as true.
     */
    private Note(Parcel in) {
        slug = in.readString();
        contentSourceSlug = in.readString();
        parentSlug = in.readString();

        created = in.readLong();
        modified = in.readLong();

        ownerBookmark = in.readDouble();

        text = in.readString();
        imageUrl = in.readString();

        isAnnotated = in.readByte() != 0;
        displayName = in.readString();
        user = in.readString();
        isDeleted = in.readByte() != 0;
    }
}
