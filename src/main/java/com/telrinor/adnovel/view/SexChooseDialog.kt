package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.LocalAccountManager

class SexChooseDialog(context: Context) : AppCompatDialog(context) {
    var onSelectSex: ((Int) -> Unit)? = null

    companion object {
        /**
         * A bottom sheet with 男 (1) and 女 (2); currentSex is shown in the accent colour. Choosing
         * the other sex calls onSelectSex with it; choosing the current one only closes the sheet.
         */
        fun create(context: Context, currentSex: Int): SexChooseDialog {
            val dialog = SexChooseDialog(context)
            dialog.setContentView(R.layout.dialog_sexchoose)
            dialog.window!!.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            dialog.setCancelable(true)
            val accent = ContextCompat.getColor(context, R.color.colorAccent)
            listOf(R.id.maleButton to 1, R.id.femaleButton to 2).forEach { (id, sex) ->
                val button = dialog.findViewById<TextView>(id)!!
                if (sex == currentSex) {
                    button.setTextColor(accent)
                }
                button.setOnClickListener {
                    if (sex != currentSex) {
                        dialog.onSelectSex?.invoke(sex)
                    }
                    dialog.dismiss()
                }
            }
            dialog.findViewById<TextView>(R.id.cancelButton)!!.setOnClickListener { dialog.dismiss() }
            if (LocalAccountManager.getInstance().readNightMode()) {
                val maskView = MaskView(context)
                maskView.setNightMode(true)
                dialog.window?.run {
                    // The window grows to the whole screen so the mask covers it; the sheet keeps
                    // to the bottom through its layout_gravity.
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
