/*
 * Flips the stored read mode in the account manager, then has the brightness panel refresh its
 * buttons and the activity refresh its mask view.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import com.telrinor.adnovel.global.LocalAccountManager

/**
 * 阅读模式切换按钮
 */
class ReadModeClickListener(
    private val brightnessSettingView: BrightnessReaderSettingView,
    private val activity: BookReaderActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val instance = LocalAccountManager.getInstance()
        // The save comes first, so both refresh calls run after the mode has changed.
        instance.saveReadMode(instance.readReadMode().not())
        brightnessSettingView.refButtonState()
        activity.refMaskView()
    }
}
