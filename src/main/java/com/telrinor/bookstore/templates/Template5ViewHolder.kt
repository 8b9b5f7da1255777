/*
 * Binds one template item that shows up to six books: the first book fills the large card in
 * bookLayout, and the next five fill the five compact rows in bookLayouts. Each filled layout
 * stores its book as a tag under R.id.bookid, and all six layouts are passed to setupOnBookClicked
 * once at construction.
 */
package com.telrinor.bookstore.templates

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.TemplateDTO

import kotlinx.android.synthetic.main.item_template_5.view.*

class Template5ViewHolder(view: View) : BooksTemplateViewHolder(view) {

    // Row views in display order; row i shows books[i + 1], so this order decides which book lands
    // in which row.
    val bookLayouts = arrayOf(
        view.findViewById<LinearLayout>(R.id.bookLayout1), view.findViewById<LinearLayout>(R.id.bookLayout2), view.findViewById<LinearLayout>(R.id.bookLayout3),
        view.findViewById<LinearLayout>(R.id.bookLayout4), view.findViewById<LinearLayout>(R.id.bookLayout5)
    )

    init {
        setupOnBookClicked(itemView.findViewById<FrameLayout>(R.id.bookLayout))
        bookLayouts.forEach {
            setupOnBookClicked(it)
        }
    }

    override fun setupBooks(books: List<TemplateDTO.Book>) {

        // 第1个是主图
        books.getOrNull(0)?.let { book ->
            itemView.findViewById<RoundedImageView>(R.id.coverImage).loadBookCover(book.img)
            itemView.findViewById<FrameLayout>(R.id.bookLayout).setTag(R.id.bookid, book)
            itemView.findViewById<FrameLayout>(R.id.bookLayout).nameText.text = book.name
            itemView.findViewById<FrameLayout>(R.id.bookLayout).authorText.text = book.pen_name
            itemView.findViewById<FrameLayout>(R.id.bookLayout).descText.text = book.desc
            itemView.findViewById<FrameLayout>(R.id.bookLayout).catText.text = book.cat_name
            itemView.findViewById<FrameLayout>(R.id.bookLayout).statusText.text = book.serial_status
        }


        bookLayouts.forEachIndexed { index, layoutView ->
            layoutView.run {
                // Hiding first matters because holders are recycled: with 3 books, rows 1 and 2
                // show books 1 and 2, and rows 3 to 5 stay hidden instead of keeping older
                // content.
                visibility = View.GONE
                // 第2个开始才是文字简介
                books.getOrNull(index + 1)?.let { book ->
                    visibility = View.VISIBLE
                    setTag(R.id.bookid, book)
                    findViewById<TextView>(R.id.itemNameText).text = book.name
                    findViewById<TextView>(R.id.itemCatText).text = "【${book.cat_name}】"
                    findViewById<TextView>(R.id.itemStatusText).text = book.serial_status
                }
            }
        }

    }

}
