/*
 * Shows a single-choice list of section titles and, on a tap, reports that section to a
 * BFSectionPickerOnSectionSetListener and closes. The titles are built in the same order as the
 * sections list, so the index the dialog returns maps straight back to a BFSection.
 */
package com.brivaza.bfcommon

import android.content.Context

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.brivaza.bfsdk.models.api.BFSection

/**
 * A dialog to choose a section
 */
class BFSectionPickerDialog: DialogFragment() {
    companion object {
        fun ShowSectionPicker(
            context: Context,
            onSectionSetListener: BFSectionPickerOnSectionSetListener,
            sections: ArrayList<BFSection>,
            selectedSectionIndex: Int,
            title: String?,
            appCompatTheme: Boolean
        ) {
            val sectionTitles = Array<CharSequence>(sections.size) { i -> sections[i].title }


            var theme: Int = R.style.Theme_AppCompat_Dialog
            if(!appCompatTheme) {
                // A theme id of 0 lets AlertDialog fall back to the context's own default dialog
                // theme.
                theme = 0
            }

            val dialogBuilder = AlertDialog.Builder(context, theme).setTitle(title)
            dialogBuilder.setSingleChoiceItems(sectionTitles, selectedSectionIndex) {
               dialog, which ->
                val section = sections[which]
                onSectionSetListener.setSection(section)
                dialog.dismiss()
            }
            val dialog = dialogBuilder.create()
            dialog.show()
        }
    }
}
