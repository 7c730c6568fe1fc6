package com.zenveria.android.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares the application's files (logs, attachments, downloaded media) with other applications
 * through content URIs; the shared directories are listed in res/xml/zenveria_file_paths.xml.
 */
public class ZenveriaFileProvider extends FileProvider {

    /** suffix of the authority of the provider, after the package name */
    public static final String AUTHORITY_SUFFIX = ".fileprovider";

    /**
     * @return content URI of the file, readable by the application the URI is granted to
     */
    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
    }
}
