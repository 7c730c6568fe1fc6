/*
 * Shared stateless listener that dismisses whatever dialog a button click comes from, ignoring
 * which button was pressed.
 */
package com.zenveria.android.ui.fragment.collections

import android.content.DialogInterface

internal object DismissDialogOnClick : DialogInterface.OnClickListener {

    /** Closes the dialog */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
