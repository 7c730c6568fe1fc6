/*
 * Maps an item and an optional part name to a plain, unencrypted file under the item's media
 * directory, and builds writing, lookup and erasure on that mapping. Names start with the hash of
 * the item slug, and deep parts get a subdirectory named by that hash. Items wrap the resolved
 * File and read it with ordinary file streams, so supportsFileAccess is true.
 */
package com.zenveria.android.store;

import android.text.TextUtils;

import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.utils.Hasher;
import com.zenveria.android.utils.Utils;
import com.zenveria.android.utils.io.RandomAccessFileDataProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Stores media items as files in external storage using a hashed file name.
 * Each item is stored as an individual file named by ItemId hash.
 */
public class FileMediaStore extends AbstractMediaStore {
	
	@Override
	public File getMediaFile(final ItemId itemId, final String part, boolean ensureDirectoryExists) throws MediaNotAvailableException {
		// With H as the slug hash, part "a/b/c.ts" has its last slash at index 3 and takes the
		// deep branch, giving mediaDir/H/a/b/ plus the escaped "c.ts". Part "thumb" gives
		// mediaDir/H-thumb. A null or empty part gives mediaDir/H.file.
		File directory = getMediaDirectory(itemId);
		File baseDirectory = directory;
		final StringBuilder outputFileName = new StringBuilder(150);
		final String itemSlugHash = Hasher.getHashFromString(itemId.getItemSlug());
		if (!TextUtils.isEmpty(part)) {
			// check if path is deep
			int slashPos = part.lastIndexOf('/');
			if (slashPos >= 0) {
				// create additional directories from part
				directory = new File(directory, itemSlugHash);
				baseDirectory = directory;
				// A leading slash (slashPos 0) leaves the file directly in H. Any prefix before
				// the last slash is used unescaped, which is why the containment check below is
				// needed.
				if (slashPos > 0) {
					directory = new File(directory, part.substring(0, slashPos));
				}
				outputFileName.append(Utils.escapeFileName(part.substring(slashPos + 1)));
			} else { // shallow path
				outputFileName.append(itemSlugHash).append('-').append(Utils.escapeFileName(part));
			}
		} else {
			outputFileName.append(itemSlugHash).append(".file");
		}
    	
		final String fileName = outputFileName.toString();
		final File mediaFile = new File(directory, fileName);
		// Canonical paths resolve ".." and links, so a part that climbs out of the base directory
		// is rejected before any directory is created.
		if (!isWithinDirectory(baseDirectory, mediaFile)) {
			throw new IllegalArgumentException("Invalid part: " + part);
		}
    	if (ensureDirectoryExists) {
    		directory.mkdirs();
    	}
        
        return mediaFile;
	}
	
	private static boolean isWithinDirectory(final File base, final File file) {
		try {
			final String basePath = base.getCanonicalPath();
			final String filePath = file.getCanonicalPath();
			// The added separator stops a sibling such as /m/Hx from passing as inside /m/H. An
			// IOException counts as outside, so the caller throws.
			return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public OutputStream openMediaOutputStream(final ItemId itemId, final String part,
			final boolean append) throws IOException {
		return new FileOutputStream(getMediaFile(itemId, part, true), append);
	}
	
	@Override
	public MediaStoreItem getMediaStoreItem(final ItemId itemId, final String part) throws MediaNotAvailableException {
		final File mediaFile = getMediaFile(itemId, part, false);
		// A missing or unreadable file yields null rather than an item.
		if (mediaFile.canRead()) {
			return new MediaStoreItemImpl(itemId, part, mediaFile);
		}
		return null;
	}
	
	@Override
	public boolean eraseMediaEntry(ItemId itemId) throws MediaNotAvailableException {
		final String mediaFileName = Hasher.getHashFromString(itemId.getItemSlug());
		
		// delete the file(s)
		boolean deleted = false;
		// The prefix matches H.file, every H-part file and the H directory that holds deep parts.
		// listFiles returns null if the media directory is missing.
		final File[] mediaFiles = getMediaDirectory(itemId).listFiles(new FilenameFilter() {
			public boolean accept(File dir, String fileName) {
				return fileName.startsWith(mediaFileName);
			}
		});
		
		if (mediaFiles != null && mediaFiles.length > 0) {
			for (final File file : mediaFiles) {
				if (file.isDirectory()) {
					Utils.cleanupDirectory(file, true);
				} else {
					file.delete();
				}
			}
			// True once any entry matched, whatever each single delete returned.
			deleted = true;				
		} else { // try main file
			// Reached when nothing matched or the directory could not be listed. The result of
			// deleting H.file then decides the return value.
			final File mainFile = getMediaFile(itemId, null, false);
			if (mainFile.isDirectory()) {
				Utils.cleanupDirectory(mainFile, true);
				deleted = true;
			} else {
				deleted = mainFile.delete();
			}
		}
		
		return deleted;
	}
	
	@Override
	protected File getContentDirectory() {
		return app.getContentExternalDirectory();
	}

	@Override
	public boolean supportsFileAccess() {
		return true;
	}
	
	/* Media Store Item Implementation */
	private class MediaStoreItemImpl implements MediaStoreItem {
		
		private final ItemId itemId;
		private final String part;
		private final File mediaFile;

		public MediaStoreItemImpl(ItemId itemId, String part, File mediaFile) {
			this.itemId = itemId;
			this.part = part;
			this.mediaFile = mediaFile;
		}
		
		/**
		 * Used by getPartItem. Unlike getMediaStoreItem, it does not check that the part file is
		 * readable.
		 */
		public MediaStoreItemImpl(ItemId itemId, String part) throws MediaNotAvailableException {
			this(itemId, part, getMediaFile(itemId, part, false));
		}
	
		@Override
		public InputStream openContentInputStream(final long offset) throws IOException {
			final FileInputStream inputStream = new FileInputStream(mediaFile);
			if (offset > 0) {
				inputStream.skip(offset);
			}
			return inputStream;
		}
		
		@Override
		public RandomAccessFileDataProvider openRandomAccessDataProvider()
				throws IOException {
			return new RandomAccessFileDataProvider(mediaFile, "r");
		}

		@Override
		public File getFile() {
			return mediaFile;
		}
		
		@Override
		public long getContentLength() {
			return mediaFile.length();
		}

		@Override
		public MediaStoreItem getPartItem(String partSlug)
				throws MediaNotAvailableException {
			// Asking for the item's own part returns this instance instead of a new one.
			if (Utils.equal(part, partSlug)) {
				return this;
			}
			return new MediaStoreItemImpl(itemId, partSlug);
		}
	}

}
