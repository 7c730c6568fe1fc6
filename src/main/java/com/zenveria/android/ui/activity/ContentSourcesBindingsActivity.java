/*
 * Lets the user bind an account to a content source, either by typing credentials or through an
 * association code that is polled until it is linked elsewhere. onCreate takes the content source
 * slug from the intent, or the default slug, and builds the views that need no content source. A
 * background task then loads the content source: if it supports "Url" binding the screen hands off
 * and finishes, otherwise the credential rows and the association code block are set up. Login,
 * code fetching and polling run as TimerTasks on the shared network timer, and they hand view and
 * dialog work back through the handler or runOnUiThread. associationCode and the two task fields
 * are shared between the timer thread and the UI, and the synchronized start and stop methods keep
 * at most one task of each kind alive.
 */
package com.zenveria.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.database.request.IDatabaseManager;
import com.zenveria.android.enums.DataSource;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.network.parser.UserParser;
import com.zenveria.android.pieces.Channel;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.DeviceSettings;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.pieces.user.UserName;
import com.zenveria.android.ui.DrawableManager;
import com.zenveria.android.utils.AsyncFetcher;
import com.zenveria.android.utils.IntentHelper;
import com.zenveria.android.utils.Result;

import java.io.IOException;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * Binding screen. On success it hands off to a channel or account chooser and finishes, and it
 * reports the outcome through the activity result.
 */
public class ContentSourcesBindingsActivity extends ZenveriaActivity implements View.OnClickListener {

    /**
     * Intent extra key. When true, onResume may redirect straight to an account or channel and
     * finish without showing the form.
     */
    public static final String STARTED_FROM_SPLASH = "startedFromSplash";
    /**
     * Result code set when association polling returns something other than Pending, Linked or
     * Expired.
     */
    public static final int RESULT_ERROR = 1;

    /**
     * Dialog ids used with onCreateDialog, onPrepareDialog and dismissDialogs; they are kept apart
     * from the handler message codes below.
     */
    private static final int DIALOG_VERIFYINGCREDENTIALS = 17;
    private static final int DIALOG_SUCCESSFULLYLINKED = 18;
    private static final int DIALOG_COULDNOTLINK = 19;
    private static final int DIALOG_ALREADYLINKED = 20;
    /**
     * Message codes for the handler. MSG_SCROLLTOTOP (6) is also reused as the menu item id in
     * onPrepareOptionsMenu.
     */
    private static final int MSG_UPDATEASSOCCODE = 1;
    private static final int MSG_SHOW_DIALOG_VERIFYINGCREDENTIALS = 2;
    private static final int MSG_SHOW_DIALOG_SUCCESSFULLYLINKED = 3;
    private static final int MSG_SHOW_DIALOG_COULDNOTBIND = 4;
    private static final int MSG_SCROLLTOTOP = 6;
    /**
     * Shown in place of a code when fetching fails, and also used as a marker: onStart fetches
     * again when the code equals it, and startPollingAssociationCode will not poll it.
     */
    private static final String ASSOCIATION_CODE_ERROR = "Could not get code. Please verify your connection and try again.";

    /**
     * Timer tasks run off the main thread, so they send messages here to touch views and dialogs
     * on the thread the handler belongs to.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case MSG_UPDATEASSOCCODE:
                    // The association views exist only after initCsDependentUi has run for a
                    // source that supports "AssociationCode", so an early message does nothing.
                    if (associationCode != null && associationCodeView != null) {
                        associationCodeView.setText(associationCode);
                    }
                    break;

                case MSG_SHOW_DIALOG_VERIFYINGCREDENTIALS:
                    showDialogSafe(DIALOG_VERIFYINGCREDENTIALS);
                    break;

                case MSG_SHOW_DIALOG_SUCCESSFULLYLINKED:
                    // The verifying dialog is closed before the result dialog opens, so the two
                    // never stack.
                    _dismissDialog(DIALOG_VERIFYINGCREDENTIALS);
                    showDialogSafe(DIALOG_SUCCESSFULLYLINKED);
                    break;

                case MSG_SHOW_DIALOG_COULDNOTBIND:
                    _dismissDialog(DIALOG_VERIFYINGCREDENTIALS);
                    showDialogSafe(DIALOG_COULDNOTLINK);
                    break;

                case MSG_SCROLLTOTOP:
                    // Posting to the view runs the scroll after the view's queued work, such as a
                    // pending layout pass, so the offset is not reset afterwards.
                    mainView.post(new Runnable() {
                        @Override
                        public void run() {
                            mainView.scrollTo(0, 0);
                        }
                    });
                    break;
            }
        }
    };
    /**
     * All injected fields are filled in the constructor through Zenveria.getComponent().
     */
    @Inject
    transient DrawableManager drawableManager;

