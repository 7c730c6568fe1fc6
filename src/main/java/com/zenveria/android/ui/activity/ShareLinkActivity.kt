/*
 * Opens the item or collection that a share link points to. createIntent checks the link's host
 * and stores the parsed Uri as an extra. The view-model factory reads that extra when it builds
 * ShareLinkViewModel. onCreate asks the view model for the link details only when this instance
 * created the model. From then on LiveData observers drive the screen: the password state switches
 * between the progress bar and the password form, and the download title updates the message. Each
 * kind of downloaded result launches its matching viewer and finishes this activity.
 */
package com.zenveria.android.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zenveria.android.R
import com.zenveria.android.enums.DocumentType
import com.zenveria.android.event.DownloadingEvent
import com.zenveria.android.model.collections.MediaCollection
import com.zenveria.android.network.rest.GetItemContent
import com.zenveria.android.pieces.Document
import com.zenveria.android.pieces.InvocationContext
import com.zenveria.android.pieces.media.Episode
import com.zenveria.android.utils.IntentHelper
import com.zenveria.android.utils.hideSoftKeyboardFrom
import com.zenveria.android.utils.showSoftKeyboardFrom
import com.squareup.otto.Subscribe
import java.security.InvalidParameterException

/**
 * Opens the item or collection behind a share link, asking for a password first when the share requires one.
 */
class ShareLinkActivity : ZenveriaKotlinActivity() {

    private val shareProgress: ProgressBar by lazy { findViewById(R.id.share_link_progress) as ProgressBar }
    private val shareMessage: TextView by lazy { findViewById(R.id.share_link_message) as TextView }
    private val sharePasswordLayout: TextInputLayout by lazy { findViewById(R.id.share_link_password_layout) as TextInputLayout }
    private val sharePassword: TextInputEditText by lazy { findViewById(R.id.share_link_password) as TextInputEditText }
    private val sharePasswordSubmit: Button by lazy { findViewById(R.id.share_link_password_submit) as Button }

