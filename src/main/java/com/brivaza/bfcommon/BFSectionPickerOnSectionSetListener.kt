package com.brivaza.bfcommon

import com.brivaza.bfsdk.models.api.BFSection

/**
 * Hears the section picked in BFSectionPickerDialog.
 */
fun interface BFSectionPickerOnSectionSetListener {
    /**
     * Called with the section the user picked.
     */
    fun setSection(section: BFSection)
}
