/*
 * Acts as the header view for the dinuscxj pull-to-refresh library. The library calls the
 * IRefreshStatus callbacks as the pull changes state, and each callback updates the status text
 * and starts, stops or rewinds the frame animation in the image.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dinuscxj.refresh.IRefreshStatus
import com.telrinor.adnovel.R

class RefreshView(context: Context): FrameLayout(context), IRefreshStatus{

    init {
        LayoutInflater.from(context).inflate(R.layout.view_refresh, this, true)
        findViewById<TextView>(R.id.text).text = "下拉刷新"
    }

    /**
     * Looked up again on each access; the image in view_refresh must hold an AnimationDrawable, or
     * the cast throws.
     */
    val anime: AnimationDrawable
        get() {
            return findViewById<ImageView>(R.id.image).drawable as AnimationDrawable
        }

    override fun pullProgress(pullDistance: Float, pullProgress: Float) {

    }

    override fun refreshing() {
        anime.start()
        findViewById<TextView>(R.id.text).text = "正在努力加载"
    }

    override fun pullToRefresh() {
        findViewById<TextView>(R.id.text).text = "松开加载"
    }

    override fun refreshComplete() {
        anime.stop()
        findViewById<TextView>(R.id.text).text = "下拉刷新"
    }

    override fun reset() {
        // Passing restart as true makes the AnimationDrawable go back to its first frame.
        anime.setVisible(true, true)
        findViewById<TextView>(R.id.text).text = "下拉刷新"
    }

    override fun releaseToRefresh() {

    }
}
