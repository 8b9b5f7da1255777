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
    var onSelectSex: ((Int) -> Unit)? = null

    companion object {
        /**
         * The layout must be set before the lookups below; a missing id throws on the !! rather
         * than returning null.
         */
        fun cereta(context: Context): ChoosePhotoTypeDialog {
            val builder = ChoosePhotoTypeDialog(context)
            builder.setContentView(R.layout.dialog_choosephototype)
            builder.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            builder.setCancelable(true)
            // Values start at 1, unlike the 0-based CacheBookDialog. Close dismisses without
            // calling onSelectSex.
            builder.findViewById<TextView>(R.id.item1)!!.setOnClickListener {
                builder.onSelectSex?.invoke(1)
                builder.dismiss()
            }
            builder.findViewById<TextView>(R.id.item2)!!.setOnClickListener {
                builder.onSelectSex?.invoke(2)
                builder.dismiss()
            }
            builder.findViewById<TextView>(R.id.close)!!.setOnClickListener { builder.dismiss() }
            val pm = builder
            if (LocalAccountManager.getInstance().readNightMode()) {
                val maskView = MaskView(context)
                maskView.setNightMode(true)
                pm.window?.run {
                    // -1 is MATCH_PARENT, so the mask laid over the content covers the whole
                    // window.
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
