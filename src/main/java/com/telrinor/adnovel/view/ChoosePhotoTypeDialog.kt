/*
 * Builds a two-option dialog from the dialog_choosephototype layout that reports 1 or 2 through
 * onSelectType and then closes. The close view only dismisses it. Callers should get instances
 * through create, since the bare constructor sets no content and no listeners. If the saved night
 * mode flag is on, a night-mode MaskView is stacked over the content and the window is stretched
 * to fill the screen.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.LocalAccountManager

class ChoosePhotoTypeDialog(context: Context) : AppCompatDialog(context) {
    /**
     * Looked up when an item is clicked, so assigning it after create still takes effect; if null,
     * clicks only close the dialog.
     */
    var onSelectType: ((Int) -> Unit)? = null

    companion object {
        fun create(context: Context): ChoosePhotoTypeDialog {
            val dialog = ChoosePhotoTypeDialog(context)
            // Content must be set before the lookups below; a layout missing item1, item2 or close
            // makes the !! throw.
            dialog.setContentView(R.layout.dialog_choosephototype)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(true)
            // Values start at 1, unlike the 0-based CacheBookDialog. Close dismisses without
            // calling onSelectType.
            dialog.findViewById<TextView>(R.id.item1)!!.setOnClickListener {
                dialog.onSelectType?.invoke(1)
                dialog.dismiss()
            }
            dialog.findViewById<TextView>(R.id.item2)!!.setOnClickListener {
                dialog.onSelectType?.invoke(2)
                dialog.dismiss()
            }
            dialog.findViewById<TextView>(R.id.close)!!.setOnClickListener { dialog.dismiss() }
            // Checked only while the dialog is built, so a later change to the setting does not
            // update this instance.
            if (LocalAccountManager.getInstance().readNightMode()) {
                val maskView = MaskView(context)
                maskView.setNightMode(true)
                dialog.window?.run {
                    // The window fills the screen, so the mask laid over the content covers the
                    // whole window.
                    setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    addContentView(
                        maskView,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            }
            return dialog
        }
    }

}
