/*
 * Screen that shows sign-in help from values passed in its launching Intent. The help message
 * names the title extra when it is given. The manage and register buttons and the support contact
 * text are shown only when their extras are non-empty, and each button opens its URL in
 * WebViewActivity. The up arrow closes the screen.
 */
package com.zenveria.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenveria.android.R;

/**
 * Help for signing in to a content source: links to manage or register an account and how to contact support,
 * as given by the content source.
 */
public class NeedHelpActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate. Every extra is optional, and a missing or empty value
     * hides its part of the screen or falls back to the generic message.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MANAGE_ACCOUNT_URL = "manageAccountUrl";
    private static final String EXTRA_REGISTER_ACCOUNT_URL = "registerAccountUrl";
    private static final String EXTRA_CONTACT_SUPPORT = "contactSupport";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.need_help_activity);

        final Toolbar toolbar = findViewById(R.id.need_help_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final Intent intent = getIntent();
        final String title = intent.getStringExtra(EXTRA_TITLE);
        // The toolbar title is always the fixed help title. The title extra is used only inside
        // the message below, and the generic message is used when that extra is null or "".
        setTitle(getString(R.string.need_help_title));
        ((TextView) findViewById(R.id.need_help_message)).setText(
                TextUtils.isEmpty(title) ? getString(R.string.need_help_message_generic)
                        : getString(R.string.need_help_message, title));

        // Both buttons share setupLinkButton, which receives the button's own label and uses it as
        // the title of the web page it opens.
        setupLinkButton(R.id.need_help_manage_account, intent.getStringExtra(EXTRA_MANAGE_ACCOUNT_URL),
                getString(R.string.need_help_manage_account));
        setupLinkButton(R.id.need_help_register_account, intent.getStringExtra(EXTRA_REGISTER_ACCOUNT_URL),
                getString(R.string.need_help_register_account));

        final String contactSupport = intent.getStringExtra(EXTRA_CONTACT_SUPPORT);
        final View contactBlock = findViewById(R.id.need_help_contact_block);
        // TextUtils.isEmpty covers both a missing extra (null) and "", so in either case the whole
        // contact block is gone and takes no space.
        if (TextUtils.isEmpty(contactSupport)) {
            contactBlock.setVisibility(View.GONE);
        } else {
            final TextView contactView = findViewById(R.id.need_help_contact_support);
            contactView.setText(contactSupport);
            // Makes any e-mail addresses, phone numbers and web URLs in the free support text
            // tappable, so the text needs no fixed format.
            Linkify.addLinks(contactView, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS);
            contactBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the button when url is null or "" and returns before adding a listener. Otherwise it
     * shows the button, and a click parses url with Uri.parse and opens it in WebViewActivity
     * under the given title.
     */
    private void setupLinkButton(int buttonId, final String url, final String title) {
        final Button button = findViewById(buttonId);
        if (TextUtils.isEmpty(url)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(WebViewActivity.createIntent(NeedHelpActivity.this, title, Uri.parse(url)));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow enabled in onCreate just finishes this activity. Every other item
        // goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
