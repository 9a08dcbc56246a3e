/*
 * Opens the platform DatePickerDialog preset to the given date and relays the picked year, month
 * and day to a BFDatePickerOnDateSetListener; the companion function builds and shows the dialog
 * itself, without going through the fragment.
 */
package com.brivaza.bfcommon

import android.app.DatePickerDialog
import android.content.Context

import androidx.fragment.app.DialogFragment

/**
 * Replacement of DatePicker. It just wraps the DatePickerDialog provide listener.
 */
class BFDatePickerDialog: DialogFragment() {
    companion object {
        fun ShowDatePicker(
            context: Context,
            onDateSetListener: BFDatePickerOnDateSetListener,
            year: Int,
            month: Int,
            dayOfMonth: Int) {
            // The month passes through unchanged, so it stays zero-based as DatePickerDialog
            // reports it.
            val listener = DatePickerDialog.OnDateSetListener {
               _, year, month, dayOfMonth -> onDateSetListener.setDate(year, month, dayOfMonth)
            }
            val dialog = DatePickerDialog(context, listener, year, month, dayOfMonth)
            dialog.show()
        }
    }
}
