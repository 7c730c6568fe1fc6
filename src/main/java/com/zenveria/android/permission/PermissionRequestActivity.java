/*
 * Abstract base activity that leaves onPermissionsWorkflowCompleted to its subclasses.
 */
package com.zenveria.android.permission;

import androidx.appcompat.app.AppCompatActivity;

public abstract class PermissionRequestActivity extends AppCompatActivity implements PermissionListener {
}
