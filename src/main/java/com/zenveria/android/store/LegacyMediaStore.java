/*
 * Maps an item to a file in primary external storage. The directory comes from the downloads path,
 * the content source slug and the escaped user ID. The file name comes from a hash of the item
 * slug, an optional part and ".file". Any name that resolves outside that directory is rejected,
 * and the directory can be created on request.
 */
package com.zenveria.android.store;

import android.os.Environment;

import com.zenveria.android.Zenveria;
import com.zenveria.android.exception.MediaNotAvailableException;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.utils.Hasher;
import com.zenveria.android.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Uses content source ID and user ID as part of the directory path in primary external storage.
 */
public class LegacyMediaStore extends FileMediaStore {

    @Override
    protected File getMediaDirectory(ItemId itemId) throws MediaNotAvailableException {
        final String dir = Environment.getExternalStorageDirectory().toString() + Zenveria.FILE_PATH_DOWNLOADS + itemId.getContentSourceSlug() + "/" + Utils.escapeFileName(itemId.getUserId()) + "/";
        return new File(dir);
    }

    @Override
    public File getMediaFile(ItemId itemId, String part, boolean ensureDirectoryExists) throws MediaNotAvailableException {
        final File directory = getMediaDirectory(itemId);

        final StringBuilder outputFileName = new StringBuilder();
        // The name starts with what Hasher writes for the item slug, so the raw slug never appears
        // in the path.
        Hasher.getHashFromString(itemId.getItemSlug(), outputFileName);
        if (part!=null) {
            outputFileName.append('-').append(part);
        }
        outputFileName.append(".file");
        final String fileName = outputFileName.toString();
        final File mediaFile = new File(directory, fileName);
        // A part such as "x/../../y" yields a name whose canonical path leaves the directory, so
        // it throws here.
        if (!isWithinDirectory(directory, mediaFile)) {
            throw new IllegalArgumentException("Invalid part: " + part);
        }

        if (ensureDirectoryExists) {
            // The result of mkdirs is ignored, and creation happens only after the containment
            // check passes.
            directory.mkdirs();
        }

        return mediaFile;
    }

    private static boolean isWithinDirectory(final File base, final File file) {
        try {
            final String basePath = base.getCanonicalPath();
            final String filePath = file.getCanonicalPath();
            // The appended separator stops base "/a/b" from matching a sibling like "/a/bc".
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // A failure to resolve counts as outside, so getMediaFile rejects the part.
            return false;
        }
    }
}
