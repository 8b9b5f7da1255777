/*
 * When the cover animation ends, this listener makes the background fill its FrameLayout, hides
 * the animated image and starts the reader with no transition. Half a second later it detaches the
 * cover animation view from its parent. Only onAnimationEnd does work.
 */
package com.telrinor.adnovel.bookstore.reader

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseActivity

/**
 * 封面动画结束后打开阅读器
 */
class BookReaderStartWithAnimeListener internal constructor(
    val activity: BaseActivity,
    val background: View,
    val animView: ImageView,
    val context: Context,
    val imageView: ImageView,
    val originalPos: IntArray,
    val bookId: Long,
    val entrance: String?
) : Animation.AnimationListener{

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        // The as? cast yields null when the background is not in a FrameLayout, and the resize is
        // then skipped instead of throwing.
        val params = background.layoutParams as? FrameLayout.LayoutParams
        if (params != null) {
            params.topMargin = 0
            params.leftMargin = 0
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Assigning layoutParams back makes the view request a new layout; changing the fields
            // alone would not.
            background.layoutParams = params
        }
        animView.visibility = View.GONE

        val intent = BookReaderActivity.createIntent(context, bookId, entrance = entrance)
        // Without a system transition, the cover animation leads straight into the reader.
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION

        context.startActivity(intent)
        val anime = activity.window.findViewById<View>(R.id.coverAnimeView)
        if (anime != null) {
            anime.let {
                // The 500 ms delay keeps the view on screen while the reader opens; if it was not
                // found, no cleanup is scheduled.
                it.postDelayed({
                    val parent = it.parent
                    if (parent is ViewGroup){
                        parent.removeView(it)
                    }
                }, 500)
            }
        }
    }
}
