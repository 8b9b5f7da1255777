/*
 * Shows up to six books in card layouts, each with cover, name, author and serial status. Every
 * card is registered once as a click target and carries its Book in the bookid tag for the base
 * onClick.
 */
package com.telrinor.bookstore.templates

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.TemplateDTO

class Template4ViewHolder(view: View) : BooksTemplateViewHolder(view) {

    val bookLayouts = arrayOf<FrameLayout>(
        view.findViewById(R.id.bookLayout1),
        view.findViewById(R.id.bookLayout2),
        view.findViewById(R.id.bookLayout3),
        view.findViewById(R.id.bookLayout4),
        view.findViewById(R.id.bookLayout5),
        view.findViewById(R.id.bookLayout6)
    )

    init {
        for (lay in bookLayouts) {
            setupOnBookClicked(lay)
        }
    }

    override fun setupBooks(books: List<TemplateDTO.Book>) {

        // All six cards are hidden before binding, so a list of four leaves cards five and six
        // gone even if an earlier bind showed them.
        bookLayouts.forEach {
            it.visibility = View.GONE
        }

        // Card i takes books[i], so any entries past the sixth are not shown.
        bookLayouts.forEachIndexed { index, it ->

            val book = books.getOrNull(index)
            if (book != null) {
                it.visibility = View.VISIBLE
                it.setTag(R.id.bookid, book)

                it.findViewById<RoundedImageView>(R.id.bookCover).loadBookCover(book.img)
                it.findViewById<TextView>(R.id.bookName).text = book.name
                it.findViewById<TextView>(R.id.authorText).text = book.pen_name
                it.findViewById<TextView>(R.id.statusText).text = book.serial_status
            }

        }

    }

}
