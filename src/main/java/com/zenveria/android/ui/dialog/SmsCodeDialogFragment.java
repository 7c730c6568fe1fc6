/*
 * Asks for the SMS code sent to the user, checks it through the network manager on the shared
 * network timer thread, and tells the hosting MfaListener activity once it is accepted. The SMS id
 * arrives through the fragment arguments from newInstance and is read once in onCreate, then
 * paired with the typed code on each submit. The background result is routed to
 * onCodeVerificationSuccess or onCodeVerificationFailure, each posting its view changes to the UI
 * thread. The typed code and error visibility are saved and restored across recreation, and
 * cancelling closes the activity.
 */
package com.zenveria.android.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class SmsCodeDialogFragment extends DialogFragment {

    @Inject
    transient INetworkManager networkManager;

    private static final String ARG_SMS_ID = "sms_id";
    private static final String TAG_SMS_CODE = "sms_code";
    private static final String TAG_FAILURE = "code_failure";

    /**
     * Both views are reassigned on every onCreateView; they are package-private, unlike the rest
     * of the state.
     */
    EditText editCode;
    TextView textError;
    /**
     * Set only from the arguments; null if newInstance was bypassed or the argument missing.
     */
    private String smsId;

    /**
     * Passing the id through arguments rather than a constructor lets the system rebuild the
     * fragment with it.
     */
    public static SmsCodeDialogFragment newInstance(String smsId) {
        SmsCodeDialogFragment sfrag = new SmsCodeDialogFragment();
        Bundle extras = new Bundle();
        extras.putString(ARG_SMS_ID, smsId);
        sfrag.setArguments(extras);
        return sfrag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede verifySmsCode, whose task uses networkManager.
        Zenveria.getComponent().inject(this);
        Bundle bundle = getArguments();
        if (bundle!=null) {
            smsId = bundle.getString(ARG_SMS_ID);
        }
        // Retaining the instance keeps smsId and the injected manager when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Guarantees the MfaListener cast made after a successful verification.
        if (!(activity instanceof MfaListener)) {
            throw new RuntimeException("MfaListener activity should be used to create SmsCodeDialogFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sms_code, container, false);

        Button buttonSubmitCode = (Button) view.findViewById(R.id.submit_code);
        textError = (TextView) view.findViewById(R.id.text_view_error);
        editCode = (EditText) view.findViewById(R.id.edit_code);

        buttonSubmitCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = editCode.getText().toString();
                verifySmsCode(code);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views exist here because onActivityCreated follows onCreateView; the boolean maps true
        // to VISIBLE and false to GONE.
        if (savedInstanceState!=null) {
            editCode.setText(savedInstanceState.getString(TAG_SMS_CODE));
            textError.setVisibility(savedInstanceState.getBoolean(TAG_FAILURE) ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(editCode.getText()!=null) {
            outState.putString(TAG_SMS_CODE, editCode.getText().toString());
        }
        // Any visibility other than VISIBLE is saved as false.
        outState.putBoolean(TAG_FAILURE, textError.getVisibility()==View.VISIBLE);
    }

    private void verifySmsCode(final String smsCode) {
        // Zero delay means the check runs as soon as the shared timer thread is idle, off the UI
        // thread; each click queues another check.
        Zenveria.getNetworkTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                // A false reply, for example a wrong code, shows the error and keeps the dialog
                // open for another try.
                if (networkManager.sendSmsCode(smsId, smsCode)) {
                    onCodeVerificationSuccess();
                } else {
                    onCodeVerificationFailure();
                }
            }
        }, 0);
    }

    private void onCodeVerificationSuccess() {
        Activity activity = getActivity();
        // Skips the result if the activity vanished or is closing while the request was in flight.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textError.setVisibility(View.GONE);
                //Calling activity implements MfaListener, checked in onAttach
                ((MfaListener) getActivity()).onSmsCodeVerified();
                // Dismisses even if state was already saved, since this callback can arrive at any
                // time.
                dismissAllowingStateLoss();
            }
        });
    }

    private void onCodeVerificationFailure() {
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
        // Stops the retained dialog from dismissing itself when its view is destroyed during a
        // configuration change.
        if (getDialog()!=null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Any cancel of the dialog ends the hosting activity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        //Cancelling the code verification closes the calling activity
        getActivity().finish();
    }

}
