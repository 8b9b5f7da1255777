/*
 * Raises speech speed by one step: it passes the view model's speed plus one to the synthesizer,
 * restarts speaking, then refreshes the label and seek bar.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.telrinor.adnovel.R

class SpeedUpListener internal constructor(
    private val speakSettingView: SpeakSettingView,
    private val speedText: ArrayList<String>,
    private val activity: BookReaderActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        // With no view model, nothing changes at all; with no synthesizer, the label and seek bar
        // are still refreshed.
        if (speakSettingView.settingViewModel != null) {
            val synthesizer = activity.anSyntherizer
            synthesizer?.setSpeakSpeed(
                speakSettingView.settingViewModel!!.getSpeakSpeed()
                        + 1
            )

            synthesizer?.restart()
            // The speed is read back from the view model rather than reusing the computed value.
            // It also indexes speedText, so speed 5 shows "语速：" plus speedText[5].
            speakSettingView.findViewById<TextView>(R.id.speedTextView).text = "语速：" + speedText[speakSettingView.settingViewModel!!.getSpeakSpeed()]

            speakSettingView.findViewById<SeekBar>(R.id.speedSeekbar).progress = speakSettingView.settingViewModel!!.getSpeakSpeed()
        }
    }
}
