package com.zenveria.android.model.collections;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenveria.android.enums.AccessType;
import com.zenveria.android.utils.Utils;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.xmlpull.v1.XmlPullParser;

/**
 * Data class to store info about shares of collections.
 *
 */
public class CollectionShare implements Parcelable {
    /**
     * Shared collection with either a permission set (PERMISSIONS access) or a link (any other
     * access). The accessors throw UnsupportedOperationException when used with the wrong access
     * type.
     */
    private final String slug;
    private final String name;
    private final long expiration;
    private final String message;
    private final AccessType accessType;
    /**
     * Copy-on-write set: duplicate permissions are ignored and iteration stays safe while another
     * thread adds.
     */
    private final Set<SharePermission> permissions = new CopyOnWriteArraySet<>();
    private String link;

    /**
     * Creates new instance of {@link com.zenveria.android.model.collections.CollectionShare}.
     *
     * @param slug collection's slug of the shared content
     * @param name collection's name of the shared content
     * @param expiration expiration date of shared collection
     * @param message message which user added to share
     * @param accessType type of access to shared content
     */
    public CollectionShare(final String slug, final String name, final long expiration, final String message, final AccessType accessType) {
        this.slug = slug;
        this.name = name;
        this.expiration = expiration;
        this.message = message;
        this.accessType = accessType;
    }

    public static CollectionShare createFromParser(final XmlPullParser parser) {
        final String slug = parser.getAttributeValue(null, "slug");
        final String name = parser.getAttributeValue(null, "name");
        final String expiration = parser.getAttributeValue(null, "expiration");
        final String message = parser.getAttributeValue(null, "message");

        // A missing or empty access attribute means PERMISSIONS. The value is upper-cased, so
        // "link" and "LINK" both map, but an unknown value makes AccessType.valueOf throw
        // IllegalArgumentException.
        String accessType = parser.getAttributeValue(null, "access");
        if (TextUtils.isEmpty(accessType)) accessType = AccessType.PERMISSIONS.name();

        final CollectionShare share = new CollectionShare(slug, name, Utils.parseUtcToTimestamp(expiration), message, AccessType.valueOf(accessType.toUpperCase()));

        // The url attribute is only read for non-PERMISSIONS shares, since setLink throws for
        // PERMISSIONS.
        if (share.getAccessType() != AccessType.PERMISSIONS) {
            share.setLink(parser.getAttributeValue(null, "url"));
        }

        return share;
    }

    /**
     * Reads in writeToParcel order. The accessType read decides whether a permission array or a
     * link string follows.
     */
    private CollectionShare(final Parcel parcel) {
        this.slug = parcel.readString();
        this.name = parcel.readString();
        this.expiration = parcel.readLong();
        this.message = parcel.readString();
        this.accessType = AccessType.valueOf(parcel.readString());

        // The permission array is only present for PERMISSIONS, which mirrors the branch in
        // writeToParcel.
        if (this.accessType == AccessType.PERMISSIONS) {
            final Parcelable[] sharePermissionArray = parcel.readParcelableArray(SharePermission.class.getClassLoader());
            for (final Parcelable p : sharePermissionArray) {
                this.permissions.add((SharePermission) p);
            }
        } else {
            this.link = parcel.readString();
        }
    }

    /**
     * Gets slug of collection which is shared.
     *
     * @return slug of collection which is shared
     *
     * @see #getName() 
     */
    public String getSlug() {
        return slug;
    }

    /**
     * Gets name of collection which is shared.
     *
     * @return name of collection which is shared
     *
     * @see #getSlug()
     */
    public String getName() {
        return name;
    }

    /**
     * Gets expiration date of collection's share.
     *
     * @return expiration date of collection's share
     */
    public long getExpiration() {
        return expiration;
    }

    /**
     * Gets type of access to the shared collection.
     *
     * @return type of access to the shared collection
     */
    public AccessType getAccessType() {
        return accessType;
    }

    /**
     * Gets message that user added to collection's share.
     *
     * @return user's message
     */
    public String getMessage() {
        return message;
    }


    /**
     * Sets link which can be used to access share.
     *
     * @param link link to access the share,
     *             not available for {@link com.zenveria.android.enums.AccessType#PERMISSIONS} type.
     *
     * @throws java.lang.UnsupportedOperationException if accessType is PERMISSIONS
     */
    public void setLink(final String link) {
        if (this.accessType == AccessType.PERMISSIONS) {
            throw new UnsupportedOperationException("Trying to set link for " + this.accessType.name() + " share");
        }
        this.link = link;
    }

    /**
     * Gets link which can be used to access share.
     *
     * @return link to access the share,
     *         not available for {@link com.zenveria.android.enums.AccessType#PERMISSIONS} type.
     *
     * @throws java.lang.UnsupportedOperationException if accessType is PERMISSIONS
     */
    public String getLink() {
        if (this.accessType == AccessType.PERMISSIONS) {
            throw new UnsupportedOperationException("Trying to get link from " + this.accessType.name() + " share");
        }

        return this.link;
    }

    /**
     * Gets permissions assigned to the share,
     * available for {@link com.zenveria.android.enums.AccessType#PERMISSIONS}.
     *
     * @return set of permissions assigned to the share
     *
     * @throws java.lang.UnsupportedOperationException if share's accessType is not PERMISSIONS
     */
    public Set<SharePermission> getPermissions() {
        if (this.accessType != AccessType.PERMISSIONS) {
            throw new UnsupportedOperationException("Trying to get permissions from " + this.accessType.name() + " share");
        }
        // Returns the live set, so changes made through it change this share.
        return this.permissions;
    }

    /**
     * Assigns permissions to the collection's share,
     * available only for {@link com.zenveria.android.enums.AccessType#PERMISSIONS}.
     *
     * @param permissions collection of permissions to assign
     *
     * @throws java.lang.UnsupportedOperationException if share's accessType is not PERMISSIONS
     */
    public void addPermissions(final Collection<SharePermission> permissions) {
        if (this.accessType != AccessType.PERMISSIONS) {
            throw new UnsupportedOperationException("Trying to add permissions to " + this.accessType.name() + " share");
        }
        // Permissions already present are not added twice.
        this.permissions.addAll(permissions);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CollectionShare that = (CollectionShare) o;

        // Identity is slug and name only, so shares that differ in expiration, message or access
        // compare equal. Both fields must be non-null.
        if (!slug.equals(that.slug)) return false;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // hash = 31 * slug.hashCode() + name.hashCode(), built from the same fields equals
        // compares.
        int hash = 31; //prime number
        hash *= slug.hashCode();
        hash += name.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(this.slug);
        parcel.writeString(this.name);
        parcel.writeLong(this.expiration);
        parcel.writeString(this.message);
        // Stored by enum name, so reordering AccessType constants does not affect parcels.
        // Renaming a constant does.
        parcel.writeString(this.accessType.name());

        if (this.accessType == AccessType.PERMISSIONS) {
            parcel.writeParcelableArray(this.permissions.toArray(new SharePermission[this.permissions.size()]), flags);
        } else {
            parcel.writeString(this.link);
        }
    }

    public static final Parcelable.Creator<CollectionShare> CREATOR = new Parcelable.Creator<CollectionShare>() {
        @Override
        public CollectionShare createFromParcel(final Parcel in) {
            return new CollectionShare(in);
        }

        @Override
        public CollectionShare[] newArray(final int size) {
            return new CollectionShare[size];
        }
    };
}
