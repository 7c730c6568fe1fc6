/*
 * Asks for a page number between 1 and the page count and tells the hosting document viewer to
 * show that page. Built on the framework android.app.DialogFragment, it must be created through
 * getGoToPageDialog so the page count argument exists. The OK button's handler is replaced once
 * the dialog is shown, so invalid input keeps the dialog open and marks the hint red. Typed text
 * survives recreation through the saved instance state.
 */
package com.zenveria.android.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenveria.android.R;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.ui.activity.AbstractDocumentViewer;
import com.zenveria.android.utils.UiUtils;

public class GoToPageFragmentDialog extends DialogFragment {

    private static final String PAGE_COUNT_EXTRA = "pageCountExtra";
    private static final String DIALOG_TEXT_EXTRA = "dialogTextExtra";

    private static final Logger L = Logger.getLogger(GoToPageFragmentDialog.class);
    private EditText inputView;
    private int pageCount;

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Activity activity = getActivity();

        final Bundle arguments = getArguments();
        // Must be read before getInputView, since the hint text includes the page count.
        pageCount = arguments.getInt(PAGE_COUNT_EXTRA);

        inputView = getInputView(activity);
        // Restores text typed before recreation and places the cursor after it.
        if (savedInstanceState != null) {
            final String text = savedInstanceState.getString(DIALOG_TEXT_EXTRA);
            if (!TextUtils.isEmpty(text)) {
                inputView.setText(text);
                inputView.setSelection(text.length());
            }
        }

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                                           .setTitle(R.string.go_to_page)
                                           .setView(inputView)
                                           .setPositiveButton(android.R.string.ok, null) // Override this below
                                           .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                               public void onClick(final DialogInterface dialog, final int which) {
                                                   dialog.cancel();
                                               }
                                           })
                                           .create();

        // Set onShow listener so that we can override the positive button
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface d) {
                // The button exists only once the dialog is shown. A View click listener replaces
                // the AlertDialog handler that would dismiss on any click, so dismissal happens
                // only in goToPage.
                final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        onInputEntered(inputView.getText().toString());
                    }
                });
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        // Empty text is not saved, so a restored dialog starts with the hint.
        if (inputView != null) {
            final CharSequence text = inputView.getText();
            if (!TextUtils.isEmpty(text)) {
                outState.putString(DIALOG_TEXT_EXTRA, text.toString());
            }
        }
        super.onSaveInstanceState(outState);
    }

    private EditText getInputView(final Context context) {
        final EditText editText = new EditText(context);
        // The bottom padding is half the others: a 24 px dialog padding gives 12 px at the bottom.
        final int padding = getResources().getDimensionPixelSize(R.dimen.dialog_padding);
        final int paddingBottom = padding / 2;
        editText.setPadding(padding, padding, padding, paddingBottom);
        editText.setSingleLine();
        // With pageCount 120 the hint reads the enter-page text followed by " (1 - 120)".
        editText.setHint(new StringBuilder(getString(R.string.enter_page_number)).append(" (").append(1).append(" - ").append(pageCount).append(')'));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The keyboard is requested 200 ms after setup, once the dialog has had time to appear.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                UiUtils.showKeyboard(editText);
            }
        }, 200);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Enter key or IME "done" action
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    onInputEntered(v.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
        return editText;
    }

    public static GoToPageFragmentDialog getGoToPageDialog(final int pageCount) {
        final GoToPageFragmentDialog dialog = new GoToPageFragmentDialog();
        final Bundle arguments = new Bundle();
        arguments.putInt(PAGE_COUNT_EXTRA, pageCount);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Converts the 1-based page to a 0-based index (page 5 gives index 4). The dialog is dismissed
     * only when the host is an AbstractDocumentViewer; otherwise it stays open.
     */
    private void goToPage(final int pageNumber) {
        final Activity activity = getActivity();
        if (activity instanceof AbstractDocumentViewer) {
            final AbstractDocumentViewer documentViewer = (AbstractDocumentViewer) activity;
            final int sectionIndex = pageNumber - 1;
            documentViewer.showPage(sectionIndex);
            dismiss();
        }
    }

    /**
     * Clears the field so the hint, now red, shows the valid range again.
     */
    private void onIllegalInput() {
        if (inputView != null) {
            inputView.setText("");
            inputView.setHintTextColor(Color.RED);
        }
    }

    /**
     * With pageCount 10: "7" goes to index 6; "0" or "11" fail the range check; "" or "abc" throw
     * NumberFormatException, which is logged. Every failure ends in onIllegalInput.
     */
    private void onInputEntered(final String content) {
        try {
            final int pageNumber = Integer.parseInt(content);
            if ((pageNumber > 0) && (pageNumber <= pageCount)) {
                goToPage(pageNumber);
                return;
            }
        } catch (final NumberFormatException nfe) {
            L.w(nfe);
        }
        onIllegalInput();
    }

}
