/*
 * A Permission extended with rationale texts and a grant callback, plus a mutable retry flag.
 * Everything except shouldRetryRequest is fixed at construction. Instances come from
 * CriticalPermissionBuilder, which supplies a no-op callback when none is set.
 */
package com.zenveria.android.permission;

import android.text.Spanned;

class CriticalPermission extends Permission {

    private final ActionOnPermissionGrant actionOnPermissionGrant;

    private final String rationale;

    /**
     * May be null when the builder was given no preRationale.
     */
    private final Spanned preRationale;

    private final String rationaleTitle;

    /**
     * Starts true and is the only mutable state in the class.
     */
    private boolean shouldRetryRequest = true;

    CriticalPermission(String manifestPermission,
                       PermissionCode code,
                       Spanned preRationale,
                       String rationale,
                       String rationaleTitle,
                       ActionOnPermissionGrant actionOnPermissionGrant) {
        super(manifestPermission, code);
        this.preRationale = preRationale;
        this.rationale = rationale;
        this.rationaleTitle = rationaleTitle;
        this.actionOnPermissionGrant = actionOnPermissionGrant;
    }

    String getRationale() {
        return rationale;
    }

    Spanned getPreRationale() {
        return preRationale;
    }

    String getRationaleTitle() {
        return rationaleTitle;
    }

    ActionOnPermissionGrant getActionOnPermissionGrant() {
        return actionOnPermissionGrant;
    }

    boolean getShouldRetryRequest() {
        return shouldRetryRequest;
    }

    void setShouldRetryRequest(boolean shouldRetryRequest) {
        this.shouldRetryRequest = shouldRetryRequest;
    }
}
