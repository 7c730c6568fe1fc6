/*
 * Identifies an element by its item slug, content source slug and user, which together form its
 * equality and hash key. Instances come from the checked make factories, from database cursor
 * rows, from an AbstractElement, or back from a Parcel. The derived ContextId is built lazily and
 * cached on first request.
 */
package com.zenveria.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * A key which identifies a zenveria element in a unique way. An itemSlug can only be considered unique for a given
 * content source and user.
 */
public final class ItemId implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private final String itemSlug;
	private final String contentSourceSlug;
	private final String user;
	/**
	 * Not serialized. After deserialization or unparceling it starts null and getContextId
	 * rebuilds it. Volatile makes a built value visible to other threads, and two threads racing
	 * here may each build one.
	 */
	private transient volatile ContextId contextId;

	public String getContentSourceSlug() {
		return contentSourceSlug;
	}

	public String getItemSlug() {
		return itemSlug;
	}

	public String getUserId() {
		return user;
	}

	/**
	 * Same value as getUserId, since both return the user field.
	 */
	public String getUser() {
		return user;
	}

    public ContextId getContextId() {
        if(this.contextId == null) {
            this.contextId = ContextId.make(contentSourceSlug, user);
        }
        return this.contextId;
    }

	/**
	 * Tests if this ItemId is in the given context
	 */
	public boolean isContext(ContextId context) {
		// Compares only the source slug and user, ignoring the item slug. A null context throws
		// NullPointerException.
		return contentSourceSlug.equals(context.getContentSourceSlug()) &&
				user.equals(context.getUserId());
	}

    /**
     * Creates a new instance with the given item slug, keeping all other parts of the context unmodified.
     */
    public ItemId make(String itemSlug) {
        return make(itemSlug, contentSourceSlug, user);
    }

    /**
     * Rejects each null part with IllegalArgumentException, so instances built here never hold
     * null fields, unlike ones read from a Parcel.
     */
    public static ItemId make(String itemSlug, String contentSourceSlug, String user) {
        if(itemSlug == null) {
            throw new IllegalArgumentException("itemSlug is null");
        }
        if(contentSourceSlug == null) {
            throw new IllegalArgumentException("contentSourceSlug is null");
        }
        if(user == null) {
            throw new IllegalArgumentException("user is null");
        }
        return new ItemId(itemSlug, contentSourceSlug, user);
    }

    public static ItemId make(String itemSlug, ContextId contextId) {
        return make(itemSlug, contextId.getContentSourceSlug(), contextId.getUserId());
    }

	/**
	 * Reads the cursor's current row, so the caller must position the cursor first. The slug,
	 * contentsource and user columns are looked up by name.
	 */
	public static ItemId make(Cursor item ) {
		final int indexSlug = item.getColumnIndex("slug");
		final int indexContentSource = item.getColumnIndex("contentsource");
		final int indexUser = item.getColumnIndex("user");
		return make(
				item.getString(indexSlug),
				item.getString(indexContentSource),
				item.getString(indexUser));
	}
	/**
	 * Walks forward from the current position with moveToNext, so a fresh cursor yields every row.
	 * The cursor is left open and at its end.
	 */
	public static List<ItemId> makeList(Cursor c) {
		final List<ItemId> result = new ArrayList<ItemId>(c.getCount());
		final int indexSlug = c.getColumnIndex("slug");
		final int indexContentSource = c.getColumnIndex("contentsource");
		final int indexUser = c.getColumnIndex("user");
		while(c.moveToNext()) {
			result.add(ItemId.make(
				c.getString(indexSlug),
				c.getString(indexContentSource),
				c.getString(indexUser)));
		}
		return result;
	}

	public static ItemId of(final AbstractElement ae) {
        return ItemId.make(ae.slug, ae.contentSourceSlug, ae.getUser());
    }

	private ItemId(String itemSlug, String contentSourceSlug, String user) {
		this.contentSourceSlug = contentSourceSlug;
		this.itemSlug = itemSlug;
		this.user = user;
	}

	/**
	 * Tolerates nulls so that parceled instances with null fields still hash. It combines the same
	 * three fields that equals compares.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((itemSlug == null) ? 0 : itemSlug.hashCode());
		result = prime * result + ((contentSourceSlug == null) ? 0 : contentSourceSlug.hashCode());
		result = prime * result + ((user == null) ? 0 : user.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof test also returns false for null, before any cast.
		if(!(obj instanceof ItemId)) {
			return false;
		}
		if(this == obj) {
			return true;
		}
		final ItemId rhs = (ItemId) obj;
		return Utils.equal(itemSlug, rhs.itemSlug)
			&& Utils.equal(contentSourceSlug, rhs.contentSourceSlug)
			&& Utils.equal(user, rhs.user);
	}

	/**
	 * The given values may be null, in which case the result is false.
	 * @param slug the item slug to compare
	 * @param contentSource the content source slug to compare
	 * @param user the user to compare
	 */
	public boolean equals(String slug, String contentSource, String user) {
		// Dereferences this instance's fields, so a null field here throws. Null arguments just
		// give false through String.equals.
		return this.itemSlug.equals(slug) && this.contentSourceSlug.equals(contentSource) && this.user.equals(user);
	}

	@Override
	public String toString() {
		return "ItemId[slug=" + itemSlug + ",source=" + contentSourceSlug + ",user=" + user + "]";
	}

	/*
	 * ============================================================================================================
	 * Parcelable related methods
	 * ============================================================================================================
	 */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the read order in the Parcel constructor.
		out.writeString(itemSlug);
		out.writeString(contentSourceSlug);
		out.writeString(user);
	}

	public static final Parcelable.Creator<ItemId> CREATOR = new Parcelable.Creator<ItemId>() {
		@Override
		public ItemId createFromParcel(Parcel in) {
			return new ItemId(in);
		}

		@Override
		public ItemId[] newArray(int size) {
			return new ItemId[size];
		}
	};

	/**
	 * Reads in the order writeToParcel writes and skips the null checks that make performs.
	 */
	private ItemId(Parcel in) {
		this.itemSlug = in.readString();
		this.contentSourceSlug = in.readString();
		this.user = in.readString();
	}

}
