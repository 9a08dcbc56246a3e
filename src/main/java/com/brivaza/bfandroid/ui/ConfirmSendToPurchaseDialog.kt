/*
 * Asks the user to confirm going to purchase and, on Yes, passes the code and broadcast id to the
 * parent fragment's PayWallRedirect.
 */
package com.brivaza.bfandroid.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.brivaza.bfandroid.PayWallRedirect
import com.brivaza.bfandroid.R

class ConfirmSendToPurchaseDialog: DialogFragment() {


    companion object {
        /**
         * Arguments carry the values so they survive fragment recreation. Create the dialog only
         * through this factory, since onCreateDialog calls requireArguments.
         */
        fun createDialog(title: String?, message: String?, code: String, broadcastId: Long): ConfirmSendToPurchaseDialog
        {
            val bundle = Bundle().apply {
                putString("title", title)
                putString("message", message)
                putString("code_key", code)
                putLong("broadcast_id_key", broadcastId)
            }
            val dialog = ConfirmSendToPurchaseDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = requireArguments().getString("title")
        val message = requireArguments().getString("message")
        val code = requireArguments().getString("code_key")
        // getLong yields 0 if the key is absent.
        val broadcastId = requireArguments().getLong("broadcast_id_key")
        val builder = AlertDialog.Builder(requireActivity(), R.style.Theme_AppCompat_Dialog)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("Yes"){_,_ ->
            dismiss()
            code ?: return@setPositiveButton
            (parentFragment as PayWallRedirect?)?.redirectPayWall(code, broadcastId)
        }
        builder.setNegativeButton("No"){_,_ ->
            dismiss()
        }
        return builder.create()
    }
}
