/*
 * Holds one signed-in account for a content source, keyed by account name and source slug. It
 * moves that account between three forms: XML attributes read by parse, a database row read by
 * parseUsersFromDbCursor, and the ContentValues that toContentValues builds for saveToDatabase.
 * PIN checks use a bcrypt hash first and fall back to a PBKDF2 hash; a PBKDF2 match is replaced by
 * a new bcrypt hash and saved. The database and secret managers are injected in the constructor,
 * so every instance, including the shared NULL_USER, needs the application component ready when it
 * is built.
 */
package com.zenveria.android.pieces.user;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenveria.android.Zenveria;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.utils.HasStringId;
import com.zenveria.android.utils.Parsers;
import com.zenveria.android.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import net.sqlcipher.Cursor;

import org.xmlpull.v1.XmlPullParser;

public class User {
    private static final Logger L = Logger.getLogger(User.class);

    /**
     * Built during class loading, so the constructor's injection also runs then; the static block
     * below marks it authenticated with empty identity strings.
     */
    public static final User NULL_USER = new User("", "");

    static {
        // Assign default user values
        NULL_USER.authenticated = true;
        NULL_USER.displayName = "";
        NULL_USER.id = "";
        NULL_USER.emailAddress = "";
    }

    /**
     * Filled by injection from the constructor; every database call in this class goes through it.
     */
    @Inject transient IDatabaseManager databaseManager;
    @Inject SecretManager secretManager;

    private static final Type USER_SERVICE_LIST_TYPE = new TypeToken<ArrayList<UserService>>() {}.getType();
    /**
     * Built lazily by getContextId from the two final key fields and kept out of serialization.
     */
    private transient volatile ContextId contextId;
    private final String accountName;
    private final String contentSourceSlug;
    /**
     * Stays -1 until it is set from a database row or by setLastUpdated.
     */
    private long lastUpdated = -1;
    /**
     * The two PIN hash formats: authWithPin checks a non-empty bcrypt hash first and uses the
     * PBKDF2 hash only as a fallback.
     */
    private String pinHashPBKDF2;
    private String pinHashBcrypt;
    /**
     * Plain PIN last passed to savePin or authWithPin, held in memory only; toContentValues never
     * writes it.
     */
    private String pin;
    private String refreshToken;
    private boolean isDefault;
    private boolean requiresAuthentication;
    private boolean authenticated;
    private boolean authenticatedOffline;
    private AuthenticationModel authenticationModel;
    private List<UserService> services;
    private String displayName;
    private String emailAddress;
    private String id;
    private Map<String, String> additionalFields;
    private PinSetStatus pinSetStatus = PinSetStatus.NONE;
    /**
     * Bit set of MFA types, written to the mfaTypes column as a long.
     */
    private MfaBitFields availableMFATypes = new MfaBitFields();
    /**
     * Both -1 and 0 mean no offline expiry, as hasOfflineExpirationMinutes shows.
     */
    private int offlineExpirationMinutes = -1;
    private static final int offlineExpirationWipeDays = 3;

    /**
     * Three-state PIN flag stored as an int: 1 for TRUE, -1 for FALSE, 0 for NONE.
     */
    public enum PinSetStatus {
        TRUE(1), FALSE(-1), NONE(0);

        private final int code;

        PinSetStatus(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }

        /**
         * Any code other than 1 or -1 falls to NONE, so a stray 7 gives NONE.
         */
        public static PinSetStatus getPinSetStatus(int code) {
            PinSetStatus pinSetStatus;
            switch (code) {
                case 1:
                    pinSetStatus = TRUE;
                    break;

                case -1:
                    pinSetStatus = FALSE;
                    break;

                default:
                    pinSetStatus = NONE;
            }

            return pinSetStatus;
        }
    }


    public boolean isAuthenticated() {
        return authenticated;
    }

    public AuthenticationModel getAuthenticationModel() {
        return authenticationModel;
    }