    /**
     * The factory runs only when the provider holds no ShareLinkViewModel for this activity, so a
     * model kept across a configuration change skips it. The extra must be present and must be a
     * Uri, or the !! or the cast throws; createIntent is what puts it there.
     */
    private val viewModel: ShareLinkViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                viewModelCreated = true
                val ld = application
                val parcel = intent.getParcelableExtra<Parcelable>(EXTRA_SHARE_URL)!!
                val vm = ShareLinkViewModel(ld, parcel as Uri)
                return vm as T
            }
        }).get(ShareLinkViewModel::class.java)
    }

    /**
     * This is set to true only inside the factory above, and only when this activity instance
     * built a fresh model.
     */
    private var viewModelCreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_link_activity)
        observeViewModel()
        // observeViewModel has already touched viewModel, so the lazy value exists and the flag is
        // settled by this point. A retained model therefore does not fetch the details a second
        // time.
        if (viewModelCreated)
            viewModel.getShareLinkDetails()
    }

    private fun observeViewModel() {
        viewModel.errorMessage.observe(this) { res ->
            if (res != null) {
                onShareLinkError(res)
            }
        }
        viewModel.passwordState.observe(this) { onPasswordState(it) }
        viewModel.downloadingItemTitle.observe(this) { title ->
            if (title != null) {
                onDownloading(title)
            }
        }
        viewModel.itemDownloadedUrl.observe(this) { onDownloadedUrl(it) }
        viewModel.itemDownloadedDocument.observe(this) { onDownloadedDocument(it) }
        viewModel.itemDownloadedEpisode.observe(this) { onDownloadedEpisode(it) }
        viewModel.collectionDownloaded.observe(this) { onDownloadedCollection(it) }
    }

    /**
     * Required attaches the button and IME-send listeners, and both lead to submitPassword. States
     * not listed here leave the screen unchanged.
     */
    private fun onPasswordState(state: PasswordState) {
        when (state) {
            PasswordState.NotRequired -> {
                setPasswordVisibility(false)
            }

            PasswordState.Required -> {
                sharePasswordSubmit.setOnClickListener { submitPassword() }
                sharePassword.setOnEditorActionListener { _, actionId, _ ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_SEND -> {
                            submitPassword()
                            true
                        }

                        else -> false
                    }
                }
                setPasswordVisibility(true)
            }

            PasswordState.Incorrect -> {
                // The error is set first and the form is then shown again, so the user can retype
                // the password.
                sharePassword.error = getString(R.string.password_incorrect)
                setPasswordVisibility(true)
            }

            else -> {
            }
        }
    }

    private fun setPasswordVisibility(visible: Boolean) {
        // The progress bar and the password form are never visible together. INVISIBLE keeps their
        // layout space, so the screen does not shift when they swap.
        shareProgress.visibility = if (visible) View.INVISIBLE else View.VISIBLE
        sharePasswordLayout.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        sharePasswordSubmit.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        if (visible) {
            sharePassword.requestFocus()
            showSoftKeyboardFrom(this, sharePassword)
        }
    }

    private fun submitPassword() {
        // Because the text is trimmed, a password of only spaces counts as empty. In that case it
        // shows the required error and never reaches the view model.
        val password = sharePassword.text.toString().trim()
        if (password.isEmpty()) {
            sharePassword.error = getString(R.string.password_required)
        } else {
            // The form is hidden and the progress bar shown again while the view model handles the
            // password.
            setPasswordVisibility(false)
            hideSoftKeyboardFrom(this, sharePassword)
            viewModel.submitPassword(password)
        }
    }

    private fun onDownloading(title: String) {
        shareMessage.text = getString(R.string.share_link_message_downloading, title)
    }

    /**
     * Otto calls this for a DownloadingEvent, which is passed to the view model unchanged.
     */
    @Subscribe
    fun onDownloadingEvent(event: DownloadingEvent) {
        viewModel.onDownloadingEvent(event)
    }

    private fun onDownloadedUrl(item: GetItemContent) {
        val uri = Uri.parse(item.url)
        // loadUrlInApps chooses the in-app WebView over an external viewer. In both branches the
        // activity finishes afterwards.
        if (item.loadUrlInApps) {
            val intent = WebViewActivity.createIntent(this@ShareLinkActivity, item.title, uri)
            startActivity(intent)
        } else {
            IntentHelper.openExternalViewer(this@ShareLinkActivity, uri)
        }
        finish()
    }

    private fun onDownloadedDocument(document: Document) {
        // The viewer launch is tagged with the SHARE target and the document's slug.
        val context = InvocationContext(InvocationContext.InvocationTarget.SHARE, document.slug)
        // IMAGE and INTERACTIVE documents open in their own viewers. Every other type goes to
        // AbstractDocumentViewer, which is passed 0 and null.
        val intent: Intent = when (document.docType) {
            DocumentType.IMAGE -> {
                ImageViewActivity.createIntent(
                    this@ShareLinkActivity,
                    document.itemId,
                    null,
                    false,
                    context
                )
            }

            DocumentType.INTERACTIVE -> {
                InteractiveViewerActivity.createIntent(
                    this@ShareLinkActivity,
                    document,
                    false,
                    context,
                    null
                )
            }

            else -> {
                AbstractDocumentViewer.createIntent(
                    this@ShareLinkActivity,
                    document,
                    0,
                    null,
                    context
                )
            }
        }
        startActivity(intent)
        finish()
    }

    /**
     * The intent is built through ShareLinkCollectionActivity's helper, using the settingsManager
     * and mediaUtils from the base activity.
     */
    private fun onDownloadedEpisode(episode: Episode) {
        val intent = ShareLinkCollectionActivity.openEpisodeIntent(
            this@ShareLinkActivity,
            settingsManager,
            mediaUtils,
            episode
        )
        startActivity(intent)
        finish()
    }

    private fun onDownloadedCollection(collection: MediaCollection) {
        val intent = ShareLinkCollectionActivity.createIntent(this@ShareLinkActivity, collection)
        startActivity(intent)
        finish()
    }

    /**
     * The message is replaced and the progress bar hidden, but the password form's visibility is
     * left as it is.
     */
    private fun onShareLinkError(messageRes: Int) {
        shareMessage.setText(messageRes)
        shareProgress.visibility = View.INVISIBLE
    }

    companion object {

        const val SHARE_URL_HOST = "assets.sharelinks.example"

        private const val EXTRA_SHARE_URL = "ShareLinkActivity.ShareUrl"

        fun createIntent(context: Context, uri: String): Intent {
            val parsed = Uri.parse(uri)
            if (SHARE_URL_HOST != parsed.host) {
                throw InvalidParameterException() // share link must have host SHARE_URL_HOST
            }
            val intent = Intent(context, ShareLinkActivity::class.java)
            // The parsed value is a Uri, which is Parcelable, so the factory can read it back with
            // getParcelableExtra.
            intent.putExtra(EXTRA_SHARE_URL, parsed as Parcelable)
            return intent
        }
    }
}
