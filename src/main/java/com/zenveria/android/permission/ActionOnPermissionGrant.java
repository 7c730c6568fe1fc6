/*
 * Single-method callback that a CriticalPermission carries as its on-grant action.
 */
package com.zenveria.android.permission;

interface ActionOnPermissionGrant {
    void onPermissionGranted();
}
