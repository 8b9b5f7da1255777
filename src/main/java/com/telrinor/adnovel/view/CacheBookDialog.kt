/*
 * Builds a dialog from the dialog_cachebook layout whose three option views pass 0, 1 or 2 to
 * onSelect and then close it, while the cancel button only closes it. Callers should get instances
 * through create, which wires every listener; the bare constructor leaves the content unset. When
 * the saved night mode flag is on, a MaskView in night mode is laid over the whole window after
 * the content.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.LocalAccountManager

class CacheBookDialog(context: Context) : AppCompatDialog(context) {
    /**
     * Read at click time, not during create, so it may be assigned after create returns; if null,
     * a click only dismisses.
     */
    var onSelect: ((Int) -> Unit)? = null

    companion object {
        fun create(context: Context): CacheBookDialog {
            val dialog = CacheBookDialog(context)
            // This must run before the findViewById calls below, and the layout must contain
            // item1, item2, item3 and cancelButton, or the !! throws.
            dialog.setContentView(R.layout.dialog_cachebook)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(true)
            dialog.findViewById<FrameLayout>(R.id.item1)!!.setOnClickListener {
                dialog.onSelect?.invoke(0)
                dialog.dismiss()
            }
            dialog.findViewById<FrameLayout>(R.id.item2)!!.setOnClickListener {
                dialog.onSelect?.invoke(1)
                dialog.dismiss()
            }
            dialog.findViewById<FrameLayout>(R.id.item3)!!.setOnClickListener {
                dialog.onSelect?.invoke(2)
                dialog.dismiss()
            }
            dialog.findViewById<TextView>(R.id.cancelButton)!!
                .setOnClickListener { dialog.dismiss() }
            // The flag is read once here, so a dialog built earlier keeps its look if the setting
            // changes later.
            if (LocalAccountManager.getInstance().readNightMode()) {
                val maskView = MaskView(context)
                maskView.setNightMode(true)
                dialog.window?.run {
                    // The window fills the screen and the mask, added after the content, covers
                    // it.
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
