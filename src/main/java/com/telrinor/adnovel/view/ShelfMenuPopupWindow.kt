/*
 * Builds the bookshelf's drop-down menu: a focusable popup sized to its content that holds an edit
 * item and a list-mode item. Night mode is read once, when the window is made, to swap the
 * background and hide the divider. The caller then installs one shared click listener and calls
 * setListMode to keep the mode item's icon and label in step with the shelf.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.LocalAccountManager

class ShelfMenuPopupWindow(context: Context) : PopupWindow(context) {
    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        contentView = LayoutInflater.from(context).inflate(R.layout.popup_shelfmenu, null)

        // The color has zero alpha, so the background drawable is transparent.
        setBackgroundDrawable(ColorDrawable(0x000000))
        isOutsideTouchable = false
        // Focusable, so the popup takes input focus while it is shown.
        isFocusable = true

        if (LocalAccountManager.getInstance().readNightMode()) {
            contentView.run {
                findViewById<LinearLayout>(R.id.bg).setBackgroundResource(R.drawable.shelfpopbg_n)
                findViewById<View>(R.id.line).visibility = View.GONE
            }
        }
    }

    /**
     * The same listener goes to both items, so it must tell them apart by the clicked view's id,
     * R.id.edit or R.id.listMode.
     */
    fun setOnClickListener(listener: View.OnClickListener) {
        contentView.run {
            findViewById<View>(R.id.edit).setOnClickListener(listener)
            findViewById<View>(R.id.listMode).setOnClickListener(listener)
        }
    }

    /**
     * true shows icon_tqms with its label, false shows icon_lbms with the other. The text is set
     * in code, so it replaces whatever the layout holds.
     */
    fun setListMode(isListMode: Boolean) {
        if (isListMode) {
            contentView.run {
                findViewById<ImageView>(R.id.modeImage).setImageResource(R.drawable.icon_tqms)
                findViewById<TextView>(R.id.modeText).text = "图墙模式"
            }
        } else {
            contentView.run {
                findViewById<ImageView>(R.id.modeImage).setImageResource(R.drawable.icon_lbms)
                findViewById<TextView>(R.id.modeText).text = "列表模式"
            }
        }
    }
}
