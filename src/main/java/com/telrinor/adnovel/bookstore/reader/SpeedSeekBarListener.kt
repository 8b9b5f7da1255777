/*
 * Seek bar listener for speech speed: during a drag it only rewrites the label from speedText, and
 * it sets the synthesizer's speed and restarts speech once, when the touch ends.
 */
package com.telrinor.adnovel.bookstore.reader

import android.widget.SeekBar
import android.widget.TextView
import com.telrinor.adnovel.R
import timber.log.Timber

class SpeedSeekBarListener internal constructor(
    private val speakSettingView: SpeakSettingView,
    private val speedText: ArrayList<String>,
    private val activity: BookReaderActivity
) :
    SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is ignored, so setting progress from code also updates the label; speedText
        // needs an entry for each progress value.
        speakSettingView.findViewById<TextView>(R.id.speedTextView).text = "语速：" + speedText[progress]
        Timber.e("speedSeekbar: onProgressChanged")
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        Timber.e("speedSeekbar: onStartTrackingTouch")
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val synthesizer = activity.anSyntherizer
        // Applying the speed only on release avoids a restart for every intermediate value.
        synthesizer?.setSpeakSpeed(seekBar.progress)
        synthesizer?.restart()
    }
}
