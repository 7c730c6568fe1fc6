/*
 * Shows a terms-of-use page in a WebView inside an alert dialog with accept and decline buttons.
 * The URL travels in the fragment arguments from newInstance, is read in onCreate and loaded in
 * onStart; createView runs while the dialog is built, so the WebView exists by then. Accept starts
 * disabled and is enabled by the WebView client once a page finishes loading, while offline the
 * decline button is clicked programmatically. onResume closes the dialog if this URL is already
 * recorded as accepted, and onDestroy detaches and destroys the WebView.
 */
package com.zenveria.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.zenveria.android.IZenveria;
import com.zenveria.android.Zenveria;
import com.zenveria.android.R;
import com.zenveria.android.manager.ISettingsManager;
import com.zenveria.android.utils.WebViewClientEx;

import javax.inject.Inject;

public class TermsOfUseDialog extends AlertDialogFragment {

    private static final String ARG_TERMS_OF_USE_URL = "url";

    private Button acceptButton;
    private Button declineButton;
    private String termsOfUseUrl;
    protected ViewGroup webViewContainer;
    protected WebView webView;

    @Inject
    transient IZenveria app;

    @Inject
    transient ISettingsManager settingsManager;

    /**
     * Injecting here sets app and settingsManager before any lifecycle callback reads them, also
     * when the system recreates the fragment through this constructor.
     */
    public TermsOfUseDialog() {
        super();
        Zenveria.getComponent().inject(this);
    }

    public static TermsOfUseDialog newInstance(String url) {
        TermsOfUseDialog fragment = new TermsOfUseDialog();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TERMS_OF_USE_URL, url);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        termsOfUseUrl = getArguments().getString(ARG_TERMS_OF_USE_URL);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Bundle arguments = getArguments();
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.terms_of_use_title)
                .setView(createView(activity, arguments)).setPositiveButton(R.string.button_accept, this.clickListenerAdapter)
                .setNegativeButton(R.string.button_decline, this.clickListenerAdapter).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The dialog buttons only exist once it is shown, so they are fetched here rather
                // than in onCreateDialog.
                TermsOfUseDialog.this.acceptButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                TermsOfUseDialog.this.acceptButton.setEnabled(false);
                TermsOfUseDialog.this.declineButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                // Offline no page can load and accept would stay disabled, so decline is triggered
                // at once.
                if (app.isOffline()) {
                    TermsOfUseDialog.this.declineButton.performClick();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    protected View createView(Context context, Bundle args) {
        View result = LayoutInflater.from(context).inflate(R.layout.terms_layout, null);

        this.webViewContainer = (ViewGroup) result.findViewById(R.id.webViewContainer);
        this.webView = (WebView) result.findViewById(R.id.webView);
        this.webView.setWebViewClient(new WebViewClientEx() {

            @Override
            protected Context getContext() {
                return TermsOfUseDialog.this.getActivity();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The page may finish before onShow or after onDismiss cleared the field, so a
                // null button is skipped.
                if (acceptButton != null) {
                    acceptButton.setEnabled(true);
                }
            }
        });
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!app.isOffline()) {
            webView.loadUrl(termsOfUseUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (settingsManager.isTermsOfUseAccepted(termsOfUseUrl)) {
            dismiss();
        }

        // declineButton is null until the first onShow, so this only acts on a dialog already
        // shown.
        if (app.isOffline() && declineButton != null) {
            declineButton.performClick();
        }

        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared so a page finishing after dismissal does not touch the old button.
        acceptButton = null;
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy; the view is removed from its container before destroy, and
        // the nulled fields make a repeat call do nothing.
        destroyWebView();
        super.onDestroy();
    }

    private void destroyWebView() {
        if (webViewContainer != null && webView != null) {
            webViewContainer.removeView(webView);
            webView.destroy();
            webView = null;
            webViewContainer = null;
        }
    }

    public String getTermsOfUseUrl() {
        return termsOfUseUrl;
    }
}
