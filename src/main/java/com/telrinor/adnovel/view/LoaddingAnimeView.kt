/*
 * Loading overlay that inflates a layout holding an animated image and paints an opaque white
 * background, so content beneath is hidden. startAnime shows the view and starts the frame
 * animation; stopAnime hides the view and stops it.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.telrinor.adnovel.R

class LoaddingAnimeView:FrameLayout {
    constructor(ctx:Context):super(ctx){
        LayoutInflater.from(context).inflate(R.layout.view_loadinganime, this, true)
        setBackgroundColor(0xFFFFFFFF.toInt())
    }
    constructor(ctx: Context, attrs: AttributeSet):super(ctx, attrs){
        LayoutInflater.from(context).inflate(R.layout.view_loadinganime, this, true)
        setBackgroundColor(0xFFFFFFFF.toInt())
    }

    /**
     * Casts the ImageView's drawable to AnimationDrawable, so the layout's image must be an
     * animation drawable or the cast throws.
     */
    fun startAnime() {
        visibility = View.VISIBLE
        val animeView = findViewById<ImageView>(R.id.imageView)
        (animeView.drawable as AnimationDrawable).start()
    }

    fun stopAnime(){
        visibility = View.GONE
        val animeView = findViewById<ImageView>(R.id.imageView)
        (animeView.drawable as AnimationDrawable).stop()
    }
}
