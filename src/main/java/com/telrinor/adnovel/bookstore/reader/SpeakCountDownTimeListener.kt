package com.telrinor.adnovel.bookstore.reader

import android.view.View
import android.widget.TextView
import com.telrinor.adnovel.R

/**
 * Starts a timed countdown (M15, M30, M60 or M90) that leaves speak mode when it runs out.
 */
class SpeakCountDownTimeListener(
    private val type: SpeakCountDown.Type,
    private val speakCountDownView: SpeakCountDownView,
    private val activity: BookReaderActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The old countdown is cancelled first; once replaced, it can no longer be reached to stop
        // it.
        activity.speakCountDown.cancel()
        activity.speakCountDown = SpeakCountDown.newInstance(type, activity.findViewById<SpeakSettingView>(R.id.speakSettingView).findViewById<TextView>(R.id.countDownText))
        activity.speakCountDown.onTimeUp = { activity.exitSpeakMode() }
        // The time picker closes and the speak settings panel shows again.
        speakCountDownView.dismiss()
        activity.findViewById<SpeakSettingView>(R.id.speakSettingView).show()
    }
}
