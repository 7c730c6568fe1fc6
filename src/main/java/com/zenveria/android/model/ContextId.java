/*
 * Identifies the context that channels and items belong to: a content source slug paired with a
 * user id. Instances come from make, which rejects null for either part; from makeDefault, which
 * pairs the slug with a fixed system user; or from the of helpers, which take the pair from other
 * objects. Equality and hash use both parts, so it works as a map key. It can also be passed
 * between Android components as a Parcelable.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.user.User;

public final class ContextId implements Parcelable {

	private final String contentSourceSlug;

	private final String user;

	private ContextId(String contentSourceSlug, String user) {
		super();
		this.contentSourceSlug = contentSourceSlug;
		this.user = user;
	}

	public String getContentSourceSlug() {
		return contentSourceSlug;
	}

	public String getUserId() {
		return user;
	}

	public static ContextId make(String contentSourceSlug, String user) {
		if (contentSourceSlug == null) {
			throw new IllegalArgumentException("contentSourceSlug is null");
		}
		if (user == null) {
			throw new IllegalArgumentException("user is null");
		}
		return new ContextId(contentSourceSlug, user);
	}

	public static ContextId makeDefault(String contentSourceSlug) {
		if (contentSourceSlug == null) {
			throw new IllegalArgumentException("contentSourceSlug is null");
		}
		// Every default context for one source shares this same user string, so two such ids for
		// the same slug are equal.
		return new ContextId(contentSourceSlug, "app_context_system");
	}

	public static ContextId of(ChannelId channelId) {
		return channelId.getContextId();
	}

	public static ContextId of(ItemId itemId) {
		return itemId.getContextId();
	}

	public static ContextId of(AbstractElement element) {
		return make(element.contentSourceSlug, element.getUser());
	}

	public static ContextId of(MediaEntry entry) {
		return make(entry.contentSourceSlug, entry.user);
	}

	public static ContextId of(User user) {
		return user.getContextId();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null checks here and in equals matter because the Parcel constructor stores what it
		// reads without the checks make applies.
		result = prime * result + ((contentSourceSlug == null) ? 0 : contentSourceSlug.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ContextId other = (ContextId) obj;
		if (contentSourceSlug == null) {
			if (other.contentSourceSlug != null) {
				return false;
			}
		}
		else if (!contentSourceSlug.equals(other.contentSourceSlug)) {
			return false;
		}
		if (user == null) {
			if (other.user != null) {
				return false;
			}
		}
		else if (!user.equals(other.user)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "ContextId[source=" + contentSourceSlug + ",user=" + user + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the slug, then the user. The Parcel constructor reads them back in this same
		// order, so both must change together.
		dest.writeString(contentSourceSlug);
		dest.writeString(user);
	}

	public static final Parcelable.Creator<ContextId> CREATOR = new Parcelable.Creator<ContextId>() {
		public ContextId createFromParcel(Parcel source) {
			return new ContextId(source); 
		}
		public ContextId[] newArray(int size) {
			return new ContextId[size];
		}
	};

	private ContextId(Parcel source) {
		contentSourceSlug = source.readString();
		user = source.readString();
	}
}
