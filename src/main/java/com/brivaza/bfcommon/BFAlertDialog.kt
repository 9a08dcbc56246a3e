/*
 * Builds an alert dialog fragment with a title, a message and an OK button. It keeps its settings
 * in the fragment arguments, which the framework restores when it re-creates the fragment.
 * createDialog packs these values into a Bundle and records any real alert id in the shared
 * companion list. onCreateDialog reads them back to build the AlertDialog, and the id leaves the
 * list on OK or on dismissal.
 */
package com.brivaza.bfcommon

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment

class BFAlertDialog : AppCompatDialogFragment() {

    companion object {
        // Alert ids of dialogs that have been created and not yet closed
        val alertIDTypes = arrayListOf<Int>()

        const val KEY_TITLE = "BFAlertDialog_title"
        const val KEY_MESSAGE = "BFAlertDialog_message"
        const val KEY_THEME = "BFAlertDialog_theme"
        const val KEY_ALERT_ID = "BFAlertDialog_alert_id"

        fun createDialog(
            title: String?,
            message: String?,
            appCompatTheme: Boolean,
            alertId : Int = EMPTY_ALERT_ID
        ): BFAlertDialog {
            val bundle = Bundle()
            bundle.putString(KEY_TITLE, title)
            bundle.putString(KEY_MESSAGE, message)
            // A theme of 0 makes AlertDialog.Builder use the context's default alert dialog theme.
            bundle.putInt(
                KEY_THEME,
                if (appCompatTheme) R.style.Theme_AppCompat_Dialog else 0
            )
            // The default id is not stored, so onCreateDialog and onDismiss read it back as
            // EMPTY_ALERT_ID.
            if ( alertId != EMPTY_ALERT_ID ){
                bundle.putInt( KEY_ALERT_ID , alertId )
                // Two dialogs with the same id share one list entry, so closing either one removes
                // it.
                if ( !alertIDTypes.contains( alertId )){
                    alertIDTypes.add( alertId )
                }
            }
            val dialog = BFAlertDialog()
            dialog.arguments = bundle
            return dialog
        }

        const val EMPTY_ALERT_ID = -1

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = requireArguments().getString(KEY_TITLE)
        val message = requireArguments().getString(KEY_MESSAGE)
        val theme = requireArguments().getInt(KEY_THEME, 0)
        val alertId = requireArguments().getInt(KEY_ALERT_ID, EMPTY_ALERT_ID )

        // The builder needs an attached activity, so requireActivity throws if the fragment is
        // detached.
        val builder = AlertDialog.Builder(requireActivity(), theme)
        builder.setTitle(title)
        builder.setMessage(message)

        builder.setPositiveButton("OK") { _ , _ ->
           alertIDTypes.removeAll( ) { it == alertId }
        }

        return builder.create()
    }

    // The fragment sets its own dismiss and cancel listeners on the dialog, so a close by back,
    // outside tap or dismiss reaches it here. Removing an id that is already gone does nothing.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A dialog made without an id removes nothing, because the list never contains -1.
        alertIDTypes.removeAll( ) { it == requireArguments().getInt(KEY_ALERT_ID, EMPTY_ALERT_ID) }
    }
}
