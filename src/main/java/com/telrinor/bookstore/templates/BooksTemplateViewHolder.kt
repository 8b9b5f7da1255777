/*
 * Binds a template row's title and its "all" button, then passes the row's book list to the
 * subclass's setupBooks. One click listener serves both the "all" button and every book view a
 * subclass registers through setupOnBookClicked. It tells them apart by comparing the clicked view
 * with the button, and otherwise reads the Book that setupBooks stored in the view's bookid tag.
 */
package com.telrinor.bookstore.templates

import android.view.View
import android.widget.TextView

import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.global.ListFragmentActivity
import com.telrinor.adnovel.http.TemplateDTO

abstract class BooksTemplateViewHolder(view: View) : TemplateViewHolder(view), View.OnClickListener {

    var onBookClicked: ((TemplateDTO, TemplateDTO.Book) -> Unit)? = null

    override fun setupData(data: TemplateDTO) {
        super.setupData(data)
        itemView.findViewById<TextView>(R.id.nameText).text = data.name

        // The button is shown only when second_id exists, which is the same condition onClick
        // needs before it can open the second-level list.
        if (data.second_id == null) {
            itemView.findViewById<TextView>(R.id.allButton).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.allButton).visibility = View.VISIBLE
        }

        itemView.findViewById<TextView>(R.id.allButton).setOnClickListener(this)

        setupBooks(data.templatebook)
    }

    abstract fun setupBooks(books: List<TemplateDTO.Book>)

    fun setupOnBookClicked(view: View) {
        view.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v == itemView.findViewById<TextView>(R.id.allButton)) {
            val dto = templateDTO
            if (dto != null && dto.second_id != null) {
                ListFragmentActivity.startSecondTemplateList(v.context, dto.second_id,
                    dto.name)
            }
        } else {
            // A view whose bookid tag holds no Book, such as a slot that setupBooks never filled,
            // is ignored.
            val book = v.getTag(R.id.bookid) as? TemplateDTO.Book
            if (book != null) {
                onBookClicked?.invoke(templateDTO!!, book)
                BookDetailActivity.startActivity(v.context, book.book_id, "首页推荐位")
            }
        }
    }
}
