/*
 * Shows up to three books as cover and title pairs. Each cover is registered once as a click
 * target at construction. Each bind stores the Book in that cover's bookid tag, where the base
 * onClick looks it up.
 */
package com.telrinor.bookstore.templates

import android.view.View
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.TemplateDTO

class Template1ViewHolder(view: View) : BooksTemplateViewHolder(view) {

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
        for (cover in bookCovers) {
            setupOnBookClicked(cover)
        }
    }

    override fun setupBooks(books: List<TemplateDTO.Book>) {

        // Slot i takes books[i]. getOrNull keeps a short list from throwing: with two books, index
        // 2 yields null and that cover, title and tag are left as they were.
        bookCovers.forEachIndexed { index, roundedImageView ->

            val book = books.getOrNull(index)
            if (book != null) {
                roundedImageView.loadBookCover(book.img)
                roundedImageView.setTag(R.id.bookid, book)

                nameTexts[index].text = book.name
            }

        }

    }

}
