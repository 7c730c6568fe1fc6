/*
 * Holds a channel's display data for list binding, built either from a Channel element or from
 * rows of a database cursor. Both paths fill the shared ContentData fields plus the count, filter
 * count, keywords and status label kept here. The filter count starts equal to the total count and
 * changes only through its own setter. Equality is inherited from ContentData, so two entries
 * match when slug, content source slug and user all match.
 */
package com.zenveria.android.ui.binder.data;

import com.zenveria.android.logger.Logger;
import com.zenveria.android.pieces.AbstractElement;
import com.zenveria.android.pieces.Channel;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class ChannelBinderData extends ContentData {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ChannelBinderData.class);

	private int count;
	private int countFilter;
	private String keywords;
	private String statusLabel;
	private boolean isSmart = false;

	public boolean isSmart() {
		return isSmart;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCountWithFilter() {
		return countFilter;
	}

	public void setCountWithFilter(int countFilter) {
		this.countFilter = countFilter;
	}

	@Override
	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	@Override
	public String getStatusLabel() {
		return statusLabel;
	}

	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}

	public static ChannelBinderData getFromElement(AbstractElement channelElement) {
		// The cast throws ClassCastException for a non-channel element;
		// ContentData.convertElementList only sends elements whose isChannel is true here.
		Channel channel = (Channel) channelElement;

		ChannelBinderData binderData = new ChannelBinderData();
		binderData.setSlug(channel.slug);
		binderData.setContentSourceSlug(channel.contentSourceSlug);
		binderData.setUser(channel.getUser());
		binderData.setTitle(channel.getTitle());
		binderData.setDescription(channel.getDescription());

		binderData.count = channel.getCount();
		// Both counts start from the same channel count, so an unfiltered view shows equal numbers
		// until setCountWithFilter changes the second one.
		binderData.countFilter = channel.getCount();

		binderData.setUrl(channel.getImageUrl());

		binderData.keywords = channel.getKeywords();
		binderData.statusLabel = channel.getStatusLabel();
		// Metadata is filled only on this path; records built by parseCursor keep it null.
		binderData.setMetadata(channel.getCustomFields());

		return binderData;
	}

	public static List<ChannelBinderData> parseCursor(Cursor cursor) {
		// The row count is only a capacity hint, because duplicate rows dropped below can leave
		// the list shorter.
		List<ChannelBinderData> channels = new ArrayList<>(cursor.getCount());

		// Indexes are looked up once before the loop; getColumnIndex returns -1 for a column the
		// query did not select.
		int nameIx = cursor.getColumnIndex("name");
		int slugIx = cursor.getColumnIndex("slug");
		int contentSourceSlugIx = cursor.getColumnIndex("contentsource");
		int descriptionIx = cursor.getColumnIndex("description");
		int imageURLIx = cursor.getColumnIndex("imageurl");
		int userIx = cursor.getColumnIndex("user");
		int countIx = cursor.getColumnIndex("count");
		int statusIx = cursor.getColumnIndex("statusLabel");
		int keywordsIx = cursor.getColumnIndex("keywords");

		// A fresh cursor sits before its first row, so this loop visits every row once; a cursor
		// already moved starts from its current position.
		while (cursor.moveToNext()) {
			ChannelBinderData binderData = new ChannelBinderData();
			binderData.setSlug(cursor.getString(slugIx));
			binderData.setContentSourceSlug(cursor.getString(contentSourceSlugIx));
			binderData.setUser(cursor.getString(userIx));

			binderData.setTitle(cursor.getString(nameIx));
			binderData.setDescription(cursor.getString(descriptionIx));

			binderData.count = cursor.getInt(countIx);
			binderData.countFilter = cursor.getInt(countIx);

			binderData.setUrl(cursor.getString(imageURLIx));

			binderData.keywords = cursor.getString(keywordsIx);
			binderData.statusLabel = cursor.getString(statusIx);

			// contains uses ContentData.equals, so a later row with the same slug, content source
			// slug and user is dropped and the first one kept; each check scans the whole list
			// built so far.
			if (!channels.contains(binderData)) {
				channels.add(binderData);
			}
		}

		return channels;
	}
}
