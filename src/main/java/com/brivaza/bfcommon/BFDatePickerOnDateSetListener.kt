package com.brivaza.bfcommon

/**
 * Hears the date picked in BFDatePickerDialog; the month is zero-based.
 */
fun interface BFDatePickerOnDateSetListener {
    /**
     * month runs from 0 to 11, so January is 0.
     */
    fun setDate(year: Int, month: Int, dayOfMonth: Int)
}
