/*
 * Screen for entering an optional code. On first creation the field is pre-filled from a
 * previously used code. A label is shown only while the field has text, and the underline tint
 * follows focus. Submitting with the keyboard's Done action or the button trims the code and
 * schedules a network-timer task that starts SplashActivity in a new task with the code as an
 * extra. It then finishes the host activity. The field's text is written to saved state under
 * MCODE_ENTERED.
 */
package com.zenveria.android.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.ui.activity.SplashActivity;
import com.zenveria.android.utils.UiUtils;
import com.zenveria.android.utils.singularity.PreviousMCodePreFiller;

import java.util.TimerTask;

public class EnterCodeFragment extends Fragment {

    /**
     * Bundle key for the field text; onSaveInstanceState writes the same literal value.
     */
    private static final String MCODE_ENTERED = "mcode_entered";

    private AutoCompleteTextView codeEdit;

    private TextView codeText;

    /**
     * Text put into the field when the view is created; it starts empty and is replaced from saved
     * state in onActivityCreated.
     */
    private String codeEntered = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_code_fragment, container, false);

        codeEdit = (AutoCompleteTextView) view.findViewById(R.id.landing_code_edit);
        codeEdit.setText(codeEntered);

        // Pre-filling runs only when there is no saved state, so a recreated screen does not start
        // another lookup.
        if (savedInstanceState == null) {
            Context context = view.getContext();
            PackageManager packageManager = context.getPackageManager();
            PreviousMCodePreFiller previousMCodePreFiller = new PreviousMCodePreFiller(packageManager, codeEdit);
            previousMCodePreFiller.execute();
        }

        codeText = (TextView) view.findViewById(R.id.landing_code_text);
        codeText.setText(getString(R.string.enter_code_optional, getString(R.string.enter_code), getString(R.string.optional)));

        Drawable background = codeEdit.getBackground();
        if (background != null) {
            // SRC_IN tints the field's background, its underline, with a single color.
            background.setColorFilter(getResources().getColor(R.color.landing_line), PorterDuff.Mode.SRC_IN);
        }

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label is hidden while the field is empty and shown as soon as it has any
                // character.
                codeText.setVisibility(codeEdit.getText().length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEdit.setOnFocusChangeListener((v, hasFocus) -> {
            // While the keyboard is showing, losing focus is refused: focus is requested back and
            // the tint is left unchanged.
            if (UiUtils.isKeyboardShowing(codeEdit)) {
                if (!hasFocus) {
                    codeEdit.requestFocus();
                    return;
                }
            }
            codeEdit.getBackground().setColorFilter(
                    getResources().getColor(hasFocus ? R.color.landing_line_selected : R.color.landing_line),
                    PorterDuff.Mode.SRC_IN
            );
        });
        codeEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                processCode();
            }
            // Returning true consumes every editor action, but only DONE submits the code.
            return true;
        });
        // If the keyboard is already up when the view is built, the field takes focus.
        if (UiUtils.isKeyboardShowing(codeEdit)) {
            codeEdit.requestFocus();
        }
        Button loginButton = (Button) view.findViewById(R.id.landing_submit_button);
        loginButton.setOnClickListener(v -> processCode());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            codeEntered = savedInstanceState.getString(MCODE_ENTERED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mcode_entered", codeEdit.getText().toString());
    }

    private void processCode() {
        // An empty field does nothing; a field holding only spaces passes this check and is sent
        // as an empty string after trimming.
        if (codeEdit.getText().length() == 0) {
            // no text
            return;
        }

        final String code = codeEdit.getText().toString().trim();
        // A delay of 0 runs the task on the timer's thread as soon as it is free; the trimmed code
        // is captured before the activity is finished.
        Zenveria.getNetworkTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                handleCode(code);
            }
        }, 0);
        // The activity is finished right after scheduling, so handleCode must not depend on it.
        Activity activity = getActivity(); // can be null
        if (activity != null) {
            activity.finish();
        }
    }

    public EditText getCodeEdit() {
        return codeEdit;
    }

    private void handleCode(String code) {
        // The application context outlives the finished activity, and starting from a non-activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        Context context = codeEdit.getContext().getApplicationContext();
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mcodeExtra", code);
        context.startActivity(intent);
    }
}
