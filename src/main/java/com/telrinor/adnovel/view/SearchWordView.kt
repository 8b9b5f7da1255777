/*
 * Inflates view_searchword into this frame, gives the word's text a light grey pill background
 * with 15dp corners converted to pixels, and remembers the last word set so that clicks report it.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.telrinor.adnovel.R

/**
 * A search-history keyword chip; tapping it hands its word to the onTextClick listener.
 */
class SearchWordView(context: Context) : FrameLayout(context) {

    private val wordText: TextView
    private var word = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.view_searchword, this, true)
        wordText = findViewById<TextView>(R.id.wordText)!!
        wordText.background = GradientDrawable().apply {
            setColor(0xfff5f5f5.toInt())
            cornerRadius = 15 * resources.displayMetrics.density
        }
    }

    fun setText(text: String) {
        word = text
        wordText.text = text
    }

    fun onTextClick(listener: (String) -> Unit) {
        // word is read when the click happens, so a later setText changes what the listener gets.
        wordText.setOnClickListener { listener(word) }
    }
}
