/*
 * An immutable pair of account name and optional display name, compared by value on both fields,
 * with two shared constants for no user and the system context.
 */
package com.zenveria.android.pieces.user;

/**
 * A reference to a user by account name and optional display name
 *
 */
public class UserName {

    /**
     * toString recognises these two constants by identity only; an equal but separate instance
     * prints its fields.
     */
    public static final UserName NULL = new UserName(null, null);
    public static final UserName DEFAULT = new UserName("app_context_system", null);

    public final String accountName;
    public final String displayName;

    public UserName(String accountName, String displayName) {
        this.accountName = accountName;
        this.displayName = displayName;
    }

    public UserName(String accountName) {
        this.accountName = accountName;
        this.displayName = null;
    }

    @Override
    public String toString() {
        if(this == NULL) {
            return "UserName@NULL";
        }
        else if(this == DEFAULT) {
            return "UserName@DEFAULT";
        }
        else {
            return getClass().getSimpleName() + "[accountName=" + accountName + ",displayName=" + displayName + "]";
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((accountName == null) ? 0 : accountName.hashCode());
        result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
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
        UserName other = (UserName) obj;
        if (accountName == null) {
            if (other.accountName != null)
                return false;
        } else if (!accountName.equals(other.accountName))
            return false;
        if (displayName == null) {
            if (other.displayName != null)
                return false;
        } else if (!displayName.equals(other.displayName))
            return false;
        return true;
    }

    /**
     * Checks only the raw string against the account name DEFAULT uses, ignoring any display name.
     */
    public static boolean isDefault(String name) {
        return "app_context_system".equals(name);
    }

}
