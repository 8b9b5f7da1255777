/*
 * On click, dismisses the main reader settings panel and then shows the brightness settings view
 * found in the activity's layout.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import com.telrinor.adnovel.R

class BrightnessSettingClickListener(
        private val settingView: MainReaderSettingView,
        private val activity: BookReaderActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        settingView.dismiss()
        activity.findViewById<BrightnessReaderSettingView>(R.id.brightnessReaderSettingView).show()
    }
}
