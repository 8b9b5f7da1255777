/*
 * On click, closes the main reader settings panel and then shows the reader settings view from the
 * activity's layout.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import com.telrinor.adnovel.R

class ReaderSettingClickListener(
        private val settingView: MainReaderSettingView,
        private val activity: BookReaderActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        settingView.dismiss()
        activity.findViewById<ReaderSettingView>(R.id.readerSettingView).show()
    }
}