    @Inject
    transient SecretManager secretManager;

    @Inject
    transient IZenveria app;

    @Inject
    transient ISettingsManager settingsManager;

    @Inject
    transient IDatabaseManager databaseManager;

    /**
     * Set in initCsDependentUi to "UsernamePassword" or "UsernamePasswordPin". It stays null when
     * the source supports neither, and login then does nothing.
     */
    private String bindingMethod;
    /**
     * Channel opened after a successful login. It comes from the "slug" extra, and null means
     * "__root__".
     */
    private String channelSlugToRunOnSuccess;
    private EditText usernameView;
    /**
     * Written by the fetch task and read by the UI and the polling task. It holds null before a
     * fetch, a real code, or ASSOCIATION_CODE_ERROR.
     */
    private String associationCode;
    private TextView associationCodeView;
    /**
     * Non-null only while a code fetch is scheduled or running. The task clears it itself at the
     * end, and cancelAssociationCodeThread clears it on stop.
     */
    private TimerTask associationCodeRequestTask;
    private TimerTask pollingTask;
    private ScrollView mainView;
    private ContentSource contentSource;
    /**
     * Stays false until initCsDependentUi has run, so onStart and onStop skip all association work
     * while the content source is still loading.
     */
    private boolean isAssociationCodeSupported;

    public ContentSourcesBindingsActivity() {
        Zenveria.getComponent().inject(this);
    }

    public static Intent createIntent(Context c) {
        return createIntent(c, null, null);
    }

    public static Intent createIntent(Context c, String contentSourceSlug) {
        return createIntent(c, contentSourceSlug, null);
    }

    /**
     * Both extras may be null. onCreate then falls back to the default content source slug, and
     * login falls back to the root channel.
     */
    public static Intent createIntent(Context c, String contentSourceSlug, String channelSlug) {
        return new Intent(c, ContentSourcesBindingsActivity.class)
                .putExtra("contentsource", contentSourceSlug)
                .putExtra("slug", channelSlug);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The slug is taken from the extras, and null or empty falls back to the manager's default
        // slug. csSlug can still be null if there is no default.
        String slug;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            slug = extras.getString("contentsource");
            channelSlugToRunOnSuccess = extras.getString("slug");
        } else {
            slug = null;
        }
        if (TextUtils.isEmpty(slug)) {
            slug = contentSourceManager.getDefaultContentSourceSlug();
        }
        final String csSlug = slug;

