/*
 * Prompts for a PIN to authenticate the user of one ContextId and reports the outcome to the
 * hosting activity and as an app event. The static show() is the only way in: it reuses a fragment
 * already registered under FRAGMENT_TAG, or else builds one whose arguments carry the context id
 * and briefly lifts the guard that makes both show overrides throw. onCreate reads that id back
 * and resolves the ContentSource. GetPinDialog then checks the PIN against the network when
 * online, or against a stored PIN hash when offline. Every check ends in onAuthResult, which posts
 * to a shared handler that either dismisses the dialog and notifies the Listener, or shows an
 * error and unlocks the form.
 */
package com.zenveria.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.event.ContextAuthEvent;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.manager.SecretManager;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.network.parser.UserParser;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.ui.fragment.ZenveriaDialogFragment;

import java.io.IOException;
import java.util.TimerTask;

import javax.inject.Inject;

/**
 * Lifecycle order matters here: onAttach captures the listener, onCreate needs the context-id
 * argument set by newInstance, and onCreateDialog builds GetPinDialog, which reads contextId and
 * contentSource.
 */
public class ContextAuthDialog extends ZenveriaDialogFragment {

	private static final Logger L = Logger.getLogger(ContextAuthDialog.class);

    public final static String FRAGMENT_TAG = "contextAuthDialog";

    protected final static String ARG_CONTEXT_ID = "contextId";

    @Inject
    SecretManager secretManager;

    @Inject transient BaseContentSourceManager contentSourceManager;
    @Inject transient IZenveria app;
    @Inject transient INetworkManager networkManager;

    /**
     * Guard checked by both show overrides. It is true by default, so only the static show(),
     * which clears it around its own call, can display the fragment; any other caller gets a
     * RuntimeException.
     */
    protected boolean forbidShowMethod = true;


	/**
	 * Resolved in onCreate from the context id's content-source slug; used for user lookup, the
	 * network PIN check and refreshing bound users.
	 */
	protected ContentSource contentSource;

    private ContextId contextId;

    /**
     * Set only when the attached activity implements Listener; otherwise cancel goes unreported
     * and success is reported only through the posted app event.
     */
    private Listener listener;

	/**
	 * Static and shared by every instance; bound to the looper of the thread that first
	 * initialises this class, and used to move result handling off the network timer thread.
	 */
	private static final Handler handler = new Handler();

    /**
     * Implemented by the host activity to learn the outcome: success arrives after the dialog is
     * dismissed, cancel arrives from onCancel.
     */
    public interface Listener {

        void onContextAuthCancel(ContextAuthDialog dialog);

        void onContextAuthSuccess(ContextAuthDialog dialog);
    }

    public ContextAuthDialog() {
        super(false);
        // Injecting in the constructor means the fields are also set for instances the
        // FragmentManager recreates through this no-arg constructor.
        Zenveria.getComponent().inject(this);
    }

    /**
     * Shows the PIN dialog for the given context, or returns the one already shown.
     */
    public static ContextAuthDialog show(ContextId contextId, FragmentManager fm) {
        // An existing dialog with this tag is returned unchanged, even when it was shown for a
        // different context id.
        ContextAuthDialog f = (ContextAuthDialog)fm.findFragmentByTag(FRAGMENT_TAG);
        if (f != null) {
            return f;
        }
        f = newInstance(contextId);
        // Lift the guard only for this call and restore it immediately, so later direct show calls
        // still throw.
        f.forbidShowMethod = false;
        f.show(fm, FRAGMENT_TAG);
        f.forbidShowMethod = true;
        return f;
    }

    private static ContextAuthDialog newInstance(ContextId contextId) {
        ContextAuthDialog f = new ContextAuthDialog();
        // Supply the context id as an argument.
        Bundle args = new Bundle();
        // Stored as an argument so the id survives fragment recreation; onCreate reads it back
        // under the same key.
        args.putParcelable(ARG_CONTEXT_ID, contextId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (forbidShowMethod) {
            throw new RuntimeException("Don't call show method directly");
        }
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        if (forbidShowMethod) {
            throw new RuntimeException("Don't call show method directly");
        }
        return super.show(transaction, tag);
    }

    @Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities that do not implement Listener are accepted; the listener then stays null and
        // callbacks are skipped.
        if(activity instanceof Listener) {
            listener = (Listener) activity;
        }
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments bundle set by newInstance.
        contextId = getArguments().getParcelable(ARG_CONTEXT_ID);
        this.contentSource = contentSourceManager.getContentSource(contextId.getContentSourceSlug());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The inner dialog reads contextId and contentSource, which onCreate has already set by
        // the time this runs.
        return new GetPinDialog(getActivity());
    }

    public ContextId getContextId() {
        return contextId;
    }

