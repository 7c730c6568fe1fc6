/*
 * Display record for a media item, built from a MediaItem element by getFromElement. Beyond the
 * shared fields it carries the episode flag, premium model, status label, item type, published
 * time, new flag and keywords, plus an experienced status and download state computed through
 * MediaUtils. Identity comes from ContentData, whose class check keeps these records apart from
 * channel records and from SearchItemData.
 */
package com.zenveria.android.ui.binder.data;

import com.zenveria.android.enums.DownloadState;
import com.zenveria.android.enums.MediaItemType;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.utils.MediaUtils;

public class MediaItemBinderData extends ContentData {

	private static final long serialVersionUID = 1L;

	private boolean isEpisode;
	private MediaEntry.ExperiencedStatus experiencedStatus;
	private int premiumModel;
	private String keywords;
	private String statusLabel;
	private DownloadState downloadState;
	private MediaItemType mediaItemType;

	private long publishedDate;
	private boolean isNew;

	@Override
	public String getKeywords() {
		return keywords;
	}
	/**
	 * SearchItemData overrides this to write its own field, so for search records the keywords
	 * field here stays null.
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public boolean isEpisode() {
		return isEpisode;
	}
	public void setEpisode(boolean episode) {
		isEpisode = episode;
	}
	public MediaEntry.ExperiencedStatus getExperiencedStatus() {
		return experiencedStatus;
	}
	public void setExperiencedStatus(MediaEntry.ExperiencedStatus experiencedStatus) {
		this.experiencedStatus = experiencedStatus;
	}
	public int getPremiumModel() {
		return premiumModel;
	}
	public void setPremiumModel(int premiumModel) {
		this.premiumModel = premiumModel;
	}

	@Override
	public String getStatusLabel() {
		return statusLabel;
	}

	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}

	public DownloadState getDownloadState() {
		return downloadState;
	}
	public void setDownloadState(DownloadState downloadState) {
		this.downloadState = downloadState;
	}
	public MediaItemType getMediaItemType() {
		return mediaItemType;
	}
	public void setMediaItemType(MediaItemType mediaItemType) {
		this.mediaItemType = mediaItemType;
	}
	public long getPublishedDate() {
		return publishedDate;
	}
	public void setPublishedDate(long publishedDate) {
		this.publishedDate = publishedDate;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean aNew) {
		isNew = aNew;
	}

	public static MediaItemBinderData getFromElement(AbstractElement mediaItemElement) {
		// Throws ClassCastException for any element that is not a MediaItem; convertElementList
		// sends every non-channel element here.
		MediaItem mediaItem = (MediaItem) mediaItemElement;

		MediaItemBinderData binderData = new MediaItemBinderData();
		binderData.setSlug(mediaItem.slug);
		binderData.setContentSourceSlug(mediaItem.contentSourceSlug);
		binderData.setUser(mediaItem.getUser());
		binderData.setTitle(mediaItem.getTitle());
		binderData.setDescription(mediaItem.getDescription());
		binderData.setUrl(mediaItem.getImageUrl());

		binderData.isEpisode = mediaItem.isEpisode();
		// Status and download state are derived from the item by MediaUtils, not copied from
		// fields, with a new MediaUtils created for each.
		binderData.experiencedStatus = new MediaUtils().getExpiriencedStatus(mediaItem);
		binderData.premiumModel = mediaItem.getPremiumModel();
		binderData.statusLabel = mediaItem.getStatusLabel();
		binderData.downloadState = new MediaUtils().getDownloadState(mediaItem);

		binderData.mediaItemType = mediaItem.getItemType();
		binderData.publishedDate = mediaItem.getPublished();
		binderData.isNew = mediaItem.isNew();
		binderData.setKeywords(mediaItem.getKeywords());
		// Custom fields become metadata here; the SearchItemData builder does not copy them.
		binderData.setMetadata(mediaItem.getCustomFields());

		return binderData;
	}
}
