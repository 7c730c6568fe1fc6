/*
 * Writes a file encrypted with a caller-supplied cipher set up through SecretHelper.initAt. A
 * fresh file gets a random block-sized initial counter written at its head. When appending to a
 * file that already has a full counter, that counter is read back and the cipher is set to
 * continue at the current data length. Each write is encrypted through cipher.update, and close
 * writes what doFinal returns before closing the file.
 */
package com.zenveria.android.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Writes a file encrypted with the content cipher. The file starts with the initial counter of the
 * cipher followed by the encrypted data, so data can be appended to an existing file and read back
 * from any offset by {@link ReliableRandomAccessInputStream}.
 */
public class ReliableOutputStream extends OutputStream {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final OutputStream out;
    private final Cipher cipher;
    private boolean closed;

    public ReliableOutputStream(File file, Cipher cipher, SecretKey secretKey, boolean append) throws IOException {
        this.cipher = cipher;
        final byte[] initialCounter = new byte[SecretHelper.BLOCK_SIZE];
        // This is zero when not appending or when the file does not exist, which leads to a new
        // file with a new counter.
        final long existingLength = append && file.exists() ? file.length() : 0;

        try {
            // A file shorter than one block has no complete counter, so it is rewritten from
            // scratch instead of continued.
            if (existingLength >= SecretHelper.BLOCK_SIZE) {
                // continue the existing file with its counter
                try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                    raf.readFully(initialCounter);
                }
                // For example, a 56-byte file with a 16-byte block holds 40 data bytes. The cipher
                // then resumes at offset 40, which is block 2 plus 8 bytes into that block.
                final long dataLength = existingLength - SecretHelper.BLOCK_SIZE;
                SecretHelper.initAt(cipher, Cipher.ENCRYPT_MODE, secretKey, initialCounter, dataLength);
                out = new FileOutputStream(file, true);
            } else {
                RANDOM.nextBytes(initialCounter);
                SecretHelper.initAt(cipher, Cipher.ENCRYPT_MODE, secretKey, initialCounter, 0);
                // Opening without append empties any existing content before the new counter is
                // written.
                out = new FileOutputStream(file, false);
                out.write(initialCounter);
            }
        } catch (GeneralSecurityException e) {
            throw Utils.newIOException(e);
        }
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
        if (len <= 0) {
            return;
        }
        // The cipher may return null when it has no output ready; in that case nothing is written.
        final byte[] encrypted = cipher.update(b, off, len);
        if (encrypted != null) {
            out.write(encrypted);
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // The flag is set before doFinal, so a failed close is not tried again.
        closed = true;
        try {
            final byte[] rest = cipher.doFinal();
            if (rest != null && rest.length > 0) {
                out.write(rest);
            }
        } catch (GeneralSecurityException e) {
            throw Utils.newIOException(e);
        } finally {
            // The file is closed even when doFinal fails.
            out.close();
        }
    }
}
