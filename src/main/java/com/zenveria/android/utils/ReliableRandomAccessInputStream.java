/*
 * Reads a file made of a BLOCK_SIZE-byte initial counter followed by CTR ciphertext, and decrypts
 * the bytes in place as they are read. Every position is an offset into the plain data. seek
 * re-initialises the cipher at that offset through SecretHelper.initAt and moves the file to the
 * same offset past the header, so the key stream and the file pointer stay in step. skip, reset
 * and the constructor all go through seek.
 */
package com.zenveria.android.utils;

import com.zenveria.android.utils.io.RandomAccessDataProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Reads a file written by {@link ReliableOutputStream}, decrypting it; supports seeking to any offset
 * of the plain data.
 */
public class ReliableRandomAccessInputStream extends InputStream implements RandomAccessDataProvider {

    private final RandomAccessFile file;
    private final Cipher cipher;
    private final SecretKey secretKey;
    /**
     * Filled from the file's first BLOCK_SIZE bytes when the file is at least that long.
     */
    private final byte[] initialCounter = new byte[SecretHelper.BLOCK_SIZE];
    /**
     * The plain-data offset; the matching file offset is this plus BLOCK_SIZE.
     */
    private long position;
    private long mark;

    public ReliableRandomAccessInputStream(File file, Cipher cipher, SecretKey secretKey) throws IOException {
        this.file = new RandomAccessFile(file, "r");
        this.cipher = cipher;
        this.secretKey = secretKey;
        try {
            // A file shorter than the header has no counter to read, and readFully would hit end
            // of file.
            if (this.file.length() >= SecretHelper.BLOCK_SIZE) {
                this.file.readFully(initialCounter);
            }
            // Sets up the cipher for offset 0 and skips the header, so the first read returns the
            // first plain byte.
            seek(0);
        } catch (IOException e) {
            // The failed constructor hands no stream back to the caller, so the file is closed
            // here instead.
            this.file.close();
            throw e;
        }
    }

    /**
     * @return length of the plain data stored in the file
     */
    public static long getContentLength(File file) {
        return Math.max(0, file.length() - SecretHelper.BLOCK_SIZE);
    }

    @Override
    public void seek(long offset) throws IOException {
        if (offset < 0) {
            throw new IOException("Negative seek offset");
        }
        try {
            // For example, offset 40 advances the counter by 2 blocks and then discards 8
            // key-stream bytes.
            SecretHelper.initAt(cipher, Cipher.DECRYPT_MODE, secretKey, initialCounter, offset);
        } catch (GeneralSecurityException e) {
            throw Utils.newIOException(e);
        }
        file.seek(SecretHelper.BLOCK_SIZE + offset);
        position = offset;
    }

    @Override
    public long getFilePointer() {
        return position;
    }

    @Override
    public long length() throws IOException {
        return Math.max(0, file.length() - SecretHelper.BLOCK_SIZE);
    }

    @Override
    public int read() throws IOException {
        final byte[] one = new byte[1];
        final int count = read(one, 0, 1);
        return count <= 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        // The ciphertext lands in b and is overwritten with plain text, so each byte read advances
        // the cipher by exactly one byte.
        final int count = file.read(b, off, len);
        if (count <= 0) {
            return -1;
        }
        final int decrypted;
        try {
            decrypted = cipher.update(b, off, count, b, off);
        } catch (GeneralSecurityException e) {
            throw Utils.newIOException(e);
        }
        // CTR without padding returns as many bytes as it takes; any other count would leave the
        // cipher and file out of step.
        if (decrypted != count) {
            throw new IOException("Unexpected cipher output size " + decrypted + " for " + count);
        }
        position += count;
        return count;
    }

    @Override
    public long skip(long n) throws IOException {
        if (n <= 0) {
            return 0;
        }
        // Clamped to the end: at position 10 with length 15, skip(100) seeks to 15 and returns 5.
        final long target = Math.min(position + n, length());
        final long skipped = target - position;
        seek(target);
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0, length() - position));
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void mark(int readlimit) {
        // readlimit does not matter because reset simply seeks back.
        mark = position;
    }

    @Override
    public synchronized void reset() throws IOException {
        seek(mark);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
