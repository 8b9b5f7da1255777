/*
 * Builds the version of the confirmation dialog that has no title, from dialog_alertwithouttitle:
 * a message, a cancel button that only dismisses, and a done button that runs onDone before
 * dismissing. Back presses do not close it, and night mode adds a MaskView over the whole window.
 * The getters below let callers reach the cancel button and change the labels of both buttons
 * after create returns.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.LocalAccountManager

class SYAlertWithoutTitleDialog(context: Context): AppCompatDialog(context) {
    companion object {
        fun create(context: Context, message: String, onDone: () -> Unit): SYAlertWithoutTitleDialog {
            val dialog = SYAlertWithoutTitleDialog(context)
            dialog.setContentView(R.layout.dialog_alertwithouttitle)
            val window = dialog.window!!
            window.setBackgroundDrawable(ColorDrawable(0))
            dialog.setCancelable(false)
            dialog.findViewById<TextView>(R.id.messageText)!!.text = message
            // This uses the cancelButton getter, which works only because setContentView has
            // already run; before that, findViewById returns null and the !! throws.
            dialog.cancelButton.setOnClickListener {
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

    val cancelButton: View
        get() {
            return findViewById<View>(R.id.cancelButton)!!
        }

     /**
      * Each getter looks the view up again on every access and throws if the content has not been
      * set yet or the ID is missing.
      */
     val cancelText: TextView
        get(){
            return findViewById<TextView>(R.id.cancelText)!!
        }

    val doneText: TextView
        get(){
            return findViewById<TextView>(R.id.doneText)!!
        }
}
