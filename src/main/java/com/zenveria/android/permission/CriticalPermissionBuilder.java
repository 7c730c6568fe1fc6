/*
 * Builds a CriticalPermission from four required values passed to the constructor and two optional
 * ones set through chained calls. build() reorders them to match CriticalPermission's constructor,
 * putting the pre-rationale before the rationale.
 */
package com.zenveria.android.permission;

import android.text.Spanned;

class CriticalPermissionBuilder {

    private final String mandatoryManifestPermission;

    private final PermissionCode mandatoryCode;

    private final String mandatoryRationale;

    private final String mandatoryRationaleTitle;

    /**
     * Stays null unless preRationale is called.
     */
    private Spanned optionalPreRationale;

    /**
     * Default no-op, so the built permission never holds a null callback unless
     * actionOnPermissionGrant(null) is called.
     */
    private ActionOnPermissionGrant optionalActionOnPermissionGrant = new ActionOnPermissionGrant() {
        @Override
        public void onPermissionGranted() {
            // do nothing
        }
    };

    CriticalPermissionBuilder(String manifestPermission,
                              PermissionCode code,
                              String rationale,
                              String rationaleTitle) {
        this.mandatoryManifestPermission = manifestPermission;
        this.mandatoryCode = code;
        this.mandatoryRationale = rationale;
        this.mandatoryRationaleTitle = rationaleTitle;
    }

    CriticalPermissionBuilder preRationale(Spanned preRationale) {
        this.optionalPreRationale = preRationale;
        return this;
    }

    CriticalPermissionBuilder actionOnPermissionGrant(ActionOnPermissionGrant actionOnPermissionGrant) {
        this.optionalActionOnPermissionGrant = actionOnPermissionGrant;
        return this;
    }

    /**
     * Can be called more than once; each call returns a new CriticalPermission built from the same
     * values.
     */
    CriticalPermission build() {
        return new CriticalPermission(mandatoryManifestPermission, mandatoryCode, optionalPreRationale, mandatoryRationale, mandatoryRationaleTitle, optionalActionOnPermissionGrant);
    }
}
