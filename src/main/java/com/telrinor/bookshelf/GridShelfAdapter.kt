/*
 * Shows shelf books in a grid with a trailing footer cell. Taps either open the reader or, in edit
 * mode, toggle a book's selection. Selection is kept in the inherited mutableSelectBookIds set.
 * Each toggle redraws the whole list so every cell's check image matches the set, then reports
 * selectBookIds to onSelectChanged. Long presses go to onItemLongClicked, and the footer cell goes
 * back to the main screen.
 */
package com.telrinor.bookshelf

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.telrinor.adnovel.MainActivity
import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.reader.BookReaderActivity
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.room.ShelfBook
import kotlinx.android.synthetic.main.item_shelfbookgrid.view.*

class GridShelfAdapter(isEditMode:Boolean =false) : ShelfAdapter<GridShelfAdapter.ViewHolder>(isEditMode) {

    // data is set in onBindViewHolder for book cells only; footer holders never assign it, and
    // their click handler never reads it.
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var data: ShelfBook
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridShelfAdapter.ViewHolder {

        if (viewType == ShelfAdapter.type_foot) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shelfbookgridadd, parent, false)
            return ViewHolder(view).apply {
                itemView.setOnClickListener {
                    // The footer cell calls returnToMain with argument 1 instead of opening a
                    // book.
                    MainActivity.returnToMain(it.context, 1)
                }
            }
        }
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_shelfbookgrid, parent, false))
            .apply {
                itemView.setOnClickListener {
                    // isEditMode is read at click time, so the same listener handles both modes.
                    if(isEditMode){
                        val id = data.bookId
                        if (mutableSelectBookIds.contains(id)) {
                            mutableSelectBookIds.remove(id)
                        } else {
                            mutableSelectBookIds.add(id)
                        }
                        // The whole list is refreshed rather than one item, because
                        // onBindViewHolder picks each select image from the shared set.
                        notifyDataSetChanged()
                        onSelectChanged?.invoke(selectBookIds)
                    }else{
                        UMAnalytics.postEvent(it.context, UMEvent.书架页_点击书籍, mapOf("bookname" to data.name))
                        BookReaderActivity.startWithAnime(itemView.context, data.bookId,itemView.coverImage,"书架页")
                    }
                }
                itemView.setOnLongClickListener {
                    onItemLongClicked?.invoke()
                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    return@setOnLongClickListener true
                }

                // This is set only at creation, because onBindViewHolder never touches editLayout.
                // It therefore follows the mode the adapter had when the holder was made.
                itemView.editLayout.visibility = if (isEditMode) View.VISIBLE else View.GONE
            }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == ShelfAdapter.type_item) {
            val data = dataSet[position]
            holder.data = data
            holder.itemView.nameText.text = data.name
            holder.itemView.coverImage.loadBookCover(data.img)
            // Only an updataState of exactly 1 shows the update tag. Any other value hides it,
            // which also resets recycled views.
            if (data.updataState == 1) {
                holder.itemView.updateTag.visibility = View.VISIBLE
            } else {
                holder.itemView.updateTag.visibility = View.GONE
            }

            holder.itemView.selectImage.setImageResource(
                if(mutableSelectBookIds.contains(data.bookId)) R.drawable.edmodeselected else R.drawable.edmodeunselected
            )

        } else {
            // With no books the footer stays in the layout but is not drawn; INVISIBLE, unlike
            // GONE, keeps its size.
            if (dataSet.isEmpty()) holder.itemView.visibility = View.INVISIBLE else holder.itemView.visibility = View.VISIBLE
        }
    }

}
