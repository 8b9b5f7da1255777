/*
 * Shows one featured book in a detail card, plus up to three smaller cover and title slots for the
 * books that follow it. The featured book has two click targets, the bookLayout card and the
 * firstCover frame, and setupBooks tags both with the same Book so either one resolves in the base
 * onClick. The small covers are registered and tagged the same way as in the three-cover template.
 */
package com.telrinor.bookstore.templates

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.TemplateDTO

class Template3ViewHolder(view: View) : BooksTemplateViewHolder(view) {
    val bookCovers = arrayOf<RoundedImageView>(
        itemView.findViewById(R.id.bookCover1),
        itemView.findViewById(R.id.bookCover2),
        itemView.findViewById(R.id.bookCover3)
    )

    val nameTexts = arrayOf<TextView>(
        itemView.findViewById(R.id.bookNameText1),
        itemView.findViewById(R.id.bookNameText2),
        itemView.findViewById(R.id.bookNameText3)
    )

    init {
        setupOnBookClicked(view.findViewById(R.id.bookLayout))

        setupOnBookClicked(view.findViewById(R.id.firstCover))

        for (cover in bookCovers) {
            setupOnBookClicked(cover)
        }

    }

    override fun setupBooks(books: List<TemplateDTO.Book>) {
        // Index 0 is always the featured book; the small covers start from index 1.
        val book = books.getOrNull(0)

        if (book != null) {
            itemView.findViewById<RoundedImageView>(R.id.coverImage).loadBookCover(book.img)

            itemView.findViewById<FrameLayout>(R.id.bookLayout).setTag(R.id.bookid, book)
            itemView.findViewById<FrameLayout>(R.id.firstCover).setTag(R.id.bookid, book)

            // Fields are looked up inside bookLayout because nameText is also the id the base
            // class uses on itemView for the template title.
            itemView.findViewById<FrameLayout>(R.id.bookLayout).findViewById<TextView>(R.id.nameText).text = book.name
            itemView.findViewById<FrameLayout>(R.id.bookLayout).findViewById<TextView>(R.id.authorText).text = book.pen_name
            itemView.findViewById<FrameLayout>(R.id.bookLayout).findViewById<TextView>(R.id.descText).text = book.desc

            itemView.findViewById<FrameLayout>(R.id.bookLayout).findViewById<TextView>(R.id.catText).text = book.cat_name
            itemView.findViewById<FrameLayout>(R.id.bookLayout).findViewById<TextView>(R.id.statusText).text = book.serial_status
        }

        // Covers are offset by one: cover 0 shows books[1]. Four books fill every slot, while
        // three books leave the last cover and title untouched.
        for ((index, roundedImageView) in bookCovers.withIndex()) {
           val book = books.getOrNull(index + 1)

            if (book != null) {
                roundedImageView.loadBookCover(book.img)
                roundedImageView.setTag(R.id.bookid, book)

                nameTexts[index].text = book.name
            }

        }

    }
}
