/*
 * Offers to resolve a Google Play services problem and, on Yes, passes the error code to the
 * hosting activity through GooglePlayServiceRedirect.
 */
package com.brivaza.bfandroid.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brivaza.bfandroid.GooglePlayServiceRedirect
import com.brivaza.bfandroid.R

class ResolveGooglePlayServicesIssueDialog : DialogFragment() {

    companion object {
        fun createDialog(
            title: String?,
            message: String?,
            errorCode: Int
        ): ResolveGooglePlayServicesIssueDialog {
            val bundle = Bundle().apply {
                putString("title", title)
                putString("message", message)
                // The code is stored as a string and parsed back with toInt in onCreateDialog; for
                // example, 2 is stored as "2" and read back as 2.
                putString("google_service_error_code", errorCode.toString())
            }
            val dialog = ResolveGooglePlayServicesIssueDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = requireArguments().getString("title")
        val message = requireArguments().getString("message")
        val errorCodeString = requireArguments().getString("google_service_error_code")
        val builder = AlertDialog.Builder(requireActivity(), R.style.Theme_AppCompat_Dialog)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("Yes") { _, _ ->
            dismiss()

            // The receiver is the activity, not the parent fragment. If the activity is not a
            // GooglePlayServiceRedirect, or the code is missing from the arguments, Yes only
            // dismisses the dialog.
            errorCodeString ?: return@setPositiveButton

            (activity as? GooglePlayServiceRedirect)?.redirectToResolveGooglePlayServiceIssue(errorCodeString.toInt())
        }

        builder.setNegativeButton("No") { _, _ ->
            dismiss()
        }

        return builder.create()
    }
}
