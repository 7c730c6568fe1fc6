/*
 * Holds display data for one downloaded or downloading media item: title, image URL, formatted
 * publish date, download status, document type, size, bytes downloaded and the item's ItemId.
 * Items come from two sources. parseDownloaderDataList builds them from a database cursor, and
 * getDownloaderData sorts those into succeeded and failed groups. getDownloaderItemData builds one
 * item from the injected media manager. Equality depends only on the ItemId.
 */
package com.zenveria.android.model;

import com.zenveria.android.Zenveria;
import com.zenveria.android.downloader.BaseMediaManager;
import com.zenveria.android.enums.DocumentType;
import com.zenveria.android.exception.ItemNotFoundException;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.pieces.MediaEntry;
import com.zenveria.android.pieces.MediaItem;
import com.zenveria.android.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

public class MediaItemData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created when the class loads. Its constructor injects through Zenveria.getComponent(), so
	 * that component must exist before this class is first touched. Of the instances built in this
	 * class, it is the only one with mediaManager set.
	 */
	private static final MediaItemData emptyInstance = new MediaItemData();
	
	/**
	 * Transient, so it is null after Java deserialization and is not restored by anything here.
	 */
	@Inject
	transient BaseMediaManager mediaManager;

	private final String title;
	private final String imageUrl;
	private final String published;
	private long contentLength;
	/**
	 * Stays UNKNOWN until a cursor row or a media entry sets it.
	 */
	private MediaEntry.DownloadStatus downloadStatus = MediaEntry.DownloadStatus.UNKNOWN;
	private DocumentType docType;
	private long downloadedBytes;
	private ItemId itemId;
	private String parentSlug;

	/**
	 * Only this constructor runs injection; the text fields are left null.
	 */
	private MediaItemData(){
		Zenveria.getComponent().inject(this);
		this.title = null;
		this.imageUrl = null;
		this.published = null;
	}

	public static MediaItemData emptyInstance() {
		return emptyInstance;
	}

	/**
	 * Skips injection, so mediaManager stays null on every instance made here.
	 */
	private MediaItemData (String title, String imageUrl, String published) {
		this.title     = title;
		this.imageUrl  = imageUrl;
		this.published = published;
	}

	public String title() {
		return title;
	}

	public String imageUrl() {
		return imageUrl;
	}

	public String published() {
		return published;
	}

	/**
	 * The map gets one key per entry of titles[0..2]. The caller's emptyDownloadingData list is
	 * stored as is under the first title. For example, cursor rows with statuses SUCCEEDED,
	 * NO_SPACE and UNKNOWN produce one succeeded item and one failed item, and the third row is
	 * only logged.
	 */
	public static Map<String, List<MediaItemData>> getDownloaderData(Cursor data, String[] titles, List<MediaItemData> emptyDownloadingData) {
		Map<String, List<MediaItemData>> result = new HashMap<>();

		List<MediaItemData> succData = new ArrayList<>();
		List<MediaItemData> failData = new ArrayList<>();

		// titles needs at least three entries. Equal titles overwrite earlier entries, which
		// leaves fewer than three keys.
		result.put(titles[0], emptyDownloadingData);
		result.put(titles[1], succData);
		result.put(titles[2], failData);

		//split into succeeded and failed lists
		final List<MediaItemData> mediaItemDataList = parseDownloaderDataList(data);
		for (MediaItemData item : mediaItemDataList) {
			// On interrupt, sorting stops and the map is returned with only the items sorted so
			// far.
			if (Thread.currentThread().isInterrupted()) break;
			switch (item.downloadStatus) {
				case SUCCEEDED:
					succData.add(item);
					break;
				// FAILED, NO_SPACE and UNAUTHENTICATED all count as failures.
				case FAILED:
				case NO_SPACE:
				case UNAUTHENTICATED:
					failData.add(item);
					break;
				// Any other status is logged and left out of every list.
				default:
					Logger.getLogger().w("Wrong download status in MediaManagerFragment.onLoadFinished = " + item.downloadStatus);
					break; //ignore element
			}
		}

		return result;
	}

	/**
	 * Consumes the cursor and always closes it, even when reading throws. A null or empty cursor
	 * yields an empty list.
	 */
	public static List<MediaItemData> parseDownloaderDataList (Cursor data) {
		List<MediaItemData> list = new ArrayList<>(data != null ? data.getCount() : 0);

		try {
			if (data != null && data.getCount() != 0) {

				// Positions on the first row, which the single reads of contentsource and user
				// below depend on.
				data.moveToFirst();

				final int idx_mediaSlug       = data.getColumnIndex("slug");
				final int idx_name            = data.getColumnIndex("name");
				final int idx_pubDate         = data.getColumnIndex("published");
				final int idx_contentsource   = data.getColumnIndex("contentsource");
				final int idx_user            = data.getColumnIndex("user");
				final int idx_imageUrl        = data.getColumnIndex("imageurl");
				final int idx_downloadstatus  = data.getColumnIndex("downloadstatus");
				final int idx_docType         = data.getColumnIndex("docType");
				final int idx_fileSize        = data.getColumnIndex("filesize");
				final int idx_parentSlug      = data.getColumnIndex("parentslug");

				// Read once from the first row and reused for every item's ItemId, so every row is
				// assumed to share one content source and user.
				String contentsource = data.getString(idx_contentsource);
				String user = data.getString(idx_user);

				do {

					final String title = data.getString(idx_name);
					final String imageUrl = data.getString(idx_imageUrl);
					// published is stored as a long and turned into display text by Utils, the
					// same way getDownloaderItemData does it.
					final String pubDate = new Utils().getFormattedDate(data.getLong(idx_pubDate));

					MediaItemData item = new MediaItemData(title, imageUrl, pubDate);

					item.downloadStatus = MediaEntry.DownloadStatus.getByCode(data.getInt(idx_downloadstatus));
					item.setDocType(DocumentType.valueOf(data.getInt(idx_docType)));
					// filesize is read as an int and widened to long.
					item.setContentLength(data.getInt(idx_fileSize));
					item.setParentSlug(data.getString(idx_parentSlug));

					item.setItemId(ItemId.make(data.getString(idx_mediaSlug), contentsource, user));
					list.add(item);

				} while (data.moveToNext());

			}
		}finally {
			// The cursor is closed here, so callers must not use it after this method returns.
			if (data != null) {
				data.close();
			}
		}

		return list;
	}
	
	/**
	 * @param itemId - asset id
	 * @return - asset representation
	 */
	public MediaItemData getDownloaderItemData(ItemId itemId){
		// Returns null when the id is null, when the media item is not found, or when there is no
		// media entry. Otherwise it merges title, image and date from the item with status, type,
		// size, id and progress from the entry. It relies on mediaManager, which among this
		// class's instances is set only on emptyInstance().
		if (itemId == null) {
			return null;
		}
		
		MediaItem mediaItem;
		// A missing item is reported as ItemNotFoundException and turned into a null result.
		try {
			mediaItem = mediaManager.getMediaItem(itemId);			
		} catch (ItemNotFoundException e) {
			return null;
		}
		MediaEntry mediaEntry = mediaManager.getMediaEntry(itemId);
		
		if (mediaEntry == null) {
			return null;
		}
		final String pubDate = new Utils().getFormattedDate(mediaItem.getPublished());
		MediaItemData downloaderItemData = new MediaItemData(mediaItem.getTitle(), mediaItem.getImageUrl(), pubDate);
		downloaderItemData.setDownloadStatus(mediaEntry.getDownloadStatus());
		downloaderItemData.setDocType(mediaEntry.getDocType());
		downloaderItemData.setContentLength(mediaEntry.getContentLength());
		downloaderItemData.setItemId(mediaEntry.getItemId());
		downloaderItemData.setDownloadedBytes(mediaEntry.getBytesDownloaded());
		// Reads the item's field directly instead of calling a getter.
		downloaderItemData.parentSlug = mediaItem.parentSlug;
		
		return downloaderItemData;
	}

	/**
	 * Compares only itemId. Two items that both have a null itemId are equal, whatever their
	 * titles.
	 */
	@Override
	public boolean equals(Object rhs) {
		if (!(rhs instanceof MediaItemData))
			return false;
		MediaItemData rhsDownloaderData = ((MediaItemData)rhs);
		return itemId == null ? rhsDownloaderData.itemId == null : itemId.equals(rhsDownloaderData.itemId);
	}

	/**
	 * Adds 103 to weighted hashes of title (7), published (17), imageUrl (23) and itemId (103).
	 * Each null field adds 1 instead of its hash.
	 */
	@Override
	public int hashCode() {
		int hash = (title != null) ? title.hashCode() * 7 : 1;
		hash += 103;
		hash += (published != null) ? published.hashCode() * 17 : 1;
		hash += (imageUrl != null) ? imageUrl.hashCode() * 23 : 1;
		hash += (itemId != null) ? itemId.hashCode() * 103 : 1;
		return hash;
	}

	public MediaEntry.DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(MediaEntry.DownloadStatus downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public DocumentType getDocType() {
		return docType;
	}

	public void setDocType(DocumentType docType) {
		this.docType = docType;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	/**
	 * This getter and the next two delegate to itemId, so itemId must be set first.
	 */
	public String getContentSourceSlug() {
		return itemId.getContentSourceSlug();
	}

	public String getUser() {
		return itemId.getUserId();
	}

	public String getSlug() {
		return itemId.getItemSlug();
	}

	public ItemId getItemId() {
		return itemId;
	}

	public void setItemId(ItemId itemId) {
		this.itemId = itemId;
	}

	public String getParentSlug() {
		return parentSlug;
	}

	public void setParentSlug(String parentSlug) {
		this.parentSlug = parentSlug;
	}

}
