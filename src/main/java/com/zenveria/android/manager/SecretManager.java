package com.zenveria.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.model.ItemId;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.utils.SecretHelper;

import org.mindrot.jbcrypt.BCrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

/**
 * <pre>
 * Keeps the secrets of the device:
 *  - the device secret, from which the keys of the encrypted (reliable) stores are derived:
 *    one key per item for downloaded media, one device key for cached images;
 *  - the PIN salts of the contexts: a random salt per context is stored, and while the user of a
 *    PIN protected context has entered the PIN in this session the PIN salted with it is kept in memory.
 *    Content of a PIN protected context can only be decrypted while its PIN salt is set;
 *  - PIN hashing and checks: bcrypt for current hashes, PBKDF2 (with the context salt) for legacy ones.
 * </pre>
 */
public class SecretManager {

    private static final Logger L = Logger.getLogger(SecretManager.class);

    private static final String PREFS_NAME = "ZenveriaSecrets";
    private static final String PREF_DEVICE_SECRET = "device-secret";
    private static final String PREF_CONTEXT_SALT = "context-salt:";

    private static final int DEVICE_SECRET_SIZE = 32;
    private static final int SALT_SIZE = 16;
    private static final int CONTENT_KEY_SIZE = 16;

    private static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int PBKDF2_ITERATIONS = 1000;
    private static final int PBKDF2_KEY_BITS = 256;

    private static final int BCRYPT_LOG_ROUNDS = 10;

    private static final String MAC_ALGORITHM = "HmacSHA256";
    private static final String DEVICE_KEY_LABEL = "device-store";

    private static final SecureRandom RANDOM = new SecureRandom();

    @Inject
    transient BaseContentSourceManager contentSourceManager;

    @Inject
    transient IZenveria app;

    /**
     * PINs salted with the context salt, for the contexts whose PIN was entered in this session;
     * kept per process so that every instance unlocks the same contexts
     */
    private static final Map<ContextId, byte[]> pinSalts = new ConcurrentHashMap<>();

    private static volatile byte[] deviceSecret;

    public SecretManager() {
        // injected on first use: ContentSourceManager's own injection builds the database manager, which asks for this one
    }

    private synchronized void injectOnce() {
        if (app == null) {
            Zenveria.getComponent().inject(this);
        }
    }

    /**
     * Thrown when a secret can't be produced or used.
     */
    public static class SecretManagerException extends Exception {

        public SecretManagerException(String message) {
            super(message);
        }

        public SecretManagerException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Thrown when the secret of protected content is not available (e.g. the PIN of its context was not entered).
     */
    public static class SecretNotFoundException extends SecretManagerException {

        public SecretNotFoundException(String message) {
            super(message);
        }
    }

    // ---- PIN hashes ----

    /**
     * @return bcrypt hash of the password (PIN)
     */
    public static String hashPasswordWithBcrypt(String password) throws SecretManagerException {
        if (password == null) {
            throw new SecretManagerException("No password to hash");
        }
        try {
            return BCrypt.hashpw(password, BCrypt.gensalt(BCRYPT_LOG_ROUNDS));
        } catch (RuntimeException e) {
            throw new SecretManagerException("Can't hash password", e);
        }
    }

    /**
     * @return whether the password (PIN) matches the bcrypt hash
     */
    public static boolean checkPasswordWithBcrypt(String password, String hash) {
        if (password == null || hash == null) {
            return false;
        }
        try {
            return BCrypt.checkpw(password, hash);
        } catch (RuntimeException e) {
            // malformed hash
            L.w("Invalid bcrypt hash", e);
            return false;
        }
    }

    /**
     * Checks a password (PIN) against a legacy hash: hex encoded PBKDF2 of the password with the salt of the context.
     *
     * @throws SecretNotFoundException if the context has no salt on this device
     */
    public boolean checkPasswordWithPBKDF2(ContextId contextId, String password, String hash) throws SecretManagerException {
        if (password == null || hash == null) {
            return false;
        }
        final byte[] salt = getContextSalt(contextId, false);
        if (salt == null) {
            throw new SecretNotFoundException("No salt for " + contextId);
        }
        final String computed = toHex(pbkdf2(password, salt));
        return MessageDigest.isEqual(computed.getBytes(StandardCharsets.US_ASCII),
                hash.trim().toLowerCase().getBytes(StandardCharsets.US_ASCII));
    }

    // ---- PIN salts ----

    /**
     * Unlocks the content of the context with the PIN entered (and checked) by the user.
     */
    public void setPinSalt(ContextId contextId, String pin) {
        if (contextId == null || pin == null) {
            return;
        }
        try {
            final byte[] salt = getContextSalt(contextId, true);
            pinSalts.put(contextId, pbkdf2(pin, salt));
        } catch (SecretManagerException e) {
            L.e("Can't set pin salt", e);
        }
    }

    /**
     * Locks the content of the context until the PIN is entered again.
     */
    public void clearPinSalt(ContextId contextId) {
        if (contextId != null) {
            pinSalts.remove(contextId);
        }
    }

    /**
     * Forgets all secrets (on a data wipe): content encrypted before can't be decrypted any more.
     */
    public void clear() {
        synchronized (SecretManager.class) {
            pinSalts.clear();
            deviceSecret = null;
            getPreferences().edit().clear().commit();
        }
    }

    // ---- keys ----

    /**
     * @return the key of the stored content of the item
     * @throws SecretNotFoundException if the item's context is protected by a PIN that was not entered
     */
    public SecretKey getSecretKey(ItemId itemId) throws SecretManagerException {
        final ContextId contextId = itemId.getContextId();
        if (!pinSalts.containsKey(contextId) && isPinProtected(contextId)) {
            throw new SecretNotFoundException("PIN not entered for " + contextId);
        }
        final String label = contextId.getContentSourceSlug() + '\n' + contextId.getUserId() + '\n' + itemId.getItemSlug();
        return deriveKey(label);
    }

