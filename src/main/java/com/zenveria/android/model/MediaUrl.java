/*
 * Pairs a media address with an optional document type. The address is either a plain URL string
 * or comes from a MediaMode, and the factories fill exactly one of the two.
 */
package com.zenveria.android.model;

import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.pieces.media.MediaMode;

public class MediaUrl {

	private final MediaMode mediaMode;
	private final DocumentType type;
	private final String url;

	private MediaUrl(MediaMode mediaMode, String url, DocumentType type) {
		this.mediaMode = mediaMode;
		this.type = type;
		this.url = url;
	}

	/**
	 * When a MediaMode is present, its url is used and the stored string is ignored.
	 * make(mediaMode, type) leaves the stored string null.
	 */
	public String getUrl() {
		return mediaMode == null ? url : mediaMode.url;
	}

	public MediaMode getMediaMode() {
		return mediaMode;
	}

	public DocumentType getType() {
		return type;
	}

	public static MediaUrl make(MediaMode mediaMode, DocumentType type) {
		return new MediaUrl(mediaMode, null, type);
	}

	/**
	 * Leaves the type null.
	 */
	public static MediaUrl make(String url) {
		return make(url, null);
	}

	public static MediaUrl make(String url, DocumentType type) {
		return new MediaUrl(null, url, type);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MediaUrl[");
		builder.append("type=").append(type);
		builder.append(",url=").append(getUrl());
		builder.append("]");
		return builder.toString();
	}

}
