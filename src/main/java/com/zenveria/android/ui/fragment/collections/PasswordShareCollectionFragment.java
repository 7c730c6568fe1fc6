/*
 * Keeps a password field for a collection share and answers the share dialog through canSave and
 * getPassword. A passwordChanged flag decides whether the field's text counts as a new password.
 * The text watcher sets it, and onSaveInstanceState and onCreate carry it across recreation. While
 * the flag is false in stub mode, the share can always be saved and getPassword returns null, so
 * the existing password is kept.
 */
package com.zenveria.android.ui.fragment.collections;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.zenveria.android.R;

/**
 * Password of a password-protected collection share. When an existing password share is edited
 * its password is not known: a stub stands in the field, and the password stays as it is unless
 * the user types a new one.
 */
public class PasswordShareCollectionFragment extends Fragment implements CollectionShareSavable {

    private static final String ARG_USE_STUB_PASSWORD = "arg_use_stub_password";
    private static final String STATE_PASSWORD_CHANGED = "state_password_changed";
    /**
     * The watcher compares field text against this exact string to tell the stub's own arrival
     * from a user edit.
     */
    private static final String STUB_PASSWORD = "********";

    private TextInputLayout passwordInputLayout;
    private EditText passwordEditText;
    private boolean useStubPassword;
    private boolean passwordChanged;

    public static PasswordShareCollectionFragment newInstance(final boolean useStubPassword) {
        final PasswordShareCollectionFragment fragment = new PasswordShareCollectionFragment();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_USE_STUB_PASSWORD, useStubPassword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useStubPassword = getArguments() != null && getArguments().getBoolean(ARG_USE_STUB_PASSWORD);
        if (savedInstanceState != null) {
            passwordChanged = savedInstanceState.getBoolean(STATE_PASSWORD_CHANGED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.password_share_fragment, container, false);
        passwordInputLayout = rootView.findViewById(R.id.password_share_input_layout);
        passwordEditText = rootView.findViewById(R.id.password_share_edittext);
        // The stub is filled in only on first creation. After recreation the field's text comes
        // back from its saved view state, and once passwordChanged is true the user's text must
        // not be overwritten.
        if (useStubPassword && !passwordChanged && savedInstanceState == null) {
            passwordEditText.setText(STUB_PASSWORD);
        }
        // The listener is added after the stub is set, so filling in the stub here never reaches
        // the watcher.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text equal to the stub, such as restored view state writing it back, does not
                // count as a change. Once passwordChanged is true it stays true, even if the user
                // types the stub again.
                if (useStubPassword && !passwordChanged && STUB_PASSWORD.contentEquals(s)) {
                    return;
                }
                passwordChanged = true;
                // Clears the required-password error that canSave may have shown, as soon as the
                // user edits.
                passwordInputLayout.setErrorEnabled(false);
            }
        });
        return rootView;
    }

    /**
     * @return the password typed, or null if the password of an edited share is left as it was
     */
    public String getPassword() {
        // Before onCreateView, or while the stub is untouched, this returns null. For example,
        // editing a share without touching the field yields null, and a cleared field yields an
        // empty string.
        if (passwordEditText == null || (useStubPassword && !passwordChanged)) {
            return null;
        }
        return passwordEditText.getText().toString();
    }

    @Override
    public boolean canSave() {
        // Without a view, or with the stub untouched, nothing is checked. A field the user emptied
        // shows the error, takes focus and blocks saving.
        if (passwordEditText == null || (useStubPassword && !passwordChanged)) {
            return true;
        }
        if (TextUtils.isEmpty(passwordEditText.getText())) {
            passwordInputLayout.setErrorEnabled(true);
            passwordInputLayout.setError(getString(R.string.password_required));
            passwordEditText.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the flag is stored here; the password text is not put in the bundle.
        outState.putBoolean(STATE_PASSWORD_CHANGED, passwordChanged);
    }
}
