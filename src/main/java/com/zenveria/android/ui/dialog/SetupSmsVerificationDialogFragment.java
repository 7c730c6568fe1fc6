/*
 * Collects a phone number, sends it to the network manager on the shared network timer thread, and
 * hands the returned SMS id to the hosting activity, which must implement MfaListener. A submit
 * click calls setupPhone, whose background task branches to onSetupPhoneSuccess or
 * onSetupPhoneFailure; both hop back to the UI thread before touching views. On success the
 * listener gets the id and the dialog dismisses itself, while on failure an error text appears and
 * the user may retry. The typed number and error visibility survive recreation through the state
 * bundle, and cancelling finishes the activity.
 */
package com.zenveria.android.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.network.INetworkManager;
import com.zenveria.android.ui.listener.MfaListener;

import java.util.TimerTask;

import javax.inject.Inject;

public class SetupSmsVerificationDialogFragment extends DialogFragment {

    /**
     * Bundle keys for the typed phone number and for whether the error text was showing.
     */
    private static final String TAG_PHONE = "phone";
    private static final String TAG_FAILURE = "code_failure";

    @Inject
    transient INetworkManager networkManager;
    private EditText editPhone;
    private TextView textError;

    public static SetupSmsVerificationDialogFragment newInstance() {
        return new SetupSmsVerificationDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen here, before any click can reach setupPhone, which dereferences
        // networkManager.
        Zenveria.getComponent().inject(this);
        // Keeps this instance across activity recreation, and onDestroyView checks this flag.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time is what makes the unchecked MfaListener cast in
        // onSetupPhoneSuccess hold.
        if (!(activity instanceof MfaListener)) {
            throw new RuntimeException("MfaListener activity should be used to create SetupSmsVerificationDialogFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_sms_verification, container, false);

        Button buttonSetupMfa = (Button) view.findViewById(R.id.submit_phone);
        editPhone = (EditText) view.findViewById(R.id.edit_phone);
        textError = (TextView) view.findViewById(R.id.text_view_error);

        buttonSetupMfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is sent as typed, even when empty; only the server reply decides
                // success.
                String phone = editPhone.getText().toString();
                setupPhone(phone);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so editPhone and textError already exist; without a saved
        // bundle the layout defaults stay.
        if (savedInstanceState!=null) {
            editPhone.setText(savedInstanceState.getString(TAG_PHONE));
            textError.setVisibility(savedInstanceState.getBoolean(TAG_FAILURE) ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(editPhone.getText()!=null) {
            outState.putString(TAG_PHONE, editPhone.getText().toString());
        }
        // Stored as a boolean, so a visible error restores as VISIBLE and anything else, including
        // INVISIBLE, restores as GONE.
        outState.putBoolean(TAG_FAILURE, textError.getVisibility()==View.VISIBLE);
    }

    private void setupPhone(final String phoneNumber) {
        // A zero delay runs the blocking request as soon as the timer thread is free, keeping it
        // off the UI thread; repeated clicks queue repeated requests.
        Zenveria.getNetworkTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                String smsId = networkManager.setupSmsVerification(phoneNumber);
                // A null or empty id is treated as failure.
                if (TextUtils.isEmpty(smsId)) {
                    onSetupPhoneFailure();
                } else {
                    onSetupPhoneSuccess(smsId);
                }
            }
        }, 0);
    }

    private void onSetupPhoneSuccess(final String smsId) {
        Activity activity = getActivity();
        // The request may finish after the activity is gone or closing, in which case the result
        // is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textError.setVisibility(View.GONE);
                //Calling activity implements MfaListener, checked in onAttach
                ((MfaListener) getActivity()).onSmsVerificationSetUp(smsId);
                // Allowing state loss avoids an exception when the result lands after the activity
                // has saved its state.
                dismissAllowingStateLoss();
            }
        });
    }

    private void onSetupPhoneFailure() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textError.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // A retained dialog would otherwise send its dismiss message when its view is torn down on
        // rotation and close itself.
        if (getDialog()!=null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Cancelling the dialog finishes the hosting activity instead of leaving it without SMS setup.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        //Cancelling the MFA setup closes the calling activity
        getActivity().finish();
    }

}
