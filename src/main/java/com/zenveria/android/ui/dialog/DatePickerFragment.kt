package com.zenveria.android.ui.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * To receive the chosen date, the host activity or parent fragment must implement
 * OnDateSetListener. Otherwise the date is discarded.
 */
class DatePickerFragment : DialogFragment(),
    DatePickerDialog.OnDateSetListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the current date as the default date in the picker
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based (January is 0), which is what DatePickerDialog expects, so
        // no adjustment is made.
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // Return a new instance of DatePickerDialog
        return DatePickerDialog(requireActivity(), this, year, month, day)
    }

    // Callback to the hosting Activity, or else to the parent Fragment
    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        (activity as? DatePickerDialog.OnDateSetListener)
            ?.onDateSet(view, year, month, day)
            ?: (parentFragment as? DatePickerDialog.OnDateSetListener)
                ?.onDateSet(view, year, month, day)
    }
}
