/*
 * Shared window setup for the workspace menu dialogs: no title, no dimming, placement at the
 * top-end corner and a fullscreen system UI flag. The window stays non-focusable while it is built
 * and becomes focusable in onStart.
 */
package com.zenveria.android.features.workspace

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

abstract class WorkspaceMenuDialogFragmentBase : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // END combined with TOP places the dialog in the top-right corner for left-to-right
            // layouts and the top-left for right-to-left layouts.
            window.attributes.gravity = Gravity.END or Gravity.TOP
            // Not focusable until shown, so the fullscreen system UI state is kept
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
            val decorView = window.decorView
            decorView.systemUiVisibility = uiOptions
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Clearing the flag once the dialog is showing lets it take key input.
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }
}
