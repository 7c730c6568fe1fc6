/*
 * Small view helpers for showing HTML text with followable links, for showing and hiding the soft
 * keyboard, and for enabling or disabling a whole view tree.
 */
package com.zenveria.android.utils

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.text.HtmlCompat

/**
 * Shows [html] as styled text; links in it can be followed.
 */
fun TextView.setHtml(html: String?) {
    // Null HTML shows as empty text instead of failing.
    text = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * The safe cast turns a missing input method service into a call that does nothing.
 */
fun showSoftKeyboardFrom(context: Context, view: View) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * The keyboard is hidden using the view's window token, so the view should be attached to the
 * window.
 */
fun hideSoftKeyboardFrom(context: Context, view: View) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Enables or disables this view and every view below it.
 */
fun View.setEnabledForAllChildren(enabled: Boolean) {
    isEnabled = enabled
    // The walk is depth-first: each group is set before its children, and every descendant gets
    // the same value.
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            getChildAt(i).setEnabledForAllChildren(enabled)
        }
    }
}
