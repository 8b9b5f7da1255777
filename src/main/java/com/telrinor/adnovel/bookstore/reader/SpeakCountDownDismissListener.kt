/*
 * On click, closes the speech countdown view and returns to the speech settings view found in the
 * activity's layout.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import com.telrinor.adnovel.R

class SpeakCountDownDismissListener(
        private val countDownView: SpeakCountDownView,
        private val activity: BookReaderActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        countDownView.dismiss()
        activity.findViewById<SpeakSettingView>(R.id.speakSettingView).show()
    }
}
