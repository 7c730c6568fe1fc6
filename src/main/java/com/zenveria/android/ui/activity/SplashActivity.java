/*
 * Start-up runs as a chain of callbacks. onCreate hands the entered or stored company code to the
 * controller, which answers through the View methods. Registration runs on the network timer, and
 * a registered source starts the permissions workflow. When that workflow completes, a Route is
 * computed in the background. The Route then either opens a screen and finishes this activity, or
 * first shows the SMS setup and code dialogs, whose callbacks compute the Route again. The routing
 * flag, saved across recreation, stops a second route from starting, and the UI callbacks post to
 * the main thread and give up if the activity is finishing.
 */
package com.zenveria.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.contract.MCodeRegisterContract;
import com.zenveria.android.controller.ControllerFactory;
import com.zenveria.android.controller.MCodeRegisterController;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.permission.PermissionRequestActivity;
import com.zenveria.android.permission.PermissionRequestor;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.user.MfaBitFields;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.pieces.user.UserName;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.ui.dialog.SetupSmsVerificationDialogFragment;
import com.zenveria.android.ui.dialog.SmsCodeDialogFragment;
import com.zenveria.android.ui.listener.MfaListener;
import com.zenveria.android.upload.UploadManager;
import com.zenveria.android.utils.singularity.ProductFlavor;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * The launcher. Registers the company code (m-code) of the app (asking for it on the landing screen or in a dialog
 * when the app is customizable), asks for the critical permissions, verifies the user by SMS where the user's
 * authentication requires it, and opens the channel browser of the active user or the sign-in of the content source.
 * Files shared to the app are handed to the upload manager first; the channel browser then opens the upload wizard.
 */
public class SplashActivity extends PermissionRequestActivity implements MCodeRegisterContract.View, MfaListener {

    private static final Logger L = Logger.getLogger(SplashActivity.class);

    private static final String TAG_SETUP_SMS = "setupSmsVerification";
    private static final String TAG_SMS_CODE = "smsCode";
    /**
     * Bundle key for the routing flag. With it, a recreated activity that still shows an MFA
     * dialog does not restart registration.
     */
    private static final String STATE_ROUTING = "routing";

    @Inject
    transient IZenveria app;
    @Inject
    transient IDatabaseManager databaseManager;
    @Inject
    transient ISettingsManager settingsManager;
    @Inject
    transient SecretManager secretManager;
    @Inject
    transient INetworkManager networkManager;
    @Inject
    transient DrawableManager drawableManager;
    @Inject
    transient BaseContentSourceManager contentSourceManager;
    @Inject
    transient UploadManager uploadManager;

    private MCodeRegisterController mCodeRegisterController;
    private TextView statusView;
    private AlertDialog mCodeDialog;
    /**
     * Set on the UI thread once registration succeeds. findRoute prefers it over the content
     * source manager's default source.
     */
    private ContentSource registeredSource;
    /**
     * Copied from onMCodeEntered and read when the code dialog is cancelled: when true, cancelling
     * goes on with an empty code instead of closing the app.
     */
    private boolean skipCustomizationQuestionWhenCancelled;
    /**
     * Becomes true when routing starts after the permissions workflow. It is reset only when
     * openRoute finds no content source, so repeated completion callbacks start no second route.
     */
    private boolean routing;
    /**
     * Only set by an ACTION_VIEW intent with data. It is opened after the main screen, in
     * openRoute.
     */
    private String shareLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Zenveria.getComponent().inject(this);

        setContentView(R.layout.splash);
        statusView = findViewById(R.id.splash_status);

