package com.telrinor.adnovel.bookstore.reader

import android.view.View
import android.widget.TextView
import com.telrinor.adnovel.R

class SpeakCountDownM15Listener(
    private val speakCountDownView: SpeakCountDownView,
    private val activity: BookReaderActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The old countdown is cancelled first; once replaced, it can no longer be reached to stop
        // it.
        activity.speakCountDown.cancel()
        activity.speakCountDown = SpeakCountDown.newInstance(SpeakCountDown.Type.M15, activity.findViewById<SpeakSettingView>(R.id.speakSettingView).findViewById<TextView>(R.id.countDownText))
        activity.speakCountDown.onTimeUp = { activity.exitSpeakMode() }
        // The time picker closes and the speak settings panel shows again.
        speakCountDownView.dismiss()
        activity.findViewById<SpeakSettingView>(R.id.speakSettingView).show()
    }
}
