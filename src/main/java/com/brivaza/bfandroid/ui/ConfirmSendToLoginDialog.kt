/*
 * Asks the user to confirm going to login for a domain and, on Yes, hands the domain to the parent
 * fragment through LoginRedirect.
 */
package com.brivaza.bfandroid.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brivaza.bfandroid.LoginRedirect
import com.brivaza.bfandroid.R
import com.brivaza.bfcommon.DOMAIN_KEY

class ConfirmSendToLoginDialog: DialogFragment() {


    companion object {
        /**
         * The values go into arguments rather than fields, so the fragment can rebuild the dialog
         * after recreation. onCreateDialog calls requireArguments, which throws if the dialog was
         * made without this factory.
         */
        fun createDialog(title: String?, message: String?, domain: String): ConfirmSendToLoginDialog
        {
            val bundle = Bundle().apply {
                putString("title", title)
                putString("message", message)
                putString(DOMAIN_KEY, domain)
            }
            val dialog = ConfirmSendToLoginDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = requireArguments().getString("title")
        val message = requireArguments().getString("message")
        val domain = requireArguments().getString(DOMAIN_KEY)
        val builder = AlertDialog.Builder(requireActivity(), R.style.Theme_AppCompat_Dialog)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("Yes"){_,_ ->
            dismiss()
            // A null domain, or a parent fragment that is not a LoginRedirect, only closes the
            // dialog.
            domain ?: return@setPositiveButton
            (parentFragment as? LoginRedirect)?.redirectToLogin(domain)
        }
        builder.setNegativeButton("No"){_,_ ->
            dismiss()
        }
        return builder.create()
    }
}
