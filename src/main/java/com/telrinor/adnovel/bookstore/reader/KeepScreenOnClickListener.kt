/*
 * Toggles the keep-screen-on preference, setting the saved value, the button's checked look in the
 * brightness panel and the view pager's keepScreenOn flag to the same new state.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import android.widget.TextView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.view.SwipeViewPager

/**
 * 常亮开关
 */
class KeepScreenOnClickListener(
    private val brightnessSettingView: BrightnessReaderSettingView,
    private val activity: BookReaderActivity
 ) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The new state is the inverse of the stored one, so each click flips it, and all three
        // updates use this one value.
        val newState = activity.settingViewModel.getScreenOn().not()
        activity.settingViewModel.saveScreenOn(newState)

        brightnessSettingView.run {
            changeCheckState(newState, findViewById<TextView>(R.id.keepScreenOnButton))
        }
        activity.findViewById<SwipeViewPager>(R.id.viewPager).run {
            keepScreenOn = newState
        }
    }
}
