/*
 * Holds one sharing grantee as five immutable strings: a user, a group, or an entry whose kind
 * comes from a type attribute. Three static factories read attributes from an XmlPullParser on an
 * element. The user factory fixes type "user", the group factory fixes "group" and leaves email
 * and display name null, and the list factory takes the type from the element. Instances travel as
 * a Parcelable, writing and reading the fields in one fixed order. getTitle, toString and hasName
 * choose among the name fields for display and for searching.
 */
package com.zenveria.android.model.collections;

import android.os.Parcel;
import android.os.Parcelable;

import org.xmlpull.v1.XmlPullParser;

public class SharePermission implements Parcelable {
    private final String permissionId;
    private final String name;
    private final String email;
    private final String displayName;
    private final String type;

    public SharePermission(String permissionId, String name, String email, String displayName, String type) {
        this.permissionId = permissionId;
        this.name = name;
        this.email = email;
        this.displayName = displayName;
        this.type = type;
    }

    private SharePermission(Parcel in) {
        permissionId = in.readString();
        name = in.readString();
        email = in.readString();
        displayName = in.readString();
        type = in.readString();
    }

    /**
     * Any absent attribute leaves its field null, so callers must expect null in every getter.
     */
    public static SharePermission createFromUserParser(XmlPullParser parser) {
        String permissionId = parser.getAttributeValue(null, "id");
        String name = parser.getAttributeValue(null, "accountName");
        String email = parser.getAttributeValue(null, "emailAddress");
        String displayName = parser.getAttributeValue(null, "displayName");

        return new SharePermission(permissionId, name, email, displayName, "user");
    }

    public static SharePermission createFromGroupParser(XmlPullParser parser) {
        String permissionId = parser.getAttributeValue(null, "id");
        String name = parser.getAttributeValue(null, "name");

        return new SharePermission(permissionId, name, null, null, "group");
    }

    public static SharePermission createFromListParser(XmlPullParser parser) {
        String permissionId = parser.getAttributeValue(null, "id");
        String name = parser.getAttributeValue(null, "accountName");
        String email = parser.getAttributeValue(null, "emailAddress");
        String displayName = parser.getAttributeValue(null, "displayName");
        // Unlike the other two factories, the type is whatever the element carries, so isUser and
        // isGroup can both be false for such an entry.
        String type = parser.getAttributeValue(null, "type");

        return new SharePermission(permissionId, name, email, displayName, type);
    }

    public String getTitle() {
        // Falls back to name when displayName is null or empty; for example, displayName "" with
        // name "abc" gives "abc".
        if (displayName == null || displayName.isEmpty())
            return name;
        return displayName;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public boolean isUser() {
        return "user".equals(type);
    }

    public boolean isGroup() {
        return "group".equals(type);
    }

    public boolean hasName(String searchText) {
        // searchText must be non-null. Matching is whole-string and ignores case, so "Team"
        // matches a name "team" but not "teamwork"; null fields never match.
        return searchText.equalsIgnoreCase(name) || searchText.equalsIgnoreCase(email) || searchText.equalsIgnoreCase(displayName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SharePermission that = (SharePermission) o;

        // Compares all five fields with null-safe equality.
        if (permissionId != null ? !permissionId.equals(that.permissionId) : that.permissionId != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
            return false;
        return !(type != null ? !type.equals(that.type) : that.type != null);

    }

    @Override
    public int hashCode() {
        // Hashing only the id is consistent with equals, because equal objects always have equal
        // ids.
        return permissionId != null ? permissionId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Groups show their name; every other kind shows its email, which may be null.
        if (isGroup())
            return name;
        return email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the private Parcel constructor, or the
        // fields come back swapped.
        dest.writeString(permissionId);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(displayName);
        dest.writeString(type);
    }

    public static final Creator<SharePermission> CREATOR = new Creator<SharePermission>() {
        @Override
        public SharePermission createFromParcel(Parcel in) {
            return new SharePermission(in);
        }

        @Override
        public SharePermission[] newArray(int size) {
            return new SharePermission[size];
        }
    };
}
