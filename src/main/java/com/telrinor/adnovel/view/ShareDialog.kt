package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.LocalAccountManager
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * A bottom sheet of share targets: WeChat friends and Moments.
 */
class ShareDialog(context: Context) : AppCompatDialog(context) {

    init {
        setContentView(R.layout.dialog_share)
        window!!.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setCancelable(true)
        findViewById<TextView>(R.id.cancelButton)!!.setOnClickListener { dismiss() }
        if (LocalAccountManager.getInstance().readNightMode()) {
            val maskView = MaskView(context)
            maskView.setNightMode(true)
            window?.run {
                // The window grows to the whole screen so the mask covers it; the sheet keeps to
                // the bottom through its layout_gravity.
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
    }

    /**
     * onPlatform gets the chosen target; the sheet closes first.
     */
    fun setup(onPlatform: (SHARE_MEDIA) -> Unit) {
        findViewById<TextView>(R.id.wechatButton)!!.setOnClickListener {
            dismiss()
            onPlatform(SHARE_MEDIA.WEIXIN)
        }
        findViewById<TextView>(R.id.momentsButton)!!.setOnClickListener {
            dismiss()
            onPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
        }
    }
}
