/*
 * Computes an MD5 digest of a string's bytes in the platform default charset and writes it as hex
 * through Utils.toHex.
 */
package com.zenveria.android.utils;

import com.zenveria.android.logger.Logger;

import java.security.MessageDigest;

public class Hasher {

    private Hasher() {
    }

    /**
     * Получение хэша
     *
     * @param str строка входных данных
     * @return хэш (null - если строка пустая или null)
     */
    public static String getHashFromString(final String str) {
        String hash = null;

        // Null or empty input returns null, but if hashing fails the overload below appends
        // nothing and this returns an empty string.
        if (str != null && str.length() != 0) {
            StringBuilder sb = new StringBuilder();
            getHashFromString(str, sb);
            hash = sb.toString();
        }

        return hash;
    }

    public static void getHashFromString(final String str, final StringBuilder sb) {

        if (str != null && str.length() != 0) {
            try {
                // A new digest is made per call, so no digest state is shared between threads.
                final MessageDigest m = MessageDigest.getInstance("MD5");
                final byte[] array = str.getBytes();
                m.update(array, 0, array.length);

                final byte[] hashBytes = m.digest();
                Utils.toHex(hashBytes, sb);

            } catch (Exception e) {
                Logger.getLogger(Hasher.class).w(e);
            }
        }
    }
}
