/*
 * Observes a download task and shows the progress layout only while the task's dlState is 1, with
 * a text giving the completed count over the total count.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.telrinor.adnovel.R
import com.telrinor.room.DLTask

/**
 * 下载任务进度观察者
 */
class DownloadTaskObserver(
    private val mainReaderSettingView: MainReaderSettingView
) : Observer<DLTask?> {
    override fun onChanged(t: DLTask?) {
        // Hidden first, so a null task or any other state leaves it gone; for example,
        // completeCount 3 and count 10 shows 正在下载中（3/10）.
        mainReaderSettingView.findViewById<FrameLayout>(R.id.dlprogressLayout).visibility = View.GONE
        if (t != null && t.dlState == 1) {
            mainReaderSettingView.findViewById<FrameLayout>(R.id.dlprogressLayout).visibility = View.VISIBLE
            mainReaderSettingView.findViewById<TextView>(R.id.dlprogressText).text = "正在下载中（${t.completeCount}/${t.count}）"
        }
    }
}
