/*
 * Click handler that closes all open layers, saves the cover page-turn type, then finishes the
 * reader and starts it again for the same book id.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel

/**
 * 覆盖翻页
 */
class CoverPageTypeClickListener(
    private val settingView: ReaderSettingView,
    private val activity: BookReaderActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.dismissAllLayer()

        // The `!!` throws if the setting view has no view model yet, before the restart below
        // runs.
        settingView.settingViewModel!!.savePageType(ReaderSettingViewModel.PageType.覆盖)
        activity.finish()
        BookReaderActivity.start(activity, activity.bookId)
    }
}
