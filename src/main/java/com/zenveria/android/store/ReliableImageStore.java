/*
 * Image cache that writes and reads its files through the SecretManager's encrypting streams. It
 * reuses FileImageStore's file handling and overrides only the naming scheme and the two stream
 * factories. secretManager is set by the members injector, not by the constructors.
 */
package com.zenveria.android.store;

import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.utils.Hasher;
import com.zenveria.android.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import javax.crypto.CipherInputStream;
import javax.inject.Inject;

/**
 * Stores images as encrypted files in the given cache directory.
 */
public class ReliableImageStore extends FileImageStore {
    
    private static final int OPTIMAL_BUFFER_SIZE = 65536;
    
    public ReliableImageStore(final File cacheDir) {
        super(cacheDir);
    }
    
    public ReliableImageStore(final File cacheDir, final int maxSizeBytes) {
        super(cacheDir, maxSizeBytes);
    }
    
    @Inject
    SecretManager secretManager;

    @Override
    protected String getFileName(final String url, final String sizeHint) {
        // For a URL with hash H and size hint "thumb" the name is H-thumb.secure; without a hint
        // it is H.secure.
        final StringBuilder fileName = new StringBuilder(64);
        Hasher.getHashFromString(url, fileName);
        if (sizeHint != null) {
            fileName.append('-').append(sizeHint);
        }
        fileName.append(".secure");
        return fileName.toString();
    }

    @Override
    protected InputStream openFileInputStream(final File file) throws FileNotFoundException, IOException {
        // A null or absent file becomes FileNotFoundException before the secret manager is asked
        // for a stream.
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        try {
            final InputStream inputStream = secretManager.reliableInputStream(file);
            
            // try and set larger buffer size for CipherInputStream
            if (inputStream instanceof CipherInputStream) {
                try {
                    // Replaces CipherInputStream's private inputBuffer with a 64 KiB array through
                    // reflection, so each underlying read can take more bytes. If the field is
                    // missing or inaccessible, the stream is returned with its own buffer.
                    final Field inputBufferField = CipherInputStream.class.getDeclaredField("inputBuffer");
                    final byte[] inputBuffer = new byte[OPTIMAL_BUFFER_SIZE];
                    setFinal(inputStream, inputBufferField, inputBuffer);
                } catch (Exception e) {
                    // ignore any failure
                }
            }
            return inputStream;
        } catch (SecretManager.SecretManagerException e) {
            // Secret manager failures are rethrown as IOException, matching the declared throws
            // clause.
            throw Utils.newIOException(e);
        }
    }
    
    /**
     * Makes the field accessible and assigns the value. Any reflection error propagates to the
     * caller, which here swallows it.
     */
    static void setFinal(Object anObject, Field aField, Object newValue) throws Exception { 
        aField.setAccessible(true); 
        aField.set(anObject, newValue); 
    } 
    
    @Override
    protected OutputStream openFileOutputStream(final File file) throws FileNotFoundException, IOException {
        try {
            return secretManager.reliableOutputStream(file);
        } catch (SecretManager.SecretManagerException e) {
            throw Utils.newIOException(e);
        }
    }
}
