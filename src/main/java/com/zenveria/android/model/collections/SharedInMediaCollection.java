/*
 * Adds, to a media collection shared with the user, who shared it, an accompanying message, and a
 * flag telling whether that message has been shown. updateInfo refreshes both strings from a
 * CollectionInfo. updateMessageIsShown sets the flag and also persists it by collection id through
 * the database manager.
 */
package com.zenveria.android.model.collections;

import com.google.gson.stream.JsonWriter;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;

import java.io.IOException;
import java.io.Serializable;

import javax.inject.Inject;

public class SharedInMediaCollection extends MediaCollection implements Serializable {

	/**
	 * Marked transient, so it is null after Java deserialization; updateMessageIsShown injects it
	 * on demand before use.
	 */
	@Inject
	transient IDatabaseManager databaseManager;

	private boolean isMessageShown = false;

	private String sharedBy;
	private String message;

	public SharedInMediaCollection(String name, long id, int drmId) {
		super(name, id, drmId);
	}

	@Override
	public void updateInfo(CollectionInfo collectionInfo) {
		super.updateInfo(collectionInfo);

		sharedBy = collectionInfo.getSharedBy();
		message = collectionInfo.getMessage();
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public String getMessage() {
		return message;
	}

	public boolean isMessageShown() {
		return isMessageShown;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessageShown(boolean isMessageShown) {
		this.isMessageShown = isMessageShown;
	}

	public void updateMessageIsShown() {
		isMessageShown = true;
		if (databaseManager == null)
			Zenveria.getComponent().inject(this);
		databaseManager.updateSharedInCollectionMessageShown(getId(), true);
	}

	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	@Override
	protected void writeToJson(JsonWriter jsonWriter) throws IOException {
		super.writeToJson(jsonWriter);
		// Only sharedBy is appended after the superclass fields; the message and the shown flag
		// are not written.
		jsonWriter.name("sharedBy").value(sharedBy);
	}
}
