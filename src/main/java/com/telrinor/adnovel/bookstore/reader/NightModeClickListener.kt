/*
 * On click, saves the opposite of the stored night-mode flag through the activity's settings view
 * model, then closes the main settings panel.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import com.telrinor.adnovel.global.LocalAccountManager

class NightModeClickListener(
        private val settingView: MainReaderSettingView,
        private val activity: BookReaderActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.settingViewModel.saveNightMode(!LocalAccountManager.getInstance().readNightMode())
        settingView.dismiss()
    }
}
