package com.zenveria.android.ui.dialog

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar

class TimePickerFragment : DialogFragment(),
    TimePickerDialog.OnTimeSetListener {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the current time as the default values for the picker
        val c = Calendar.getInstance()
        // HOUR_OF_DAY ranges 0–23, matching the 24-hour mode requested by the final true argument.
        val hour = c.get(Calendar.HOUR_OF_DAY)
        val minute = c.get(Calendar.MINUTE)

        // Create a new instance of TimePickerDialog and return it
        return TimePickerDialog(requireActivity(), this, hour, minute, true)
    }

    /**
     * The activity takes precedence over the parent fragment. If neither implements
     * OnTimeSetListener, the chosen time is discarded.
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        (activity as? TimePickerDialog.OnTimeSetListener)
            ?.onTimeSet(view, hourOfDay, minute)
            ?: (parentFragment as? TimePickerDialog.OnTimeSetListener)
                ?.onTimeSet(view, hourOfDay, minute)
    }
}
