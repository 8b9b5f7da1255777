/*
 * Folds the cover image away over 600 ms, then hides it completely.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import android.widget.ImageView
import com.telrinor.adnovel.R

class BookCoverZoomRunnable internal constructor(private val activity: BookReaderActivity) :
    Runnable {
    override fun run() {
        // A pivot of 0 pins the left edge, so shrinking scaleX to 0 collapses the cover leftward.
        activity.findViewById<ImageView>(R.id.bookCoverImage).pivotX = 0F
        activity.findViewById<ImageView>(R.id.bookCoverImage)
            .animate().scaleX(0F).setDuration(600)
            .withEndAction {
                // GONE rather than INVISIBLE also frees the layout space the cover held.
                activity.findViewById<ImageView>(R.id.bookCoverImage).visibility = View.GONE
            }
    }
}
