/*
 * Builds a non-cancelable update prompt from the dialog_newversion layout. create fills in the
 * version and changelog texts, wires the buttons, and uses showClose to choose which set of
 * buttons is visible. Both update buttons run onUpdate and then dismiss, while cancel only
 * dismisses. In night mode a MaskView the size of the window is added as well.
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

class NewVersionDialog(context: Context): AppCompatDialog(context) {
    companion object {
        fun create(context: Context, showClose: Boolean, version: String, changelog: String, onUpdate: () -> Unit): NewVersionDialog {
            val dialog = NewVersionDialog(context)
            dialog.setContentView(R.layout.dialog_newversion)
            val window = dialog.window!!
            // ColorDrawable(0) is fully transparent, so the window's default background is
            // replaced and only the layout's own background shows.
            window.setBackgroundDrawable(ColorDrawable(0))
            // Back presses and outside taps do not close the dialog; only the button listeners
            // call dismiss.
            dialog.setCancelable(false)
            dialog.findViewById<TextView>(R.id.versionText)!!.text = version
            dialog.findViewById<TextView>(R.id.logText)!!.text = changelog
            dialog.findViewById<TextView>(R.id.cancelButton)!!.setOnClickListener {
                dialog.dismiss()
            }
            dialog.findViewById<TextView>(R.id.updateButton)!!.setOnClickListener {
                // onUpdate runs before dismiss, so the dialog is still showing while the callback
                // executes.
                onUpdate()
                dialog.dismiss()
            }
            dialog.findViewById<TextView>(R.id.doneButton)!!.setOnClickListener {
                onUpdate()
                dialog.dismiss()
            }
            // When showClose is false, buttonLayout is hidden and the single updateButton is
            // shown; when it is true, the reverse happens, so exactly one of the two is visible.
            if (!showClose) {
                dialog.findViewById<FrameLayout>(R.id.buttonLayout)!!.visibility = View.GONE
                dialog.findViewById<TextView>(R.id.updateButton)!!.visibility = View.VISIBLE
            } else {
                dialog.findViewById<FrameLayout>(R.id.buttonLayout)!!.visibility = View.VISIBLE
                dialog.findViewById<TextView>(R.id.updateButton)!!.visibility = View.GONE
            }
            // Night mode is read only once, here, so switching it later does not change a dialog
            // that is already built. The window is stretched to full size so the mask covers all
            // of it.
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
