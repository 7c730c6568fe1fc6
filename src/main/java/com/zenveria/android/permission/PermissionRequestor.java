package com.zenveria.android.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zenveria.android.pieces.ContentSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Executor class for the permissions workflow of the Zenveria SDK.
 * The workflow is as follows:
 * 1. The activity where the permissions workflow is invoked extends the {@link PermissionRequestActivity} class
 * and overrides its onPermissionsWorkflowCompleted() method.
 * 2. The {@link PermissionRequestor#initFunctionalityWithCriticalPermissions} method should be called
 * to request the critical permissions and to initiate the critical functionality. Note that
 * the critical functionality initiation should be implemented in the PermissionGrantListener.onPermissionGranted() callback.
 * Permissions that have been previously granted are not requested again.
 * 3. The {@link PermissionRequestActivity#onPermissionsWorkflowCompleted} callback is triggered when the workflow is completed.
 * 4. The {@link PermissionRequestActivity#onRequestPermissionsResult} method should be overridden,
 * and call {@link PermissionRequestor#onRequestPermissionsResult}, so that when the user chooses on a permissions request dialog,
 * the request code is sent back and a rationale explanation for a denied permission may be displayed.
 */
public class PermissionRequestor {

    /**
     * Permissions request codes
     */
    private final PermissionCode[] criticalPermissionCodes;
    private CriticalPermission[] criticalPermissions;

    private static PermissionRequestor instance;

    /**
     * The instance is created on first use and shared by every caller, so the cached
     * CriticalPermission objects and their retry flags carry over between workflow runs.
     */
    public static PermissionRequestor getInstance() {
        if (instance == null) {
            instance = new PermissionRequestor();
        }

        return instance;
    }

    private PermissionRequestor() {
        // Each code is used as a bit flag: several codes are ORed into one request code and tested
        // by AND, so every code needs its own bits.
        criticalPermissionCodes = new PermissionCode[]{PermissionCode.REQUEST_WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Request the critical permissions that are not granted, and initialize the functionality
     * for the permissions that are already granted.
     */
    public void initFunctionalityWithCriticalPermissions(PermissionRequestActivity activity, ContentSource cs) {
        // Order matters: functionality for already granted permissions starts before any dialog is
        // shown for the others.
        List<CriticalPermission> granted = new ArrayList<CriticalPermission>();
        List<CriticalPermission> notGranted = new ArrayList<CriticalPermission>();
        createCriticalPermissions(activity, cs);
        splitCriticalPermissions(granted, notGranted, activity);
        initFunctionalityForGrantedPermissions(granted);
        showPreRationaleAndRequestNotGrantedPermissions(notGranted, activity);
    }

    private void createCriticalPermissions(Context context, ContentSource cs) {
        // The title is passed on every call, but the permissions below are built only on the first
        // call and reused after that.
        PermissionFactory.setCsTitle(cs.getTitle());
        if (criticalPermissions == null) {
            criticalPermissions = new CriticalPermission[criticalPermissionCodes.length];
            int i = 0;
            // Builds one CriticalPermission per code, keeping the same index as
            // criticalPermissionCodes.
            while (i != criticalPermissionCodes.length) {
                PermissionFactory pf = new PermissionFactory();
                criticalPermissions[i] = pf.buildCritical(criticalPermissionCodes[i], context);
                i++;
            }
        }
    }

    private void splitCriticalPermissions(List<CriticalPermission> granted, List<CriticalPermission> notGranted,
                                          AppCompatActivity activity) {
        for (CriticalPermission cp : criticalPermissions) {
            if (ActivityCompat.checkSelfPermission(activity, cp.getManifestPermission()) == PackageManager.PERMISSION_GRANTED) {
                granted.add(cp);
            } else {
                notGranted.add(cp);
            }
        }
    }

    private static void initFunctionalityForGrantedPermissions(List<CriticalPermission> granted) {
        for (CriticalPermission g : granted) {
            initFunctionalityForGrantedPermission(g);
        }
    }

    private static void initFunctionalityForGrantedPermission(CriticalPermission g) {
        g.getActionOnPermissionGrant().onPermissionGranted();
    }

    private static void showPreRationaleAndRequestNotGrantedPermissions(
            final List<CriticalPermission> notGranted,
            final PermissionRequestActivity activity) {
        Spanned pre = null;
        for (CriticalPermission ng : notGranted) {
            // A pre-rationale is used when the system asks for a rationale or when no request has
            // been recorded yet. A permission without a pre-rationale never adds text.
            if ((activity.shouldShowRequestPermissionRationale(ng.getManifestPermission())
                    || isFirstTimePermissionsRequest(activity))
                    && ng.getPreRationale() != null) {
                if (pre == null){
                    pre = ng.getPreRationale();
                } else {
                    TextUtils.concat(pre, ng.getPreRationale());
                }
            }
        }

        // TextUtils.isEmpty also covers null, so when no text was collected the request goes out
        // with no dialog.
        if (TextUtils.isEmpty(pre)) {
            //No permissions with pre-rationale.
            requestNotGrantedPermissions(notGranted, activity);
        } else {
            // The dialog cannot be cancelled, so the request is only sent after the user taps OK.
            new AlertDialog.Builder(activity)
                    .setMessage(pre)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestNotGrantedPermissions(notGranted, activity);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * @param activity The activity whose shared preferences are read.
     * @return True, if firstTimePermissionsRequest is set to True, or that is not defined in the app configuration shared preferences
     * and False, if the firstTimePermissionsRequest is set to False.
     */
    private static boolean isFirstTimePermissionsRequest(PermissionRequestActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("configuration",
                Context.MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install counts as the first request.
        return prefs.getBoolean("firstTimePermissionsRequest", true);
    }

    private static void setFirstTimePermissionsRequest(boolean value, PermissionRequestActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("configuration",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("firstTimePermissionsRequest", value);
        // commit() writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    private static void requestNotGrantedPermissions(List<CriticalPermission> notGranted, final PermissionRequestActivity activity) {
        List<String> permissionsList = new ArrayList<String>();
        // The request code is the OR of all not-granted codes. For example, codes 1 and 4 give 5,
        // and IsRequestCodeForPermission then matches both.
        int requestCode = 0;
        String[] manifestPermissions;
        for (int i = 0; i != notGranted.size(); i++) {
            permissionsList.add(notGranted.get(i).getManifestPermission());
            requestCode = requestCode | notGranted.get(i).getCode().code();
        }

        // With nothing to request, the workflow ends here and no result callback follows.
        if (permissionsList.size() != 0) {
            manifestPermissions = permissionsList.toArray(new String[permissionsList.size()]);
            ActivityCompat.requestPermissions(activity,
                    manifestPermissions,
                    requestCode);
        } else {
            activity.onPermissionsWorkflowCompleted();
        }

        // The flag is cleared even when nothing was requested. Later runs then show a
        // pre-rationale only when the system asks for one.
        setFirstTimePermissionsRequest(false, activity);
    }

    /**
     * This method should be called in the host activity's onRequestPermissionsResult().
     * Since requests for permissions come in a bulk, all the requested permissions are checked in this method.
     * First, it must be determined which permission request was this result for.
     * Each critical permission also has a boolean to determine whether the permission should be re-requested,
     * in case it was not granted. This boolean ensures that the re-request will prompt the user only once again,
     * even if he does not choose to grant the permission. This protects against an infinite loop of requests.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           final PermissionRequestActivity activity) {
        // Requires initFunctionalityWithCriticalPermissions to have run first, because
        // criticalPermissions is built there. One request code can match several permissions, so
        // onPermissionsWorkflowCompleted may be called once for each match.
        for (CriticalPermission cp : criticalPermissions) {
            if (IsRequestCodeForPermission(requestCode, cp)) {
                // The current permission state decides the outcome, not grantResults.
                if (ActivityCompat.checkSelfPermission(activity, cp.getManifestPermission()) == PackageManager.PERMISSION_GRANTED) {
                    initFunctionalityForGrantedPermission(cp);
                    activity.onPermissionsWorkflowCompleted();
                } else {
                    retryRequestForNotGrantedPermission(cp, activity);
                }
            }
        }
    }

    /**
     * Compare the result's requestCode to the Permission's code, by using the flags of each PermissionCode.
     *
     * @param permission  An @{@link Permission} object to compare to the result requestCode.
     * @return True, if the result's request code is for the Permission, and False, if not.
     */
    private static boolean IsRequestCodeForPermission(int requestCode, Permission permission) {
        int permissionCode = permission.getCode().code();
        // Every bit of the permission's code must be set in requestCode. For example, 5 matches
        // codes 1 and 4 but not 2. A code of 0 would match any request code.
        return (requestCode & permissionCode) == permissionCode;
    }

    /**
     * Shows a rationale for a permission if the Android system requires it,
     * and retries the request for that permission, if it wasn't already requested once for the workflow loop.
     */
    private static void retryRequestForNotGrantedPermission(final CriticalPermission permission,
                                                            final PermissionRequestActivity activity) {
        final String manifestPermission = permission.getManifestPermission();
        // Retries at most once per permission for as long as this permission object lives. If the
        // system stops offering a rationale (for example after the user chose not to be asked
        // again), the workflow completes with the permission still denied.
        if (permission.getShouldRetryRequest() && activity.shouldShowRequestPermissionRationale(manifestPermission)) {
            permission.setShouldRetryRequest(false);
            new AlertDialog.Builder(activity)
                    .setTitle(permission.getRationaleTitle())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The retry sends only this permission's code, so the result maps back
                            // to this permission alone.
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{manifestPermission},
                                    permission.getCode().code());
                        }
                    })
                    .setMessage(permission.getRationale())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            activity.onPermissionsWorkflowCompleted();
        }
    }

    /***
     * @param permissionCode The requested permission code.
     * @param activity The activity that requests the permission.
     */
    public static void requestNotCriticalPermission(PermissionCode permissionCode, AppCompatActivity activity) {
        // A non-critical request skips the pre-rationale, the retry and the first-request flag.
        // Its result only takes effect in onRequestPermissionsResult if its code covers a critical
        // permission's bits.
        Permission p = PermissionFactory.build(permissionCode);
        ActivityCompat.requestPermissions(activity,
                new String[]{p.getManifestPermission()},
                p.getCode().code());
    }

    public static boolean isPermissionGranted(PermissionCode permissionCode, AppCompatActivity activity) {
        Permission p = PermissionFactory.build(permissionCode);
        return (ActivityCompat.checkSelfPermission(activity, p.getManifestPermission()) == PackageManager.PERMISSION_GRANTED);
    }
}
