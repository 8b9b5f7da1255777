/*
 * Shows up to three books as detail cards. Each card is a FrameLayout holding cover, name, author,
 * description, category and serial status. The whole card is the click target, registered once at
 * construction, and carries its Book in the bookid tag for the base onClick.
 */
package com.telrinor.bookstore.templates

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.TemplateDTO

class Template2ViewHolder(view: View) : BooksTemplateViewHolder(view) {

    val bookLayouts = arrayOf<FrameLayout>(
        view.findViewById(R.id.layout1),
        view.findViewById(R.id.layout2),
        view.findViewById(R.id.layout3)
    )

    init {
        for (lay in bookLayouts) {
            setupOnBookClicked(lay)
        }
    }

    override fun setupBooks(books: List<TemplateDTO.Book>) {
        bookLayouts.forEachIndexed { index, it ->

            it.visibility = View.GONE

            val book = books.getOrNull(index)
            if (book != null) {
                it.visibility = View.VISIBLE
                it.setTag(R.id.bookid, book)

                // These lookups run inside the card, so the shared ids such as nameText resolve to
                // this card's own views and not to another card's.
                it.findViewById<RoundedImageView>(R.id.coverImage).loadBookCover(book.img)
                it.findViewById<TextView>(R.id.nameText).text = book.name
                it.findViewById<TextView>(R.id.authorText).text = book.pen_name
                it.findViewById<TextView>(R.id.descText).text = book.desc

                it.findViewById<TextView>(R.id.catText).text = book.cat_name
                it.findViewById<TextView>(R.id.statusText).text = book.serial_status
            }

        }
    }
}