        // The layout is set at once, before the background load, so every findViewById call that
        // follows has views to find.
        initCsIndependentUi(csSlug);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                // If the slug is null or unknown, the default content source is used instead. In
                // that case the banner is never loaded.
                if (csSlug != null) {
                    contentSource = contentSourceManager.getContentSource(csSlug);
                }
                if (contentSource == null) {
                    // fires when opened first time
                    contentSource = contentSourceManager.getDefaultContentSource();
                } else {
                    // initBanner changes views, so it is posted to the UI thread from this
                    // background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initBanner(csSlug);
                        }
                    });
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // This runs on the UI thread. A source with "Url" binding is replaced by its own
                // binding activity, and none of the form below is built.
                if (contentSource.supportBindingMethod("Url")) {
                    startActivity(BaseInteractiveViewerActivity.getUrlBindingActivity(ContentSourcesBindingsActivity.this, contentSource));
                    finish();
                } else {
                    // init ui
                    initCsDependentUi(savedInstanceState);
                }
            }

        }.execute();
    }

    private void initCsIndependentUi(String csSlug) {
        // Set the content view
        setContentView(R.layout.contentsources_bindings);

        setSupportActionBar((Toolbar) findViewById(R.id.content_toolbar));

        // Find our views
        mainView = findViewById(R.id.main);
        usernameView = findViewById(R.id.username);


        // Bind to the View OnClick event
        findViewById(R.id.btn_login).setOnClickListener(this);

        final TextView loginTextView = findViewById(R.id.login_text);
        if (loginTextView != null) {
            // Only onDone acts on the device settings. The login text is hidden when there is no
            // result, no value, or empty text. The callback may arrive off the UI thread, so the
            // view change is posted.
            contentSourceManager.getDeviceSettings(csSlug).setResultListener(new AsyncFetcher.ResultListener<DeviceSettings, DataSource>() {
                @Override
                public void onDone(final Result<DeviceSettings, DataSource> bestResult) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bestResult == null || bestResult.getValue() == null) {
                                loginTextView.setVisibility(View.GONE);
                            } else {
                                final String text = bestResult.getValue().getLoginText();
                                if (!TextUtils.isEmpty(text)) {
                                    loginTextView.setText(text);
                                } else {
                                    loginTextView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onResult(Result<DeviceSettings, DataSource> result) {
                }

            });
        }
    }

    /**
     * Everything here needs contentSource and is called only after the background load has set it.
     */
    private void initCsDependentUi(Bundle savedInstanceState) {
        final TextView welcomeText = findViewById(R.id.welcomeText);
        if (welcomeText != null) {
            welcomeText.setText(getString(R.string.welcome_to_content, contentSource.getTitle()));
        }


        final Button needHelpButton = findViewById(R.id.login_need_help_button);
        if (needHelpButton != null) {
            needHelpButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(generateHelpIntent());
                }
            });
            needHelpButton.setVisibility(View.VISIBLE);
        }

        final View usernameRow = findViewById(R.id.row_username);
        final View passwordRow = findViewById(R.id.row_password);
        final View pinRow = findViewById(R.id.row_pin);

        // "UsernamePassword" is checked first, so a source that supports both methods gets the
        // form without a pin.
        if (contentSource.supportBindingMethod("UsernamePassword")) {
            // Get the display items and hook up the login as they press "Enter"
            bindingMethod = "UsernamePassword";
            usernameRow.setVisibility(View.VISIBLE);
            passwordRow.setVisibility(View.VISIBLE);
            pinRow.setVisibility(View.GONE);

            ((TextView) findViewById(R.id.password)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The last field in the form starts login on the Enter key or the IME Done
                    // action. Returning false leaves the default editor handling in place.
                    if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                        login();
                    }
                    return false;
                }
            });
        } else if (contentSource.supportBindingMethod("UsernamePasswordPin")) {
            bindingMethod = "UsernamePasswordPin";
            usernameRow.setVisibility(View.VISIBLE);
            passwordRow.setVisibility(View.VISIBLE);
            pinRow.setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.pin)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                        login();
                    }
                    return false;
                }
            });
        }

        // The assignment inside the condition both records the flag for onStart and onStop and
        // picks this branch.
        if (isAssociationCodeSupported = contentSource.supportBindingMethod("AssociationCode")) {
            findViewById(R.id.link_block).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.link_msg)).setText(getString(R.string.link_msg1, contentSource.getBindingMethod("AssociationCode").data));
            associationCodeView = findViewById(R.id.tv_associationcode);
            associationCodeView.setText("(" + getString(R.string.loading_prefix) + ")");
            // A code saved in onSaveInstanceState is restored, so the same code is polled and no
            // new one is fetched.
            if (savedInstanceState != null) {
                associationCode = savedInstanceState.getString("associate_code");
                if (associationCode != null) {
                    associationCodeView.setText(associationCode);
                }
            }
            // the content source is known only now, after onStart
            if (associationCode == null) {
                // Both start methods are guarded, so a later call from onStart does not schedule a
                // second task.
                startAssociationCodeThread(contentSource.slug);
            } else {
                startPollingAssociationCode();
            }
        }
    }

    /**
     * After a restart this resumes the association flow: it fetches again when there is no code or
     * only the error text, and otherwise resumes polling the existing code.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isAssociationCodeSupported) {
            if (associationCode == null || associationCode.equals(ASSOCIATION_CODE_ERROR)) {
                startAssociationCodeThread(contentSource.slug);
            } else {
                startPollingAssociationCode();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both timers are cancelled while the screen is not visible, so no fetch or poll keeps
        // running in the background.
        if (isAssociationCodeSupported) {
            if (associationCodeRequestTask != null) {
                cancelAssociationCodeThread();
            }
            if (pollingTask != null) {
                stopPollingAssociationCode();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The splash redirect check runs first. If it redirected, the activity is already
        // finishing and is not scrolled.
        if (finishIfAlreadyRegistredOnSplash()) {
            return;
        }
        handler.sendEmptyMessage(MSG_SCROLLTOTOP);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Adds a never-shown-as-action settings item with id 6 and order 145.
        menu.add(0, MSG_SCROLLTOTOP, 145, getString(R.string.settings))
                .setIcon(android.R.drawable.ic_menu_preferences)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    /**
     * Acts only when started from the splash screen. A source that requires binding keeps this
     * screen. One that supports user bindings and either forbids unbound users or already has
     * users goes to the account chooser. Otherwise the suggested user name is used: with no
     * account name it goes to the chooser, and otherwise that context becomes active and its
     * channel opens. For example, a source that supports bindings, allows unbound users and has 0
     * users falls through to the suggestion branch.
     */
    private boolean finishIfAlreadyRegistredOnSplash() {
        if (getIntent().getBooleanExtra(STARTED_FROM_SPLASH, false)) {
            final ContentSource contentSource = contentSourceManager.getDefaultContentSource();
            if (contentSource.isRequireBinding()) {
                return false;
            } else if (contentSource.isSupportsUserBindings() && (!contentSource.isAllowsUnboundUsers() || contentSource.getUserCount() > 0)) {
                startActivity(ChooseAccountActivity.createIntent(this, contentSource.slug));
            } else {
                final UserName userName = contentSource.suggestActiveUserName();
                if (userName.accountName == null) {
                    startActivity(ChooseAccountActivity.createIntent(this, contentSource.slug));
                } else {
                    settingsManager.setActiveContextId(ContextId.make(contentSource.slug, userName.accountName));
                    ZenveriaActivity.startChannelActivity(this, contentSource.slug, userName.accountName, userName.displayName);
                }
            }

            // Every redirect path finishes and returns true, so onResume stops there.
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are closed here and on save so that no open managed dialog is carried into a
        // restored activity.
        dismissDialogs();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty code is saved. The error text is non-empty, so it is saved too;
        // startPollingAssociationCode then refuses it and onStart fetches a fresh code.
        if (associationCode != null && associationCode.length() > 0) {
            outState.putString("associate_code", associationCode);
        }
        dismissDialogs();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_VERIFYINGCREDENTIALS: {
                Dialog dialog = new Dialog(ContentSourcesBindingsActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.loading);
                ((TextView) dialog.findViewById(R.id.loadingtext)).setText(getString(R.string.verifying_credentials));
                return dialog;
            }

            case DIALOG_SUCCESSFULLYLINKED: {
                // The success message uses the trimmed username as typed when the dialog is first
                // built.
                String username = usernameView.getText().toString().trim();
                return new AlertDialog.Builder(ContentSourcesBindingsActivity.this)
                        .setMessage(getString(R.string.link_success, username))
                        .setIcon(R.drawable.icon)
                        .setPositiveButton(getString(R.string.ok), null).create();
            }
            case DIALOG_COULDNOTLINK: {
                return new AlertDialog.Builder(ContentSourcesBindingsActivity.this)
                        .setTitle(R.string.login_failed)
                        .setMessage("")
                        .setPositiveButton(getString(R.string.ok), null).create();
            }

            case DIALOG_ALREADYLINKED: {
                return new AlertDialog.Builder(ContentSourcesBindingsActivity.this)
                        .setMessage(getString(R.string.already_linked))
                        .setIcon(R.drawable.icon)
                        .setPositiveButton(getString(R.string.ok), null)
                        .create();
            }
        }
        return super.onCreateDialog(id);

    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Runs before each display, so the "could not link" dialog always shows the
        // verify-credentials text.
        switch (id) {
            case DIALOG_COULDNOTLINK:
                ((AlertDialog) dialog).setMessage(getString(R.string.verify_credentials));
                break;
        }
    }


    /**
     * Click Listener
     */
    @Override
    public void onClick(View v) {
        // Only the login button is handled; other views use their own listeners.
        if (R.id.btn_login == v.getId()) {
            login();
        }
    }

    /**
     * Login with UI bits
     */
    private void login() {
        // Nothing happens unless bindingMethod is one of the two credential methods. The pin is
        // read whenever the pin view exists and is sent even for "UsernamePassword".
        final boolean requirePin = "UsernamePasswordPin".equals(bindingMethod);
        if (requirePin || "UsernamePassword".equals(bindingMethod)) {
            EditText pinView = findViewById(R.id.pin);
            final String pin = pinView != null ? pinView.getText().toString().trim() : null;
            // When a pin is required and it is blank after trimming, only a toast is shown and no
            // request is made.
            if (requirePin && pin.length() == 0) {
                Toast.makeText(this, getString(R.string.pin_empty), Toast.LENGTH_SHORT).show();
            } else {
                EditText passwordView = findViewById(R.id.password);
                final String username = usernameView.getText().toString().trim();
                final String password = passwordView.getText().toString().trim();

                // The verifying dialog is requested before the request is scheduled with delay 0
                // on the network timer, so it is showing while the call runs.
                handler.sendEmptyMessage(MSG_SHOW_DIALOG_VERIFYINGCREDENTIALS);
                Zenveria.getNetworkTimer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            final String csSlug = contentSource.slug;
                            final UserParser.UserResponse response = networkManager.bindContentSourceUser(csSlug, username, password, pin);
                            final User user = response.getUser();
                            // Both a failed response and a successful one with no user lead to the
                            // "could not link" dialog.
                            if (response.isSuccess() && user != null) {
                                final String accountName = user.getAccountName();
                                // The server's account name is preferred, and the typed username
                                // is the fallback. For example, typing "me" when the server
                                // returns "acct1" gives ContextId.make(csSlug, "acct1").
                                final ContextId contextId = ContextId.make(csSlug, accountName == null ? username : accountName);
                                if (requirePin) {
                                    // The pin is stored as the salt for this context only for the
                                    // pin binding method.
                                    secretManager.setPinSalt(contextId, pin);
                                }

                                settingsManager.setActiveContextId(contextId);
                                // The bound user list is refreshed before the active user name is
                                // set on the content source.
                                contentSource.fillBoundUsers();

                                // Without an account name there is no user to open a channel for,
                                // so the user is sent to the account chooser instead.
                                final UserName userName = accountName == null ? null : new UserName(accountName, user.getDisplayName());
                                contentSource.setActiveUserName(userName);
                                final Intent intent;
                                if (userName != null) {
                                    final String channelSlug = channelSlugToRunOnSuccess == null ? "__root__" : channelSlugToRunOnSuccess;
                                    intent = IntentHelper.createRunChannelActivityIntent(ContentSourcesBindingsActivity.this, csSlug, channelSlug, userName, true);
                                    final Channel root = databaseManager.getRootChannel();
                                    if (root != null) {
                                        // The root channel's list view hint is passed along when
                                        // the database has one.
                                        intent.putExtra("CHANNEL_VIEW_HINT", root.getListViewHint());
                                    }
                                    startActivity(intent);
                                } else {
                                    intent = ChooseAccountActivity.createIntent(ContentSourcesBindingsActivity.this, csSlug);
                                    startActivity(intent);
                                }
                                // The activity result carries the server's account and display
                                // names (either may be null) plus the original extras, before the
                                // activity finishes.
                                setUserChangedResult(user.getAccountName(), user.getDisplayName(), getIntent().getExtras());
                                finish();
                            } else {
                                Message m = new Message();
                                m.what = MSG_SHOW_DIALOG_COULDNOTBIND;
                                handler.sendMessage(m);
                            }
                        } catch (IOException e) {
                            // An IOException ends the same way as a rejected login: the verifying
                            // dialog closes and the failure dialog opens.
                            handler.sendMessage(Message.obtain(handler, MSG_SHOW_DIALOG_COULDNOTBIND, e.getMessage()));
                        }
                    }
                }, 0);
            }
        }

    }

    @Override
    @Nullable
    protected User getActiveUser() {
        // No user is active yet on the binding screen, so none is reported.
        return null;
    }

    @Override
    protected void dismissDialogs() {
        // Adds the four dialogs owned by this screen to whatever the base class closes.
        super.dismissDialogs();
        _dismissDialog(DIALOG_ALREADYLINKED);
        _dismissDialog(DIALOG_COULDNOTLINK);
        _dismissDialog(DIALOG_VERIFYINGCREDENTIALS);
        _dismissDialog(DIALOG_SUCCESSFULLYLINKED);
    }

    @Override
    protected boolean forceRestrictedSettingsMode() {
        return true;
    }

    /**
     * Width and orientation come from the default display; portrait means width is less than
     * height, so 1080×1920 is portrait. Any failure is logged, so a missing banner does not break
     * the screen.
     */
    public void initBanner(final String csSlug) {
        try {
            final DisplayMetrics status = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(status);
            final int width = status.widthPixels;
            final boolean isPortrait = status.widthPixels < status.heightPixels;
            final View bannerLayout = findViewById(R.id.banner);
            bannerLayout.setPadding(0, 0, 0, 0);
            final ImageView bannerView = bannerLayout.findViewById(R.id.banner_image);

            // callObject is a field this method sets but does not declare; it is passed straight
            // on to drawableManager.setBanner.
            callObject = createBannerCallObject(csSlug, width, isPortrait, "app_context_system");
            drawableManager.setBanner(bannerLayout, bannerView, callObject);
        } catch (Exception e) {
            Logger.getLogger().e(e);
        }
    }

    /**
     * At most one fetch is scheduled at a time, checked under the activity lock, and it runs on
     * the network timer after 1 ms. A null or empty reply becomes ASSOCIATION_CODE_ERROR. Either
     * way the code view is refreshed and the task field is cleared, so that a later call can fetch
     * again.
     */
    protected synchronized void startAssociationCodeThread(final String csSlug) {
        if (associationCodeRequestTask == null) {
            associationCodeRequestTask = new TimerTask() {
                public void run() {
                    associationCode = networkManager.getUserAssociationCode(csSlug);
                    if (associationCode == null || associationCode.length() == 0) {
                        associationCode = ASSOCIATION_CODE_ERROR;
                    } else {
                        // A null field means cancelAssociationCodeThread ran, for example from
                        // onStop, so a fetch that finishes after the stop does not start polling.
                        if (associationCodeRequestTask != null) {
                            startPollingAssociationCode();
                        }
                    }
                    handler.sendEmptyMessage(MSG_UPDATEASSOCCODE);
                    associationCodeRequestTask = null;
                }
            };
            Zenveria.getNetworkTimer().schedule(associationCodeRequestTask, 1);
        }
    }

    /**
     * Cancelling stops a fetch that has not started yet. Clearing the field also tells a fetch
     * already running not to start polling.
     */
    protected synchronized void cancelAssociationCodeThread() {
        if (associationCodeRequestTask != null) {
            associationCodeRequestTask.cancel();
            associationCodeRequestTask = null;
        }
    }

    protected synchronized void startPollingAssociationCode() {
        // At most one poller runs at a time, and only for a real code, never for null or the error
        // text.
        if (pollingTask == null && associationCode != null && !associationCode.equals(ASSOCIATION_CODE_ERROR)) {
            pollingTask = new TimerTask() {
                public void run() {
                    // Each tick asks the server about the current code. "Pending" in any letter
                    // case just waits for the next tick.
                    String result = networkManager.pollAssociationCode(associationCode);
                    if ("Pending".equalsIgnoreCase(result))// keep on polling
                    {
                        return;
                    }
                    // Any answer other than Pending ends polling first. Clearing the field lets
                    // the Expired branch start polling again after the new fetch.
                    stopPollingAssociationCode();
                    if ("Linked".equalsIgnoreCase(result)) {
                        // The content source is reloaded and its bound users refreshed, so the
                        // account chooser sees the newly linked user.
                        contentSource = contentSourceManager.getContentSource(contentSource.slug); // the one ChooseAccountActivity is given
                        contentSource.fillBoundUsers();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // as after a login that names no user: the linked user is chosen among the bound ones
                                startActivity(ChooseAccountActivity.createIntent(ContentSourcesBindingsActivity.this, contentSource.slug));
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });
                    } else if ("Expired".equalsIgnoreCase(result)) {
                        // An expired code is replaced by fetching a new one. When that fetch
                        // succeeds it starts polling again by itself.
                        startAssociationCodeThread(contentSource.slug);
                    } else {
                        // Any other answer, including null, ends the screen with RESULT_ERROR.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_ERROR);
                                finish();
                            }
                        });
                    }
                }
            };
            // The first poll runs after 1000 ms, and then one runs every 1000 ms until
            // stopPollingAssociationCode cancels the task.
            Zenveria.getNetworkTimer().schedule(pollingTask, 1000, 1000);
        }
    }

    protected synchronized void stopPollingAssociationCode() {
        // Cancelling does not interrupt a poll that is already running. The null field lets
        // startPollingAssociationCode create a new poller later.
        if (pollingTask != null) {
            pollingTask.cancel();
            pollingTask = null;
        }
    }

    private Intent generateHelpIntent() {
        // The help screen gets the source title and its account, registration and support details
        // as extras.
        Intent i = new Intent(this, NeedHelpActivity.class);
        i.putExtra("title", contentSource.getTitle());
        i.putExtra("manageAccountUrl", contentSource.getManageAccountUrl());
        i.putExtra("registerAccountUrl", contentSource.getRegisterAccountUrl());
        i.putExtra("contactSupport", contentSource.getContactSupport());
        return i;
    }
}