        // Shared files and the share link are read before the routing early return, so a recreated
        // activity reads both again from its intent; shareLink itself is not saved in the bundle.
        takeSharedFiles(getIntent());
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            // a share link: opened once the app is set up
            shareLink = getIntent().getData().toString();
        }

        // Routing resumes only when the saved flag is true and one of the two MFA dialog fragments
        // was restored. For example, a saved true with both dialogs gone gives false here, and
        // registration starts again from the top.
        routing = savedInstanceState != null && savedInstanceState.getBoolean(STATE_ROUTING)
                && (getSupportFragmentManager().findFragmentByTag(TAG_SETUP_SMS) != null
                || getSupportFragmentManager().findFragmentByTag(TAG_SMS_CODE) != null);
        if (routing) {
            // an MFA dialog is shown again by the fragment manager; it goes on from its callbacks
            return;
        }

        mCodeRegisterController = new ControllerFactory().createMCodeRegisterController(this);
        final String enteredMCode = getIntent().getStringExtra(MCodeRegisterContract.MCODE_EXTRA);
        if (enteredMCode != null) {
            // the code or name of a derivative app (as pre-filled) switches to that app's launcher icon and m-code
            final ProductFlavor flavor = ProductFlavor.Companion.fromMCode(this, enteredMCode.trim());
            if (flavor != null) {
                flavor.setLauncherIcon(this);
            } else {
                ProductFlavor.Companion.resetLauncherIcon(this);
            }
            mCodeRegisterController.saveMCode(flavor != null ? flavor.getMCode() : enteredMCode.trim());
        } else {
            // Without a code in the extras, the controller decides how to start from its own
            // stored state.
            mCodeRegisterController.initialiseMCode();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ROUTING, routing);
    }

    @Override
    protected void onDestroy() {
        // The code dialog is dismissed and dropped here, so its window does not outlive the
        // destroyed activity.
        if (mCodeDialog != null) {
            mCodeDialog.dismiss();
            mCodeDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Files shared to the app (ACTION_SEND / ACTION_SEND_MULTIPLE) are uploaded through the upload wizard.
     */
    private void takeSharedFiles(Intent intent) {
        final String action = intent.getAction();
        final List<Uri> uris = new ArrayList<>();
        // Only the two send actions yield URIs; for any other action the list stays empty.
        if (Intent.ACTION_SEND.equals(action)) {
            final Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                uris.add(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            final ArrayList<Parcelable> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (streams != null) {
                for (Parcelable stream : streams) {
                    // Parcelables that are not Uri instances are skipped without notice.
                    if (stream instanceof Uri) {
                        uris.add((Uri) stream);
                    }
                }
            }
        }
        // setUris is called only with at least one URI.
        if (!uris.isEmpty()) {
            uploadManager.setUris(uris);
        }
    }

    private void setStatus(final int textId) {
        // Posted to the UI thread, so callers on any thread can use it; the null check covers a
        // call before the layout is set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statusView != null) {
                    statusView.setText(textId);
                    statusView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // ---------------------------------------------------------------- MCodeRegisterContract.View

    @Override
    public void showMCodeDialog(MCodeRegisterContract.ViewListener.Friend friend) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable may run after finish() was called, so no dialog is shown on a
                // finishing activity.
                if (isFinishing()) {
                    return;
                }
                final EditText input = new EditText(SplashActivity.this);
                input.setSingleLine();
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                input.setHint(R.string.enter_code_optional);
                // The dialog is not cancelable, so only OK or Cancel close it and each one leads
                // on to the controller or to finish().
                mCodeDialog = new AlertDialog.Builder(SplashActivity.this)
                        .setTitle(R.string.enter_code)
                        .setView(input)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The trimmed text is passed on even when it is empty.
                                mCodeRegisterController.saveMCode(input.getText().toString().trim());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onMCodeDialogCancelled();
                            }
                        })
                        .create();
                mCodeDialog.show();
            }
        });
    }

    private void onMCodeDialogCancelled() {
        // Cancelling goes on with an empty code when the flag is set or the app has a non-empty
        // built-in default code; otherwise the app closes. For example, an empty default and a
        // false flag give finish().
        if (skipCustomizationQuestionWhenCancelled || !TextUtils.isEmpty(app.getMCode().getDefaultMCode())) {
            // go on with the code the app was built with
            mCodeRegisterController.saveMCode("");
        } else {
            finish();
        }
    }

    @Override
    public void showMCodeLandingScreen(MCodeRegisterContract.ViewListener.Friend friend) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, LandingActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onMCodeEntered(boolean skipCustomizationQuestionWhenCancelled) {
        this.skipCustomizationQuestionWhenCancelled = skipCustomizationQuestionWhenCancelled;
        setStatus(R.string.splash_connecting);
        // Registration is scheduled with delay 0 on the network timer, off the UI thread. A
        // RuntimeException is turned into the failure dialog, because an uncaught exception would
        // end the Timer's thread.
        Zenveria.getNetworkTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    mCodeRegisterController.registerMCode();
                } catch (RuntimeException e) {
                    L.e("Registering the company code failed", e);
                    onMCodeRegisterFailed();
                }
            }
        }, 0);
    }

    @Override
    public void onMCodeRegistered(final ContentSource source) {
        // The preferences are written on the calling thread, before the switch to the UI thread.
        app.saveDefaultMCodeToPrefs();
        app.saveCustomizationMCodeToPrefs();
        app.saveDefaultContentSourceSlugToPrefs(source.slug);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // Assigned before the permissions workflow starts, because findRoute reads it once
                // that workflow completes.
                registeredSource = source;
                PermissionRequestor.getInstance().initFunctionalityWithCriticalPermissions(SplashActivity.this, source);
            }
        });
    }

    @Override
    public void onMCodeRegisterFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(SplashActivity.this)
                        .setTitle(R.string.error)
                        .setMessage(app.isOffline() ? R.string.initial_load_offline : R.string.splash_register_failed)
                        .setCancelable(false)
                        .setPositiveButton(R.string.splash_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry hands control back to the controller to ask for the code
                                // again.
                                mCodeRegisterController.reEnterMCode();
                            }
                        })
                        .setNegativeButton(R.string.splash_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    // ---------------------------------------------------------------- permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result goes on to PermissionRequestor together with this activity, which is the
        // listener of the workflow.
        PermissionRequestor.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsWorkflowCompleted() {
        // Ignores a repeated completion while a route is in progress, and any completion after
        // finish.
        if (routing || isFinishing()) {
            return;
        }
        routing = true;
        setStatus(R.string.loading);
        new AsyncTask<Void, Void, Route>() {
            @Override
            protected Route doInBackground(Void... voids) {
                // findRoute reads settings and content sources, so it runs off the UI thread.
                return findRoute();
            }

            @Override
            protected void onPostExecute(Route route) {
                // The activity may have finished or been destroyed while findRoute ran, and then
                // the route is dropped.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // A user who still needs SMS verification gets the dialogs, and routing stays
                // true. Everyone else opens the route now.
                if (route.mfaUser != null) {
                    startSmsVerification();
                } else {
                    openRoute(route);
                }
            }
        }.execute();
    }

    // ---------------------------------------------------------------- MFA

    private void startSmsVerification() {
        // The tag check prevents stacking a second setup dialog, for example over one the fragment
        // manager restored.
        if (getSupportFragmentManager().findFragmentByTag(TAG_SETUP_SMS) == null) {
            final DialogFragment dialog = SetupSmsVerificationDialogFragment.newInstance();
            dialog.show(getSupportFragmentManager(), TAG_SETUP_SMS);
        }
    }

    @Override
    public void onSmsVerificationSetUp(String smsId) {
        // commitAllowingStateLoss keeps the commit from throwing if the activity's state was
        // already saved when the callback arrives.
        getSupportFragmentManager().beginTransaction().add(SmsCodeDialogFragment.newInstance(smsId), TAG_SMS_CODE)
                .commitAllowingStateLoss();
    }

    @Override
    public void onSmsCodeVerified() {
        // The route is computed afresh after verification instead of reusing the one that asked
        // for it.
        new AsyncTask<Void, Void, Route>() {
            @Override
            protected Route doInBackground(Void... voids) {
                final Route route = findRoute();
                // The authenticated event is posted from the background thread, and only when the
                // route carries a context.
                if (route.contextId != null) {
                    // the SMS code authenticated the user for this session
                    app.postEvent(com.zenveria.android.event.ContextAuthEvent.authenticated(route.contextId));
                }
                return route;
            }

            @Override
            protected void onPostExecute(Route route) {
                if (!isFinishing() && !isDestroyed()) {
                    openRoute(route);
                }
            }
        }.execute();
    }

    // ---------------------------------------------------------------- routing

    /** Where the app goes from here. */
    private static final class Route {
        /**
         * Stays null when no content source is known; openRoute treats that as a failed
         * registration.
         */
        ContentSource contentSource;
        /**
         * Set together with userName, except that userName stays null whenever the context is not
         * used.
         */
        ContextId contextId;
        /**
         * When null, openRoute shows the sign-in screen; otherwise it opens the channel browser
         * for that account.
         */
        UserName userName;
        /**
         * Non-null only when the SMS code must be verified before routing.
         */
        User mfaUser;
    }

    private Route findRoute() {
        final Route route = new Route();
        ContentSource contentSource = registeredSource;
        if (contentSource == null) {
            contentSource = contentSourceManager.getDefaultContentSource();
        }
        route.contentSource = contentSource;
        if (contentSource == null) {
            return route;
        }

        final ContextId contextId = settingsManager.getLastActiveContextId();
        // The last active context is used only if it belongs to the chosen content source;
        // otherwise the route leads to sign-in.
        if (contextId == null || !contentSource.slug.equals(contextId.getContentSourceSlug())) {
            return route;
        }
        final String accountName = contextId.getUserId();
        // The default user gets a context only when the source does not require binding; otherwise
        // it goes to sign-in.
        if (ContentSource.isDefaultUser(accountName)) {
            if (!contentSource.isRequireBinding()) {
                route.contextId = contextId;
                route.userName = new UserName(accountName, null);
            }
            return route;
        }
        final User user = contentSource.getUserByName(accountName);
        // An account the source no longer knows leads to sign-in.
        if (user == null) {
            return route;
        }
        route.contextId = contextId;
        route.userName = new UserName(accountName, user.getDisplayName());
        // SMS verification is needed only when the user's model is MFA, SMS is among the user's
        // MFA types, and the context is not yet authenticated.
        if (user.getAuthenticationModel() == User.AuthenticationModel.MFA
                && user.getAvailableMFATypes().supportsMfaType(MfaBitFields.MfaType.SMS)
                && !contentSourceManager.isAuthenticated(contextId, contentSource)) {
            route.mfaUser = user;
        }
        return route;
    }

    private void openRoute(Route route) {
        final ContentSource contentSource = route.contentSource;
        // A missing source shows the registration failure dialog. Resetting routing lets a later
        // permissions completion try again.
        if (contentSource == null) {
            onMCodeRegisterFailed();
            routing = false;
            return;
        }
        if (route.userName != null) {
            app.updateChannelsIfWasWiped(route.contextId);
            ZenveriaActivity.startChannelActivity(this, contentSource.slug, route.userName.accountName,
                    route.userName.displayName);
        } else {
            // the sign-in screen routes on: web sign-in, choosing an account, or the channel browser
            startActivity(ContentSourcesBindingsActivity.createIntent(this, contentSource.slug)
                    .putExtra(ContentSourcesBindingsActivity.STARTED_FROM_SPLASH, true));
        }
        // The share link activity is started after the main screen. A RuntimeException while
        // starting it is logged as "not a share link", and start-up goes on.
        if (shareLink != null) {
            try {
                startActivity(ShareLinkActivity.Companion.createIntent(this, shareLink));
            } catch (RuntimeException e) {
                L.w("Not a share link: " + shareLink, e);
            }
        }
        // Reached on every path that has a content source, so the splash never stays in the back
        // stack behind the screens it opened.
        finish();
    }
}
