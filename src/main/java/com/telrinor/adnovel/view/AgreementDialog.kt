/*
 * Builds a non-cancelable agreement dialog. Its two link texts open the privacy and user-agreement
 * pages in WebActivity, and its close icon and confirm button run the caller's onClose or onAgree
 * before dismissing.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.WebActivity

class AgreementDialog(context: Context) : AppCompatDialog(context) {
    companion object {
        /**
         * setContentView must run before the findViewById calls, or they return null and each !!
         * throws.
         */
        fun create(context: Context, onAgree: () -> Unit, onClose: () -> Unit): AgreementDialog {
            val dialog = AgreementDialog(context)
            dialog.setContentView(R.layout.dialog_agreement)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Back presses and outside touches cannot dismiss the dialog, so the close icon and
            // confirm button are the only ways out.
            dialog.setCancelable(false)
            dialog.findViewById<TextView>(R.id.ppPage)!!.setOnClickListener {
                val title = context.getString(R.string.protocolname2)
                val url = "https://docs.example/privacy.html"
                WebActivity.start(context, url, title)
            }
            dialog.findViewById<TextView>(R.id.saPage)!!.setOnClickListener {
                val title = context.getString(R.string.protocolname1)
                val url = "https://docs.example/agreement.html"
                WebActivity.start(context, url, title)
            }
            dialog.findViewById<ImageView>(R.id.close)!!.setOnClickListener {
                // The callback runs while the dialog is still showing; dismiss follows it.
                onClose()
                dialog.dismiss()
            }
            dialog.findViewById<TextView>(R.id.done)!!.setOnClickListener {
                onAgree()
                dialog.dismiss()
            }
            return dialog
        }
    }
}
