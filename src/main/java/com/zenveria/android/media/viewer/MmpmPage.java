/*
 * Holds one document page's index and URL and has no setters. toString renders it as
 * MmpmPage[index=<n>,url=<url>].
 */
package com.zenveria.android.media.viewer;

public class MmpmPage {

	private int pageIndex;
	private String pageUrl;
	
	public MmpmPage(int pageIndex, String pageUrl) {
		this.pageIndex = pageIndex;
		this.pageUrl = pageUrl;
	}
	
	public int getPageIndex() {
		return pageIndex;
	}
	
	public String getPageUrl() {
		return pageUrl;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MmpmPage[");
		sb.append("index=").append(pageIndex);
		sb.append(",url=").append(pageUrl);
		sb.append(']');
		return sb.toString();
	}
}
