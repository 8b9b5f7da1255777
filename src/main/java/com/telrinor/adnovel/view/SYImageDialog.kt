/*
 * Shows the image at url over the full screen: create loads it into the layout's ImageView with
 * Glide and closes the dialog when the image is tapped. Unlike the other dialogs it stays
 * cancelable, so the back key also dismisses it.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.GlideApp
import com.telrinor.adnovel.global.LocalAccountManager

class SYImageDialog(context: Context): AppCompatDialog(context) {
    companion object {
        fun create(context: Context, url: String): SYImageDialog {
            val dialog = SYImageDialog(context)
            dialog.setContentView(R.layout.dialog_image)
            // window is checked for null rather than forced with !!, and the full-size layout is
            // set in every mode, not only when the night mask is added.
            val window = dialog.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(0))
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            // fitCenter scales the image to fit inside the view while keeping its aspect ratio.
            GlideApp.with(context).load(url).fitCenter().into(dialog.findViewById<ImageView>(R.id.imageView)!!)
            dialog.findViewById<ImageView>(R.id.imageView)!!.setOnClickListener {
                dialog.dismiss()
            }
            if (LocalAccountManager.instance.readNightMode()) {
                val maskView = MaskView(context)
                maskView.setNightMode(true)
                dialog.window?.addContentView(maskView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            return dialog
        }
    }
}
