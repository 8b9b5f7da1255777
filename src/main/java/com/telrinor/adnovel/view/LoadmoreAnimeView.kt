/*
 * List footer with two sub-layouts: loadMoreLayout shows a frame animation while more items load,
 * and noMoreLayout shows an end marker. The two are toggled independently, and the root view
 * itself stays visible.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.telrinor.adnovel.R

class LoadmoreAnimeView:FrameLayout {
    constructor(ctx:Context):super(ctx){
        LayoutInflater.from(context).inflate(R.layout.view_loadmore, this, true)
    }
    constructor(ctx: Context, attrs: AttributeSet):super(ctx, attrs){
        LayoutInflater.from(context).inflate(R.layout.view_loadmore, this, true)
    }

    /**
     * Changes only loadMoreLayout's visibility, not the root's, so noMoreLayout keeps its own
     * state. The cast needs the image's drawable to be an AnimationDrawable.
     */
    fun startAnime() {
        findViewById<LinearLayout>(R.id.loadMoreLayout).visibility = View.VISIBLE
        val animeView = findViewById<ImageView>(R.id.imageView)
        (animeView.drawable as AnimationDrawable).start()
    }

    fun stopAnime(){
        findViewById<LinearLayout>(R.id.loadMoreLayout).visibility = View.GONE
        val animeView = findViewById<ImageView>(R.id.imageView)
        (animeView.drawable as AnimationDrawable).stop()
    }

    /**
     * Works independently of startAnime and stopAnime, so both sub-layouts can be visible at once
     * unless callers prevent it.
     */
    fun setNoMore(noMore:Boolean){
        if(noMore){
            findViewById<FrameLayout>(R.id.noMoreLayout).visibility = View.VISIBLE
        }else{
            findViewById<FrameLayout>(R.id.noMoreLayout).visibility = View.GONE
        }
    }
}
