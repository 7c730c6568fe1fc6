/*
 * Identifies a channel by three non-null strings: channel slug, content source slug and user.
 * Instances are built only through the make factories, which reject nulls, or by reading from a
 * Parcel. equals and hashCode use all three fields. The source and user pair forms a ContextId,
 * which is built lazily and cached, and the same triple converts to an ItemId.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Channel id composed of a channel slug, a content source slug and a user */
public final class ChannelId implements Parcelable {

    public static final Parcelable.Creator<ChannelId> CREATOR = new Parcelable.Creator<ChannelId>() {
        public ChannelId createFromParcel(Parcel in) {
            return new ChannelId(in);
        }

        public ChannelId[] newArray(int size) {
            return new ChannelId[size];
        }
    };

    private final String contentSourceSlug;
    private final String channelSlug;
    private final String user;
    /**
     * Built on first request. volatile makes the cached reference visible to other threads, and
     * transient keeps it out of serialization; it is not written to the Parcel either.
     */
    private transient volatile ContextId contextId;

    /**
     * Does no null checks, so every id created in code goes through make.
     */
    private ChannelId(String channelSlug, String contentSourceSlug, String user) {
        this.contentSourceSlug = contentSourceSlug;
        this.channelSlug = channelSlug;
        this.user = user;
    }

    /** Slug of content source */
    public String getContentSourceSlug() {
        return contentSourceSlug;
    }

    /** Slug of channel */
    public String getChannelSlug() {
        return channelSlug;
    }

    /** Id of user */
    public String getUserId() {
        return user;
    }

    public ContextId getContextId() {
        if (contextId == null) {
            contextId = ContextId.make(contentSourceSlug, user);
        }
        return contextId;
    }

    /**
     * Ignores the channel slug, so every channel of the same source and user matches.
     */
    public boolean isContext(ContextId id) {
        return contentSourceSlug.equals(id.getContentSourceSlug()) && user.equals(id.getUserId());
    }

    /**
     * Derives a sibling id: same source and user, different channel.
     */
    public ChannelId make(String channelSlug) {
        return make(channelSlug, contentSourceSlug, user);
    }

    public static ChannelId make(String channelSlug, String contentSourceSlug, String user) {
        if (channelSlug == null) throw new IllegalArgumentException("channelSlug is null");
        if (contentSourceSlug == null) throw new IllegalArgumentException("contentSourceSlug is null");
        if (user == null) throw new IllegalArgumentException("user is null");
        return new ChannelId(channelSlug, contentSourceSlug, user);
    }

    public static ChannelId make(String channelSlug, ContextId contextId) {
        return make(channelSlug, contextId.getContentSourceSlug(), contextId.getUserId());
    }

    public static ChannelId makeRoot(String contentSourceSlug, String user) {
        // "__root__" is a reserved channel slug; makeRoot(ContextId) uses the same value, and
        // makeFavorites uses "__favorites__" the same way.
        return make("__root__", contentSourceSlug, user);
    }

    public static ChannelId makeRoot(ContextId contextId) {
        return make("__root__", contextId.getContentSourceSlug(), contextId.getUserId());
    }

    public static ChannelId makeFavorites(String contentSourceSlug, String user){
        return make("__favorites__", contentSourceSlug, user);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the usual 31-multiplier combination over the same three fields that equals
        // compares, so equal ids give equal hashes.
        result = prime * result + ((channelSlug == null) ? 0 : channelSlug.hashCode());
        result = prime * result + ((contentSourceSlug == null) ? 0 : contentSourceSlug.hashCode());
        result = prime * result + ((user == null) ? 0 : user.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ChannelId that = (ChannelId) obj;
        return this.channelSlug.equals(that.channelSlug) &&
                this.contentSourceSlug.equals(that.contentSourceSlug) &&
                this.user.equals(that.user);
    }

    /**
     * Lets a caller compare against loose strings without building a ChannelId.
     */
    public boolean equals(String channelSlug, String contentSourceSlug, String user) {
        return this.channelSlug.equals(channelSlug) &&
                this.contentSourceSlug.equals(contentSourceSlug) &&
                this.user.equals(user);
    }

    @Override
    public String toString() {
        return "ChannelId[channel=" + channelSlug + ",source=" + contentSourceSlug + ",user=" + user + "]";
    }

    // ///////
    // PARCELABLE
    // ///////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order (channel, source, user) must match the read order in the Parcel
        // constructor, or the fields come back swapped.
        out.writeString(channelSlug);
        out.writeString(contentSourceSlug);
        out.writeString(user);
    }

    private ChannelId(Parcel in) {
        channelSlug = in.readString();
        contentSourceSlug = in.readString();
        user = in.readString();
    }

    /**
     * Builds the ItemId from the same triple, in the same argument order make uses.
     */
    public ItemId getItemId() {
        return ItemId.make(channelSlug, contentSourceSlug, user);
    }

}
