/*
 * Click handler that replaces the current speak countdown with a one-chapter countdown tied to the
 * speak panel's countDownText view, then closes the countdown picker and shows the speak settings
 * panel again.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import android.widget.TextView
import com.telrinor.adnovel.R

class SpeakCountDownOneChapterListener(
    private val speakCountDownView: SpeakCountDownView,
    private val activity: BookReaderActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The old countdown is cancelled before the new one replaces it.
        activity.speakCountDown.cancel()
        // Unlike SpeakCountDownTimeListener, no onTimeUp handler is set on this countdown.
        activity.speakCountDown = SpeakCountDown.newInstance(SpeakCountDown.Type.OneChapter, activity.findViewById<SpeakSettingView>(R.id.speakSettingView).findViewById<TextView>(R.id.countDownText))
        speakCountDownView.dismiss()
        activity.findViewById<SpeakSettingView>(R.id.speakSettingView).show()
    }
}
