/*
 * Switches speech to the 离线男声 model by stopping playback, loading the model, marking it selected
 * in the settings view and restarting. Nothing happens, including the UI change, when the activity
 * has no synthesizer.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import com.telrinor.adnovel.tts.ANSyntherizer

class OfflineMaleVoiceListener internal constructor(
    private val speakSettingView: SpeakSettingView,
    private val activity: BookReaderActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val synthesizer = activity.anSyntherizer
        if (synthesizer != null) {
            synthesizer.stop()
            synthesizer.loadModel(ANSyntherizer.SoundModel.离线男声)
            speakSettingView.changeVoiceTypeUI(ANSyntherizer.SoundModel.离线男声)
            synthesizer.restart()
        }
    }
}
