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
    var onSelect: ((Int) -> Unit)? = null

    companion object {
        /**
         * The content view must be set first; each findViewById below throws on null if the layout
         * lacks that id.
         */
        fun cereta(context: Context): CacheBookDialog {
            val builder = CacheBookDialog(context)
            builder.setContentView(R.layout.dialog_cachebook)
            builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            builder.setCancelable(true)
            // Items send 0, 1, 2. The callback runs before dismiss, and with onSelect null a tap
            // only closes the dialog.
            builder.findViewById<FrameLayout>(R.id.item1)!!.setOnClickListener {
                builder.onSelect?.invoke(0)
                builder.dismiss()
            }
            builder.findViewById<FrameLayout>(R.id.item2)!!.setOnClickListener {
                builder.onSelect?.invoke(1)
                builder.dismiss()
            }
            builder.findViewById<FrameLayout>(R.id.item3)!!.setOnClickListener {
                builder.onSelect?.invoke(2)
                builder.dismiss()
            }
            builder.findViewById<TextView>(R.id.cancelButton)!!
                .setOnClickListener { builder.dismiss() }
            val pm = builder
            if (LocalAccountManager.getInstance().readNightMode()) {
                val maskView = MaskView(context)
                maskView.setNightMode(true)
                pm.window?.run {
                    // -1 is MATCH_PARENT: the window fills the screen and the mask, added after
                    // the content, covers it.
                    setLayout(-1, -1)
                    addContentView(
                        maskView,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                }
            }
            return builder
        }
    }

}
