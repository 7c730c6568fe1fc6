/*
 * Encrypted store for a content item's files. Names mirror FileMediaStore's layout but end in
 * .secure, inside a .secure media directory. Writes go through ReliableOutputStream and reads
 * through ReliableRandomAccessInputStream, both built from a cipher and the item's key from
 * SecretManager. Because the contents are ciphertext, items expose no File and lengths come from
 * the container. The external and internal subclasses differ only in the content directory they
 * return.
 */
package com.zenveria.android.store;

import android.text.TextUtils;

import com.zenveria.android.Zenveria;
import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.utils.Hasher;
import com.zenveria.android.utils.ReliableOutputStream;
import com.zenveria.android.utils.ReliableRandomAccessInputStream;
import com.zenveria.android.utils.SecretHelper;
import com.zenveria.android.utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.inject.Inject;

/**
 * Stores all files belonging to a content item in cipher encrypted containers.
 * The store allows appending additional data to existing media files.
 * Each item requires an individual secret key that is obtained from the secret manager.
 */
public abstract class ReliableMediaStore extends AbstractMediaStore {

    public ReliableMediaStore() {
        super();
        // Injection runs inside the constructor, so secretManager and the base store's app are set
        // for every subclass before any store method is called.
        Zenveria.getComponent().inject(this);
    }

    @Inject
    SecretManager secretManager;

    @Override
    public File getMediaDirectory(ItemId itemId) throws MediaNotAvailableException {
        // Appends .secure to the base directory path, so /x/dir becomes /x/dir.secure, which keeps
        // encrypted files apart from plain ones under the same base.
        return new File(super.getMediaDirectory(itemId).getAbsolutePath() + ".secure");
    }

    @Override
    public File getMediaFile(final ItemId itemId, final String part, boolean ensureDirectoryExists) throws MediaNotAvailableException {
        File directory = getMediaDirectory(itemId);
        File baseDirectory = directory;
        final StringBuilder outputFileName = new StringBuilder(150);
        final String itemSlugHash = Hasher.getHashFromString(itemId.getItemSlug());
        // Every name then gets .secure appended. With slug hash H, part "thumb" gives
        // H-thumb.secure and a null part gives H-main.secure. Part "a/b/c" gives H/a/b/ plus the
        // escaped "c" and ".secure".
        if (!TextUtils.isEmpty(part)) {
            // check if path is deep
            int slashPos = part.lastIndexOf('/');
            if (slashPos >= 0) {
                // create additional directories from part
                directory = new File(directory, itemSlugHash);
                baseDirectory = directory;
                if (slashPos > 0) {
                   directory = new File(directory, part.substring(0, slashPos));
                }
                outputFileName.append(Utils.escapeFileName(part.substring(slashPos + 1)));
            } else { // shallow path
                outputFileName.append(itemSlugHash).append('-').append(Utils.escapeFileName(part));
            }
        } else {
            outputFileName.append(itemSlugHash).append("-main");
        }
        outputFileName.append(".secure");
        final String fileName = outputFileName.toString();
        final File mediaFile = new File(directory, fileName);
        // Rejects parts whose canonical path leaves the base, which is the H directory for deep
        // parts and the media directory otherwise.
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
            // The separator suffix stops a sibling with a longer name from passing the prefix
            // test. Failure to canonicalize counts as outside.
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static Cipher getCipherInstance() {
        return SecretHelper.getCipherInstance();
    }

    private SecretKey getSecretKey(ItemId itemId) throws SecretManager.SecretManagerException {
        return secretManager.getSecretKey(itemId);
    }

    @Override
    public OutputStream openMediaOutputStream(ItemId itemId, String part, boolean append) throws IOException {
        try {
            // The file's directories are created before the cipher and the item's key are fetched.
            // A SecretManagerException from the key lookup is rethrown as IOException.
            return new ReliableOutputStream(getMediaFile(itemId, part, true), getCipherInstance(), getSecretKey(itemId), append);
        } catch (SecretManager.SecretManagerException e) {
            throw Utils.newIOException(e);
        }
    }

    @Override
    public MediaStoreItem getMediaStoreItem(final ItemId itemId, final String part) throws MediaNotAvailableException {
        final File mediaFile = getMediaFile(itemId, part, false);
        // Only readability is checked here. The key is not fetched until a stream is opened, so a
        // missing key surfaces later as IOException.
        if (mediaFile.canRead()) {
            return new MediaStoreItemImpl(itemId, part, mediaFile);
        }
        return null;
    }
    
    @Override
    public boolean eraseMediaEntry(ItemId itemId) throws MediaNotAvailableException {
        final StringBuilder outputFileName = new StringBuilder(50);
        Hasher.getHashFromString(itemId.getItemSlug(), outputFileName);
        final String mediaFileName = outputFileName.toString();
        boolean fileDeleted = false;
        
        // delete the file(s)...
        final File [] mediaFiles = getMediaDirectory(itemId).listFiles(new FilenameFilter() {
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
            // Any match counts as success, whatever each delete returned.
            fileDeleted = true;
        } else { // try main file
            final File mainFile = getMediaFile(itemId, null, false);
            // If H-main.secure is a directory it is cleaned recursively. Otherwise the result of
            // delete becomes the return value.
            if (mainFile != null && mainFile.isDirectory()) {
                Utils.cleanupDirectory(mainFile, true);
                fileDeleted = true;
            } else {
                fileDeleted = mainFile != null && mainFile.delete();
            }
        }
        
        return fileDeleted;
    }

    @Override
    public boolean supportsFileAccess() {
        // Contents are encrypted, so callers must read through the item streams. getFile throws.
        return false;
    }

    private final class MediaStoreItemImpl implements MediaStoreItem {

        private final ItemId itemId;
        private final String part;
        private final File mediaFile;

        private MediaStoreItemImpl(ItemId itemId, String part, File mediaFile) {
            this.part = part;
            this.mediaFile = mediaFile;
            this.itemId = itemId;
        }

        @Override
        public InputStream openContentInputStream(final long offset) throws IOException {
            // The random-access reader also serves as the InputStream. A positive offset seeks;
            // zero or less starts at the beginning.
            final ReliableRandomAccessInputStream randomAccessFile = openRandomAccessDataProvider();
            if (offset > 0) {
                randomAccessFile.seek(offset);
            }
            return randomAccessFile;
        }

        @Override
        public ReliableRandomAccessInputStream openRandomAccessDataProvider()
                throws IOException {
            try {
                // Each call fetches a cipher and the item's key again. A key lookup failure
                // becomes IOException.
                return new ReliableRandomAccessInputStream(mediaFile, getCipherInstance(), getSecretKey(itemId));
            } catch (SecretManager.SecretManagerException e) {
                throw Utils.newIOException(e);
            }
        }

        @Override
        public File getFile() {
            throw new UnsupportedOperationException();
        }

        @Override
        public long getContentLength() {
            // The length is read through ReliableRandomAccessInputStream from the container, not
            // from File.length of the encrypted file.
            return ReliableRandomAccessInputStream.getContentLength(mediaFile);
        }

        @Override
        public MediaStoreItem getPartItem(String partSlug)
                throws MediaNotAvailableException {
            if (Utils.equal(part, partSlug)) {
                return this;
            }
            // Resolves the other part's path without checking that it exists or is readable,
            // unlike getMediaStoreItem.
            return new MediaStoreItemImpl(itemId, partSlug, getMediaFile(itemId, partSlug, false));
        }
    }
}