    public void setAuthenticated(boolean authenticated) {
        L.d("BUG_UPSESSION setAuthenticated " + authenticated);
        this.authenticated = authenticated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean requiresAuthentication() {
        return requiresAuthentication;
    }

    public boolean isAuthenticatedOffline() {
        return authenticatedOffline;
    }

    public void setAuthenticatedOffline(boolean authenticatedOffline) {
        this.authenticatedOffline = authenticatedOffline;
    }

    /**
     * Acts as an upsert: it tries an update first and inserts a new bound user only when the
     * update reports zero.
     */
    public void saveToDatabase() {
        if (databaseManager.updateBoundUser(this) == 0) {
            databaseManager.createBoundUser(this);
        }
    }

    /**
     * Runs removeFromDatabaseSync on an AsyncTask and returns at once, with no callback when the
     * delete finishes.
     */
    public void removeFromDatabase() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                removeFromDatabaseSync();
                return null;
            }
        }.execute();
    }

    /**
     * Calls cleanEpisodes first, then deletes the row keyed by the same slug and account pair that
     * getContextId uses.
     */
    public void removeFromDatabaseSync() {
        databaseManager.cleanEpisodes();
        databaseManager.deleteBoundUser(ContextId.make(contentSourceSlug, accountName));
    }

    @Override
    public String toString() {
        return "User(accountName=" + accountName + " isDefault=" + isDefault + ")";
    }

    /**
     * Injection runs before the fields are set, so both managers are in place for any call once
     * the constructor returns.
     */
    public User(String accountName, String contentSourceSlug) {
        Zenveria.getComponent().inject(this);
        this.accountName = accountName;
        this.contentSourceSlug = contentSourceSlug;
    }

    /**
     * Uses only accountName and contentSourceSlug, matching equals, so two instances with the same
     * pair but different PIN or auth state are equal and hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((accountName == null) ? 0 : accountName.hashCode());
        result = prime * result + ((contentSourceSlug == null) ? 0 : contentSourceSlug.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        User other = (User) obj;
        if (accountName == null) {
            if (other.accountName != null)
                return false;
        } else if (!accountName.equals(other.accountName))
            return false;
        if (contentSourceSlug == null) {
            if (other.contentSourceSlug != null)
                return false;
        } else if (!contentSourceSlug.equals(other.contentSourceSlug))
            return false;
        return true;
    }

    /**
     * Reads every remaining row with moveToNext, so the cursor must sit before the first wanted
     * row. Column indexes are looked up once. An integer column holding 1 becomes true and any
     * other value becomes false. A null services column leaves the list null, and a null or empty
     * additionalValues blob leaves the map null.
     */
    public static ArrayList<User> parseUsersFromDbCursor(Cursor cur) {
        ArrayList<User> users = new ArrayList<User>(cur.getCount());
        int userIndex = cur.getColumnIndex("user");
        int displayName = cur.getColumnIndex("displayName");
        int userid = cur.getColumnIndex("userId");
        int lastupdatedIndex = cur.getColumnIndex("lastupdated");
        int isdefaultIndex = cur.getColumnIndex("isdefault");
        int contentSourceSlugIndex = cur.getColumnIndex("slug");
        int requiresAuthIndex = cur.getColumnIndex("requiresAuthentication");
        int isAuthenticatedIndex = cur.getColumnIndex("authenticated");
        int isAuthenticatedOfflineIndex = cur.getColumnIndex("authenticatedOffline");
        int authenticationModelIndex = cur.getColumnIndex("authenticationModel");
        int pinHashIndex = cur.getColumnIndex("pinHash");
        int pinHashBcryptIndex = cur.getColumnIndex("pinHashBcrypt");
        int servicesIndex = cur.getColumnIndex("services");
        int refreshTokenIndex = cur.getColumnIndex("refreshToken");
        int additionalValuesIndex = cur.getColumnIndex("additionalValues");
        int pinSetIndex = cur.getColumnIndex("pinSet");
        int mfaTypesIndex = cur.getColumnIndex("mfaTypes");
        int offlineExpirationIndex = cur.getColumnIndex("offlineExpirationMinutes");
        int emailAddressIndex = cur.getColumnIndex("emailAddress");

        while(cur.moveToNext()){
            User user = new User(cur.getString(userIndex), cur.getString(contentSourceSlugIndex));
            user.lastUpdated = cur.getLong(lastupdatedIndex);
            user.isDefault = cur.getInt(isdefaultIndex) == 1;
            user.requiresAuthentication = cur.getInt(requiresAuthIndex) == 1;
            user.authenticated = cur.getInt(isAuthenticatedIndex) == 1;
            L.d("BUG_UPSESSION set from db " + user.authenticated);
            user.authenticatedOffline = cur.getInt(isAuthenticatedOfflineIndex) == 1;
            user.authenticationModel = AuthenticationModel.parse(cur.getString(authenticationModelIndex));
            user.pinHashPBKDF2 = cur.getString(pinHashIndex);
            user.pinHashBcrypt = cur.getString(pinHashBcryptIndex);
            user.displayName = cur.getString(displayName);
            user.id = cur.getString(userid);
            user.emailAddress = cur.getString(emailAddressIndex);
            user.offlineExpirationMinutes = cur.getInt(offlineExpirationIndex);

            String servicesJson = cur.getString(servicesIndex);
            if (servicesJson != null) {
                user.services = Parsers.parseJson(servicesJson, USER_SERVICE_LIST_TYPE);
            }

            user.refreshToken = cur.getString(refreshTokenIndex);
            user.pinSetStatus = PinSetStatus.getPinSetStatus(cur.getInt(pinSetIndex));
            // Read as an int and widened into the long bit field.
            user.availableMFATypes.setMfaBits(cur.getInt(mfaTypesIndex));

            byte[] serializedMap = cur.getBlob(additionalValuesIndex);
            if(serializedMap != null && serializedMap.length > 0) {
                user.additionalFields = Utils.deserializeToMap(serializedMap);
            }
            users.add(user);
        }

        return users;
    }

    /**
     * Caches the ContextId on first call. Both inputs are final, so the cached value never needs
     * rebuilding.
     */
    public ContextId getContextId() {
        if(contextId != null) {
            return contextId;
        } else {
            contextId = ContextId.make(contentSourceSlug, accountName);
            return contextId;
        }
    }

    /**
     * Builds a user from the attributes of the parser's current element. offlineExpirationDuration
     * must be present and numeric, or Integer.valueOf throws NumberFormatException. Boolean
     * attributes match "true" case-insensitively, so TRUE sets true and yes sets false, and a
     * missing one keeps false. An unknown authenticationModel gives null.
     */
    public static User parse(String contentSourceSlug, XmlPullParser xpp) {
        User user = new User(xpp.getAttributeValue(null, "accountName"), contentSourceSlug);
        user.id = xpp.getAttributeValue(null, "id");
        user.displayName = xpp.getAttributeValue(null, "displayName");
        user.emailAddress = xpp.getAttributeValue(null, "emailAddress");
        user.offlineExpirationMinutes = Integer.valueOf(xpp.getAttributeValue(null, "offlineExpirationDuration"));
        user.authenticationModel = AuthenticationModel.parse(xpp.getAttributeValue(null, "authenticationModel"));
        String value = xpp.getAttributeValue(null, "default");
        if (value != null) {
            user.isDefault = "true".equalsIgnoreCase(value);
        }

        value = xpp.getAttributeValue(null, "requiresAuthentication");
        if (value != null) {
            user.requiresAuthentication = "true".equalsIgnoreCase(value);
        }

        value = xpp.getAttributeValue(null, "authenticated");
        if (value != null) {
            user.authenticated = "true".equalsIgnoreCase(value);
            L.d("BUG_UPSESSION set from parser " + user.authenticated);
        }
        else {
            L.d("BUG_UPSESSION not set from parser, current val is " + user.authenticated);
        }

        user.refreshToken = xpp.getAttributeValue(null, "refreshToken");

        // A missing pinSet maps to NONE, true in any case maps to TRUE, and any other text maps to
        // FALSE.
        String pinSet = xpp.getAttributeValue(null, "pinSet");
        if(pinSet == null) {
            user.pinSetStatus = PinSetStatus.NONE;
        }
        else if("true".equalsIgnoreCase(pinSet)) {
            user.pinSetStatus = PinSetStatus.TRUE;
        }
        else {
            user.pinSetStatus = PinSetStatus.FALSE;
        }

        return user;
    }

    /**
     * Falls back to the account name when no display name was set.
     */
    public String getDisplayName() {
        return displayName == null ? accountName : displayName;
    }

    public String getId() {
        return id == null ? accountName : id;
    }

    public String getEmailAddress() {
        return emailAddress == null ? "" : emailAddress;
    }

    /**
     * Null or empty fields are left out of the map rather than written as null. Booleans become
     * the ints 1 or 0, the form parseUsersFromDbCursor reads back.
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("user", accountName);
        if (displayName != null) {
            values.put("displayName", displayName);
        }
        if(id != null) {
            values.put("userId", id);
        }
        if (emailAddress != null) {
            values.put("emailAddress", emailAddress);
        }
        values.put("lastupdated", lastUpdated);
        values.put("isdefault", isDefault ? 1 : 0);
        values.put("slug", contentSourceSlug);
        values.put("requiresAuthentication", requiresAuthentication() ? 1 : 0);
        values.put("authenticatedOffline", authenticatedOffline ? 1 : 0);
        L.d("BUG_UPSESSION save to db " + authenticated);
        values.put("authenticated", authenticated ? 1 : 0);
        if(authenticationModel != null) {
            values.put("authenticationModel", authenticationModel.getStringId());
        }
        // Once a bcrypt hash exists, a held PBKDF2 hash is written as an empty string, so after
        // the next load hasPinHash rests on the bcrypt hash alone. Without a bcrypt hash, neither
        // pin column is written.
        if(!TextUtils.isEmpty(pinHashBcrypt)) {
            values.put("pinHashBcrypt", pinHashBcrypt);
            if (!TextUtils.isEmpty(pinHashPBKDF2)) {
                values.put("pinHash", "");
            }
        }
        if(services != null && services.size() > 0) {
            values.put("services", Parsers.toJson(services));
        }
        if(!TextUtils.isEmpty(refreshToken)) {
            values.put("refreshToken", refreshToken);
        }

        if(additionalFields != null && !additionalFields.isEmpty()) {
            values.put("additionalValues", Utils.serialize(additionalFields));
        }

        if(pinSetStatus != null) {
            values.put("pinSet", pinSetStatus.code());
        }

        // The long from MfaBitFields; SMS alone gives 1.
        values.put("mfaTypes", availableMFATypes.getMfaBits());
        values.put("offlineExpirationMinutes", offlineExpirationMinutes);
        return values;
    }

    /**
     * A null PIN is ignored. If bcrypt hashing throws, nothing is changed or saved; otherwise the
     * hash and in-memory PIN are replaced and the user is saved at once.
     */
    public void savePin(String pin) throws SecretManager.SecretManagerException {
        if(pin != null) {
            pinHashBcrypt = SecretManager.hashPasswordWithBcrypt(pin);
            this.pin = pin;
            saveToDatabase();
        }

    }

    public String getPin() {
        return pin;
    }

    /**
     * Fails at once on a null PIN or when no hash is stored. The PIN is kept in memory before the
     * check, whether or not it matches. A bcrypt hash is checked directly and leaves authenticated
     * unchanged. A PBKDF2 match instead rehashes the PIN with bcrypt, saves, and sets
     * authenticated to true. A SecretManagerException is logged and counts as a failed check.
     */
    public boolean authWithPin(String pin) {
        if(pin == null || !hasPinHash()) {
            return false;
        }

        this.pin = pin;
        if(!TextUtils.isEmpty(pinHashBcrypt)) {
            return SecretManager.checkPasswordWithBcrypt(pin, pinHashBcrypt);
        }else if(!TextUtils.isEmpty(pinHashPBKDF2)) {

            try {
                if(secretManager.checkPasswordWithPBKDF2(getContextId(), pin, pinHashPBKDF2))
                {
                    pinHashBcrypt = SecretManager.hashPasswordWithBcrypt(pin);
                    saveToDatabase();
                    L.d("BUG_UPSESSION auth with pin set to true");
                    authenticated = true;
                    return true;
                }
            } catch (SecretManager.SecretManagerException e) {
                Logger.getLogger().e("authWithPin()", e);
            }
        }

        return false;
    }

    /**
     * True if either hash is non-empty; TextUtils.isEmpty treats null and the empty string alike.
     */
    public boolean hasPinHash() {
        return !TextUtils.isEmpty(pinHashBcrypt) || !TextUtils.isEmpty(pinHashPBKDF2);
    }

    public boolean hasPinHashBcrypt(){
        return(pinHashBcrypt != null && !pinHashBcrypt.isEmpty());
    }

    /**
     * Never returns null: an unset list reads as an empty immutable list.
     */
    public List<UserService> getServices() {
        return services == null ? Collections.<UserService>emptyList() : services;
    }

    public void setServices(List<UserService> services) {
        this.services = services;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getContentSourceSlug() {
        return contentSourceSlug;
    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * Creates the map on first use, then merges, so a key already present takes the new value.
     */
    public void putAdditionalFields(Map<String, String>additionalFields) {
        if(this.additionalFields == null) {
            this.additionalFields = new HashMap<String, String>();
        }
        this.additionalFields.putAll(additionalFields);
    }

    public Map<String, String> getAdditionalFields() {
        return additionalFields;
    }

    public PinSetStatus getPinSetStatus() {
        return pinSetStatus;
    }

    public MfaBitFields getAvailableMFATypes() {
        return availableMFATypes;
    }

    public int getOfflineExpirationMinutes() {
        return offlineExpirationMinutes;
    }

    public void setOfflineExpirationMinutes(int offlineExpirationMinutes) {
        this.offlineExpirationMinutes = offlineExpirationMinutes;
    }

    /**
     * False both for the -1 default and for 0.
     */
    public boolean hasOfflineExpirationMinutes() {
        return offlineExpirationMinutes != -1 && offlineExpirationMinutes != 0;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(String userId) {
        this.id = userId;
    }

    public static int getOfflineExpirationWipeDays() {
        return offlineExpirationWipeDays;
    }

    /**
     * Auth models keyed by a lower-case string id, which is what toContentValues stores.
     */
    public enum AuthenticationModel implements HasStringId {
        PIN, USERNAMEPASSWORD, MFA;

        private final String sid;

        /**
         * Lower-cases with a fixed locale, so USERNAMEPASSWORD always becomes usernamepassword.
         */
        AuthenticationModel() {
            sid = name().toLowerCase(Locale.US);
        }

        @Override
        public String getStringId() {
            return sid;
        }

        public static AuthenticationModel parse(String value) {
            return valueOf(value, null);
        }

        /**
         * Matches case-insensitively, so the stored id usernamepassword and the XML form
         * UsernamePassword both give USERNAMEPASSWORD. Null or any other text returns
         * defaultModel.
         */
        public static AuthenticationModel valueOf(String value, AuthenticationModel defaultModel) {
            if ("pin".equalsIgnoreCase(value)) {
                return PIN;
            }
            else if ("UsernamePassword".equalsIgnoreCase(value)) {
                return USERNAMEPASSWORD;
            }
            else if ("MFA".equalsIgnoreCase(value)) {
                return MFA;
            }

            return defaultModel;
        }
    }

}
