package com.zenveria.android.permission;

/**
 * Implemented by activities that run the permission request flow.
 */
public interface PermissionListener {
    /**
     * Callback fired when requesting permissions workflow is complete
     */
    void onPermissionsWorkflowCompleted();
}