    /**
     * @return stream encrypting what is written to the given stream with the key of the item
     */
    public OutputStream reliableOutputStream(OutputStream out, ItemId itemId) throws SecretManagerException {
        return encryptingStream(out, getSecretKey(itemId));
    }

    /**
     * @return stream decrypting what {@link #reliableOutputStream(OutputStream, ItemId)} wrote
     */
    public InputStream reliableInputStream(InputStream in, ItemId itemId) throws SecretManagerException {
        return decryptingStream(in, getSecretKey(itemId));
    }

    /**
     * @return stream writing the file encrypted with the device key
     */
    public OutputStream reliableOutputStream(File file) throws SecretManagerException, FileNotFoundException {
        return encryptingStream(new FileOutputStream(file), deriveKey(DEVICE_KEY_LABEL));
    }

    /**
     * @return stream reading a file written by {@link #reliableOutputStream(File)}
     */
    public InputStream reliableInputStream(File file) throws SecretManagerException, FileNotFoundException {
        return decryptingStream(new FileInputStream(file), deriveKey(DEVICE_KEY_LABEL));
    }

    private static OutputStream encryptingStream(OutputStream out, SecretKey key) throws SecretManagerException {
        final byte[] initialCounter = new byte[SecretHelper.BLOCK_SIZE];
        RANDOM.nextBytes(initialCounter);
        final Cipher cipher = SecretHelper.getCipherInstance();
        try {
            SecretHelper.initAt(cipher, Cipher.ENCRYPT_MODE, key, initialCounter, 0);
            out.write(initialCounter);
        } catch (GeneralSecurityException | IOException e) {
            closeQuietly(out);
            throw new SecretManagerException("Can't start encryption", e);
        }
        return new CipherOutputStream(out, cipher);
    }

    private static InputStream decryptingStream(InputStream in, SecretKey key) throws SecretManagerException {
        final byte[] initialCounter = new byte[SecretHelper.BLOCK_SIZE];
        final Cipher cipher = SecretHelper.getCipherInstance();
        try {
            int read = 0;
            while (read < initialCounter.length) {
                final int count = in.read(initialCounter, read, initialCounter.length - read);
                if (count < 0) {
                    throw new IOException("Encrypted stream too short");
                }
                read += count;
            }
            SecretHelper.initAt(cipher, Cipher.DECRYPT_MODE, key, initialCounter, 0);
        } catch (GeneralSecurityException | IOException e) {
            closeQuietly(in);
            throw new SecretManagerException("Can't start decryption", e);
        }
        return new CipherInputStream(in, cipher);
    }

    private SecretKey deriveKey(String label) throws SecretManagerException {
        try {
            final Mac mac = Mac.getInstance(MAC_ALGORITHM);
            mac.init(new SecretKeySpec(getDeviceSecret(), MAC_ALGORITHM));
            final byte[] derived = mac.doFinal(label.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(derived, 0, CONTENT_KEY_SIZE, SecretHelper.KEY_ALGORITHM);
        } catch (GeneralSecurityException e) {
            throw new SecretManagerException("Can't derive key", e);
        }
    }

    private boolean isPinProtected(ContextId contextId) {
        try {
            injectOnce();
            final ContentSource contentSource = contentSourceManager.getContentSource(contextId.getContentSourceSlug());
            if (contentSource == null) {
                return false;
            }
            final User user = contentSource.getUserByName(contextId.getUserId());
            return user != null && user.hasPinHash();
        } catch (RuntimeException e) {
            L.w("Can't find the user of " + contextId, e);
            return false;
        }
    }

    private static byte[] pbkdf2(String password, byte[] salt) throws SecretManagerException {
        try {
            final PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, PBKDF2_ITERATIONS, PBKDF2_KEY_BITS);
            try {
                return SecretKeyFactory.getInstance(PBKDF2_ALGORITHM).generateSecret(spec).getEncoded();
            } finally {
                spec.clearPassword();
            }
        } catch (GeneralSecurityException e) {
            throw new SecretManagerException("Can't derive PBKDF2 hash", e);
        }
    }

    // ---- stored secrets ----

    private SharedPreferences getPreferences() {
        injectOnce();
        return app.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private byte[] getDeviceSecret() {
        synchronized (SecretManager.class) {
            return loadDeviceSecret();
        }
    }

    private byte[] loadDeviceSecret() {
        if (deviceSecret == null) {
            final SharedPreferences preferences = getPreferences();
            byte[] secret = decode(preferences.getString(PREF_DEVICE_SECRET, null));
            if (secret == null) {
                secret = new byte[DEVICE_SECRET_SIZE];
                RANDOM.nextBytes(secret);
                preferences.edit().putString(PREF_DEVICE_SECRET, encode(secret)).commit();
            }
            deviceSecret = secret;
        }
        return deviceSecret;
    }

    private byte[] getContextSalt(ContextId contextId, boolean create) {
        final String key = PREF_CONTEXT_SALT + contextId.getContentSourceSlug() + '\n' + contextId.getUserId();
        synchronized (SecretManager.class) {
            final SharedPreferences preferences = getPreferences();
            byte[] salt = decode(preferences.getString(key, null));
            if (salt == null && create) {
                salt = new byte[SALT_SIZE];
                RANDOM.nextBytes(salt);
                preferences.edit().putString(key, encode(salt)).commit();
            }
            return salt;
        }
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Base64.decode(value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            L.w("Invalid stored secret", e);
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing more to do
        }
    }
}
