/*
 * Clears the read-aloud timer. It resets the timer label on the speech settings view, cancels the
 * running countdown and replaces it with a NONE-type SpeakCountDown, then moves from the countdown
 * view back to speech settings.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import android.widget.TextView
import com.telrinor.adnovel.R

class SpeakCountDownResetListener(
        private val countDownView: SpeakCountDownView,
        private val activity: BookReaderActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val speakSettingView = activity.findViewById<SpeakSettingView>(R.id.speakSettingView)
        speakSettingView.findViewById<TextView>(R.id.countDownText).text = "定时"
        activity.speakCountDown.cancel()
        activity.speakCountDown = SpeakCountDown.newInstance(SpeakCountDown.Type.NONE)
        // Set on the new instance so that when its time is up, speak mode still exits.
        activity.speakCountDown.onTimeUp = { activity.exitSpeakMode() }
        countDownView.dismiss()
        activity.findViewById<SpeakSettingView>(R.id.speakSettingView).show()
    }
}
