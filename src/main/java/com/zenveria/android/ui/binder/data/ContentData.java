/*
 * Base of the serializable display records bound into lists. It holds the identity triple (slug,
 * content source slug, user) and the title, description, image url and metadata every record
 * shares, while subclasses supply keywords and status label. convertElementList turns elements
 * into records by choosing the channel or media item builder. The identity triple drives equals,
 * hashCode, getItemId and getContextId.
 */
package com.zenveria.android.ui.binder.data;

import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.AbstractElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ContentData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String slug;
	private String contentSourceSlug;
	private String user;

	private String title;
	private String description;
	private String url;

	/**
	 * Stays null unless a builder copies custom fields into it.
	 */
	private Map<String, String> metadata;

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getContentSourceSlug() {
		return contentSourceSlug;
	}

	public void setContentSourceSlug(String contentSourceSlug) {
		this.contentSourceSlug = contentSourceSlug;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public abstract String getKeywords();

	public abstract String getStatusLabel();

	public Map<String, String> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}

	/**
	 * Input order is kept and each element yields exactly one record; every non-channel element
	 * goes to the media item builder, which casts it to MediaItem.
	 */
	public static List<ContentData> convertElementList(List<? extends AbstractElement> elements) {
		List<ContentData> result = new ArrayList<>(elements.size());

		for (AbstractElement element : elements) {
			if (element.isChannel()) {
				result.add(ChannelBinderData.getFromElement(element));
			} else {
				result.add(MediaItemBinderData.getFromElement(element));
			}
		}
		return result;
	}

	public ItemId getItemId() {
		return ItemId.make(slug, contentSourceSlug, user);
	}

	/**
	 * Slug is left out, so all records from the same content source and user share one context id.
	 */
	public ContextId getContextId() {
		return ContextId.make(contentSourceSlug, user);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing classes keeps a channel record and a media record with the same triple
		// unequal, and a SearchItemData never equals a MediaItemBinderData.
		if (o == null || getClass() != o.getClass()) return false;

		ContentData that = (ContentData) o;

		// Slug is dereferenced directly, so compared or hashed records need a non-null slug; for
		// the other two fields two nulls count as equal.
		if (!slug.equals(that.slug)) return false;
		if (contentSourceSlug != null ? !contentSourceSlug.equals(that.contentSourceSlug) : that.contentSourceSlug != null)
			return false;
		return (user != null ? user.equals(that.user) : that.user == null);

	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, with a null field adding 0; for slug "a" (hash 97)
		// and null source and user: 97*31 = 3007, then 3007*31 = 93217.
		int result = slug.hashCode();
		result = 31 * result + (contentSourceSlug != null ? contentSourceSlug.hashCode() : 0);
		result = 31 * result + (user != null ? user.hashCode() : 0);
		return result;
	}
}
