package com.zenveria.android.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.zenveria.android.BaseContentSourceManager;
import com.zenveria.android.R;
import com.zenveria.android.Zenveria;
import com.zenveria.android.logger.Logger;
import com.zenveria.android.model.ContextId;
import com.zenveria.android.pieces.ContentSource;
import com.zenveria.android.pieces.user.User;
import com.zenveria.android.ui.activity.WebViewActivity;

import java.util.TimerTask;

import javax.inject.Inject;

/**
 * Links a user's account to an external service, or unlinks it, on the web page of the service. When the user
 * leaves the page the services of the user are read again, so that the accounts screen shows the new state.
 */
public class ActivationActivity extends WebViewActivity {

    private static final Logger L = Logger.getLogger(ActivationActivity.class);

    private static final String EXTRA_CONTENT_SOURCE = "activationContentSource";
    private static final String EXTRA_ACCOUNT_NAME = "activationAccountName";

    @Inject
    transient BaseContentSourceManager contentSourceManager;

    private boolean refreshing;

    /**
     * @return the intent of the activation page of a service for a user
     */
    public static Intent createActivationIntent(Context context, User user, String serviceName, String url) {
        return createIntent(context, user, context.getString(R.string.activation_link_title, serviceName), url);
    }

    /**
     * @return the intent of the deactivation page of a service for a user
     */
    public static Intent createDeactivationIntent(Context context, User user, String serviceName, String url) {
        return createIntent(context, user, context.getString(R.string.activation_unlink_title, serviceName), url);
    }

    private static Intent createIntent(Context context, User user, String title, String url) {
        final ContextId contextId = ContextId.of(user);
        return createIntent(context, ActivationActivity.class, title, Uri.parse(url))
                .putExtra(EXTRA_CONTENT_SOURCE, contextId.getContentSourceSlug())
                .putExtra(EXTRA_ACCOUNT_NAME, contextId.getUserId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Zenveria.getComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            refreshServicesAndFinish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            refreshServicesAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the bound users (with their services) of the content source again, then closes the page.
     */
    private void refreshServicesAndFinish() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        final String contentSourceSlug = getIntent().getStringExtra(EXTRA_CONTENT_SOURCE);
        Zenveria.getNetworkTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    final ContentSource contentSource = contentSourceManager.getContentSource(contentSourceSlug);
                    if (contentSource != null) {
                        contentSource.refillBoundUsers();
                    }
                } catch (RuntimeException e) {
                    L.w("Can't refresh the services of " + getIntent().getStringExtra(EXTRA_ACCOUNT_NAME), e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, 0);
    }
}
