/*
 * Contract for document viewers: report a document's page count, and load one page image as a
 * bitmap or throw IOException.
 */
package com.zenveria.android.media.viewer;

import android.graphics.Bitmap;

import com.zenveria.android.model.ItemId;
import com.zenveria.android.utils.MediaEntryImageKey;

import java.io.IOException;

public interface DocumentPageLoader {	
	public int getPagesCount(ItemId itemId);
	public Bitmap loadBitmap(MediaEntryImageKey key) throws IOException;
}
