/*
 * Builds a non-cancelable confirmation with two buttons from the dialog_alert layout, showing the
 * given title and message. Cancel only dismisses; done runs onDone and then dismisses. If night
 * mode is on when create runs, a MaskView set to night mode is added over the whole window.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.LocalAccountManager

class SYAlertDialog(context: Context): AppCompatDialog(context) {
    companion object {
        fun create(context: Context, title: String, message: String, onDone: () -> Unit): SYAlertDialog {
            val dialog = SYAlertDialog(context)
            dialog.setContentView(R.layout.dialog_alert)
            val window = dialog.window!!
            // A colour value of zero is fully transparent, so the layout's own shape is the
            // visible background.
            window.setBackgroundDrawable(ColorDrawable(0))
            dialog.setCancelable(false)
            dialog.findViewById<TextView>(R.id.titleText)!!.text = title
            dialog.findViewById<TextView>(R.id.messageText)!!.text = message
            // These buttons are looked up as FrameLayouts, unlike the TextView buttons in
            // NewVersionDialog, so the layout must declare these IDs with a matching type or the
            // cast fails.
            dialog.findViewById<FrameLayout>(R.id.cancelButton)!!.setOnClickListener {
                dialog.dismiss()
            }
            dialog.findViewById<FrameLayout>(R.id.doneButton)!!.setOnClickListener {
                onDone()
                dialog.dismiss()
            }
            if (LocalAccountManager.instance.readNightMode()) {
                val maskView = MaskView(context)
                maskView.setNightMode(true)
                dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                dialog.window?.addContentView(maskView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            return dialog
        }
    }
}
