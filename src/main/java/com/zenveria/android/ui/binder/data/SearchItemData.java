/*
 * Media item record for search results that keeps keywords in its own field, with getter and
 * setter both overridden to read and write that field instead of the parent's. getFromElement
 * fills every other field through the parent's setters, sharing one MediaUtils for experienced
 * status and download state, and unlike the parent builder leaves metadata null.
 */
package com.zenveria.android.ui.binder.data;

import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.utils.MediaUtils;

public class SearchItemData extends MediaItemBinderData {

	private static final long serialVersionUID = 1L;

	private String keywords;

	@Override
	public String getKeywords() {
		return keywords;
	}
	@Override
	public void setKeywords(String keywords) {
		// Writes only this class's field; the parent's private keywords stays null.
		this.keywords = keywords;
	}

	public static SearchItemData getFromElement(AbstractElement mediaItemElement) {
		MediaItem mediaItem = (MediaItem) mediaItemElement;

		// Since equals compares classes, this record never equals a MediaItemBinderData built for
		// the same item.
		SearchItemData binderData = new SearchItemData();
		binderData.setSlug(mediaItem.slug);
		binderData.setContentSourceSlug(mediaItem.contentSourceSlug);
		binderData.setUser(mediaItem.getUser());
		binderData.setTitle(mediaItem.getTitle());
		binderData.setDescription(mediaItem.getDescription());
		binderData.setUrl(mediaItem.getImageUrl());

		binderData.setEpisode(mediaItem.isEpisode());
		MediaUtils mediaUtils = new MediaUtils();
		binderData.setExperiencedStatus(mediaUtils.getExpiriencedStatus(mediaItem));
		binderData.setPremiumModel(mediaItem.getPremiumModel());
		binderData.setStatusLabel(mediaItem.getStatusLabel());
		binderData.setDownloadState(mediaUtils.getDownloadState(mediaItem));

		binderData.setMediaItemType(mediaItem.getItemType());
		binderData.setPublishedDate(mediaItem.getPublished());
		binderData.setNew(mediaItem.isNew());
		binderData.setKeywords(mediaItem.getKeywords());

		return binderData;
	}
}