    /**
     * Protected so subclasses can change how the PIN is checked. It is called on the network timer
     * thread, and an IOException there is reported as a failed login.
     */
    protected UserParser.UserResponse getUserResponse(User u, String pin) throws IOException {
        return networkManager.authenticateUserForSourceWithPin(contentSource, u.getAccountName(), pin);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener != null) {
            listener.onContextAuthCancel(this);
        }
    }

    /**
     * Owns the PIN form. Login runs on the network timer when online, or directly on the clicking
     * thread when offline; both paths end in onAuthResult.
     */
    private class GetPinDialog extends Dialog implements android.view.View.OnClickListener {

        private final TextView errorMessageView;
        private final EditText pinEdit;
        private final Button loginButton;

        public GetPinDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.context_auth_dialog);
            TextView tv = (TextView) findViewById(R.id.pin_text);
            // The prompt text is formatted with the context's user id.
            tv.setText(getString(R.string.enter_pin, contextId.getUserId()));

            pinEdit = (EditText)findViewById(R.id.pin);
            loginButton = (Button)findViewById(R.id.btn_login);

            pinEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The button is enabled only while the field holds at least one character;
                    // whitespace counts here even though onLogin trims it.
                    loginButton.setEnabled(s.length() > 0);
                }
            });

            errorMessageView = (TextView)findViewById(R.id.error);

            loginButton.setOnClickListener(this);

            // Touching outside does not cancel, so onCancel and the listener's cancel callback
            // come only from a back press or an explicit cancel.
            this.setCanceledOnTouchOutside(false);

        }

        /**
         * Locks the form during a check. Re-enabling still keeps the button off while the field is
         * empty.
         */
        private void setContolsEnabled(boolean enabled) {
            pinEdit.setEnabled(enabled);
            loginButton.setEnabled(enabled && pinEdit.getText().length() > 0);
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btn_login:
                    onLogin();
                    break;

            }
        }

        protected void onLogin() {
            // Clear the previous error and lock the form before starting, so a second tap cannot
            // start another check; onAuthResult unlocks the form on failure.
            errorMessageView.setVisibility(View.GONE);
            setContolsEnabled(false);

            final String pin = pinEdit.getText().toString().trim();

            // Looked up before branching because both branches use this user.
            final User u = contentSource.getUserByName(contextId.getUserId());
            if (!app.isOffline()) {

                // Scheduled with zero delay on the shared network timer, so the blocking request
                // stays off the UI thread.
                Zenveria.getNetworkTimer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        boolean success = false;
                        UserParser.UserResponse response = null;
                        try {
                            response = getUserResponse(u, pin);
                        } catch (IOException e) {
                            L.e(e);
                            secretManager.clearPinSalt(contextId);
                            onAuthResult(false);
                            return;
                        }

                        String userId = contextId.getUserId();
                        // On a server success the bound users and content sources are refreshed.
                        // The login counts only if the user no longer needs bound-user
                        // authentication; otherwise it is reported as a failure with the server's
                        // status code.
                        if (response.isSuccess()) {
                            contentSource.fillBoundUsers();
                            contentSourceManager.fillContentSource(app.getMCode().getEffectiveMCode(), true);
                            if (!contentSource.needsToAuthBoundUser(userId)) {

                                try {
                                    // The pin is saved on a freshly looked-up user object. A
                                    // failure to save the hash is only logged and does not turn
                                    // the login into a failure.
                                    contentSource.getUserByName(userId).savePin(pin);
                                } catch (SecretManager.SecretManagerException e) {
                                    L.e("Can't save user pin hash", e);
                                }
                                success = true;
                                secretManager.setPinSalt(contextId, pin);
                            }
                        }
                        if(success) {
                            onAuthResult(true, response.getStatusCode());
                        } else {
                            onAuthResult(false, response.getStatusCode());
                            secretManager.clearPinSalt(contextId);
                        }

                    }
                }, 0);

            } else {
                // get it from local DB
                if (u.hasPinHash()) {
                    // Offline, the PIN is checked only against the locally stored hash, and this
                    // runs on the thread that handled the click.
                    if (u.authWithPin(pin)) {
                        secretManager.setPinSalt(contextId, pin);
                        onAuthResult(true);
                    } else {
                        onAuthResult(false);
                        secretManager.clearPinSalt(contextId);
                    }
                } else {
                    // Without a stored hash, an offline login always fails and is reported with
                    // code 0.
                    L.w("Can't authenticate. Unfortunately, there are no data in database");
                    onAuthResult(false);
                }
            }
        }

        /**
         * Posts the event at once on the calling thread, then hands the UI work to the static
         * handler. Example: a failed online check with status 306 shows the binding-expired text,
         * while any other code, including 0 from network or offline failures, shows the
         * invalid-auth text.
         */
        protected void onAuthResult(final boolean success, final int code) {
            if (success) {
                // The authenticated event goes out before the dialog is dismissed and before the
                // listener is called.
                app.postEvent(ContextAuthEvent.authenticated(getContextId()));
            }
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (success) {
                        dismiss();

                        if(listener != null) {
                            listener.onContextAuthSuccess(ContextAuthDialog.this);
                        }

                    } else {

                        if (code == 306) {
                            errorMessageView.setText(R.string.err_binding_expired);
                        } else {
                            errorMessageView.setText(R.string.err_invalid_auth);
                        }
                        errorMessageView.setVisibility(View.VISIBLE);
                        setContolsEnabled(true);
                    }

                }
            });
        }

        /**
         * Used for results with no server status; code 0 never matches 306, so these failures show
         * the invalid-auth message.
         */
        protected void onAuthResult(boolean success) {
            onAuthResult(success, 0);
        }
    }

}
