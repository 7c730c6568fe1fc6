package com.zenveria.android.utils;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Cipher set-up shared by the encrypting streams: AES in counter mode, so that a stream can be
 * appended to and read from any offset.
 */
public final class SecretHelper {

    /** algorithm of the content keys */
    public static final String KEY_ALGORITHM = "AES";

    /** transformation of the content cipher */
    public static final String TRANSFORMATION = "AES/CTR/NoPadding";

    /** size of the cipher block and of the initial counter stored in front of the data */
    public static final int BLOCK_SIZE = 16;

    private SecretHelper() {
    }

    /**
     * @return a new, not yet initialised, content cipher
     */
    public static Cipher getCipherInstance() {
        try {
            return Cipher.getInstance(TRANSFORMATION);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(TRANSFORMATION + " is not available", e);
        }
    }

    /**
     * Initialises the cipher so that its key stream starts at the given offset of the data.
     *
     * @param cipher    content cipher
     * @param mode      {@link Cipher#ENCRYPT_MODE} or {@link Cipher#DECRYPT_MODE}
     * @param key       content key
     * @param initialCounter counter of the first block of the data
     * @param offset    offset of the data where the next processed byte is
     */
    public static void initAt(Cipher cipher, int mode, Key key, byte[] initialCounter, long offset)
            throws GeneralSecurityException {
        final long block = offset / BLOCK_SIZE;
        final int skip = (int) (offset % BLOCK_SIZE);
        cipher.init(mode, key, new IvParameterSpec(addToCounter(initialCounter, block)));
        if (skip > 0) {
            // advance the key stream inside the block
            cipher.update(new byte[skip]);
        }
    }

    /**
     * @return the 128 bit big-endian counter increased by the number of blocks
     */
    static byte[] addToCounter(byte[] counter, long blocks) {
        final BigInteger value = new BigInteger(1, counter).add(BigInteger.valueOf(blocks));
        final byte[] raw = value.toByteArray();
        final byte[] result = new byte[BLOCK_SIZE];
        // keep the lowest 16 bytes (the counter wraps around)
        final int length = Math.min(raw.length, BLOCK_SIZE);
        System.arraycopy(raw, raw.length - length, result, BLOCK_SIZE - length, length);
        return result;
    }
}
