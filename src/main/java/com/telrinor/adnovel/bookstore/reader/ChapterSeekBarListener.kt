/*
 * Drives the chapter seek bar in the main reader settings panel. Touching the bar records its
 * starting progress on the activity and shows a preview overlay. Dragging fills the overlay with
 * the current page title and the current fragment's progress text. Releasing jumps the current
 * chapter fragment to the chosen progress. The overlay is hidden two seconds after release by the
 * CountDownTimer held in countDown, and each release cancels and replaces that timer.
 */
package com.telrinor.adnovel.bookstore.reader

import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.view.SwipeViewPager

class ChapterSeekBarListener(
    private val settingView: MainReaderSettingView,
    private val activity: BookReaderActivity
) : SeekBar.OnSeekBarChangeListener {
    /**
     * Holds the pending hide timer, so a second release within two seconds restarts the delay
     * instead of letting the older timer hide the overlay early.
     */
    var countDown: CountDownTimer? = null
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        val seekTitleView = settingView.findViewById<TextView>(R.id.seekChapterNameText)
        seekTitleView.text = activity.adapter.getPageTitle(activity.findViewById<SwipeViewPager>(R.id.viewPager)!!.currentItem)

        val seekProgressText = settingView.findViewById<TextView>(R.id.seekChapterProgressText)
        // Cleared first so stale text does not remain when there is no current fragment or it
        // returns null for this progress.
        seekProgressText.text = ""
        activity.currChapterReadFragment?.getProgressText(progress)?.run {
            seekProgressText.text = this
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        activity.seekLastProgress = seekBar!!.progress
        val layout = settingView.findViewById<FrameLayout>(R.id.seekChapterLayout)
        layout.visibility = View.VISIBLE
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        activity.currChapterReadFragment?.toProgress(seekBar!!.progress)
        countDown?.cancel()
        // Hide the chapter preview two seconds after the user lets go
        countDown = object : CountDownTimer(2000, 1000) {
            override fun onFinish() {
                val layout = settingView.findViewById<FrameLayout>(R.id.seekChapterLayout)
                layout.visibility = View.GONE
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        countDown?.start()
    }
}
