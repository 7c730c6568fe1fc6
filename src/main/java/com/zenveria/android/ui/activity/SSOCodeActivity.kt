/*
 * Collects an email address, validates it, and asks the network layer to send company codes to it,
 * then reports the outcome in a message view. The send button and the keyboard's send action both
 * go through one validation path, and only a valid address starts the background request. While
 * the request runs, the progress bar replaces the send button, and the result handlers switch the
 * views back on the main thread.
 */
package com.zenveria.android.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.util.PatternsCompat
import com.google.android.material.textfield.TextInputEditText
import com.zenveria.android.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SSOCodeActivity : ZenveriaKotlinActivity() {

    /**
     * These views are looked up lazily, so none may be touched before setContentView runs in
     * onCreate.
     */
    private val findCodeEmail by lazy { findViewById<TextInputEditText>(R.id.sso_code_email) }
    private val sendCodeEmail by lazy { findViewById<Button>(R.id.sso_code_send_email) }
    private val sendCodeProgress by lazy { findViewById<ProgressBar>(R.id.sso_code_email_sending) }
    private val completeMessage by lazy { findViewById<TextView>(R.id.find_code_message) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sso_code_activity)
        sendCodeEmail.setOnClickListener {
            sendEmail()
        }
        // Only the send action is consumed by returning true; any other action falls through to
        // default handling.
        findCodeEmail.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendEmail()
                true
            } else {
                false
            }
        }
    }

    /**
     * Focus and the soft keyboard are requested here, after onCreate has inflated the layout.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        findCodeEmail.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(
            findCodeEmail, 0
        )
    }

    private fun sendEmail() {
        val email = findCodeEmail.text?.toString()?.trim()
        if (email.isNullOrEmpty()) {
            findCodeEmail.error = getString(R.string.email_required)
        } else if (!PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()) {
            findCodeEmail.error = getString(R.string.email_invalid)
        } else {
            findCodeEmail.error = null
            // Hiding the button blocks a second tap while the request is in flight.
            sendCodeEmail.visibility = View.INVISIBLE
            sendCodeProgress.visibility = View.VISIBLE

            (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(findCodeEmail.windowToken, 0)

            // The request runs on the IO dispatcher, and every outcome hops to Main because the
            // handlers update views.
            launch(Dispatchers.IO) {
                try {
                    if (networkManager.sendCompanyCodes(email)) {
                        withContext(Dispatchers.Main) {
                            onEmailSendComplete()
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            onEmailSendError()
                        }
                    }
                } catch (t: Throwable) {
                    // A thrown error shows the same message as a false result.
                    withContext(Dispatchers.Main) {
                        onEmailSendError()
                    }
                }
            }
        }
    }

    /**
     * The send button stays hidden after success, so the form cannot be submitted again.
     */
    private fun onEmailSendComplete() {
        completeMessage.setText(R.string.sso_code_message_complete)
        completeMessage.visibility = View.VISIBLE
        sendCodeProgress.visibility = View.GONE
    }

    private fun onEmailSendError() {
        completeMessage.setText(R.string.sso_code_message_error)
        completeMessage.visibility = View.VISIBLE
        sendCodeProgress.visibility = View.GONE
        // Showing the button again lets the user retry.
        sendCodeEmail.visibility = View.VISIBLE
    }
}
