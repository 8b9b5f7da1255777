/*
 * Shows shelf books as list rows followed by a footer row, choosing the layout by view type and
 * wiring the tap and long-press handlers once, when each holder is created. The handlers read the
 * holder's current book at click time, so onBindViewHolder must set holder.data before a row can
 * be tapped. In edit mode, a tap toggles the book id in the inherited selection set, rebinds every
 * row and reports the selection. Otherwise, a tap posts an analytics event and opens the reader.
 */
package com.telrinor.bookshelf

import android.text.TextUtils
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
import kotlinx.android.synthetic.main.item_shelfbooklist.view.*

class ListShelfAdapter(isEditMode:Boolean=false): ShelfAdapter<ListShelfAdapter.ViewHolder>(isEditMode) {

     // Listeners are set here, not in bind, so a recycled holder keeps them and picks up whichever
     // book was bound last.
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListShelfAdapter.ViewHolder {

            return if (viewType == type_foot){
                LayoutInflater.from(parent.context).inflate(R.layout.item_shelfbooklistadd,parent,false).let { view->
                    ViewHolder(view).also {
                        it.itemView.setOnClickListener{
                            // A footer tap goes back to the main screen with the argument 1.
                            MainActivity.returnToMain(it.context,1)
                        }
                    }
                }
            }else{ // 书籍
                LayoutInflater.from(parent.context).inflate(R.layout.item_shelfbooklist, parent, false).let {
                    ViewHolder(it).also {holder->
                        holder.itemView.setOnClickListener{
                            // isEditMode is checked at click time, but the edit layout's
                            // visibility below is fixed only when the holder is created.
                            if(isEditMode){
                                val id=holder.data.bookId
                                // This is a toggle: tapping a selected book removes its id, and
                                // tapping an unselected one adds it.
                                if(mutableSelectBookIds.contains(id)){
                                    mutableSelectBookIds.remove(id)
                                }else{
                                    mutableSelectBookIds.add(id)
                                }
                                // Every row is rebound so that each select image again matches the
                                // set.
                                notifyDataSetChanged()
                                onSelectChanged?.invoke(selectBookIds)
                            }else{
                                UMAnalytics.postEvent(
                                    it.context,
                                    UMEvent.书架页_点击书籍,
                                    mapOf("bookname" to holder.data.name)
                                )
                                BookReaderActivity.startWithAnime(holder.itemView.context,holder.data.bookId,holder.itemView.coverImage,"书架页")
                            }

                        }
                        // Returning true consumes the long press, so the plain click handler does
                        // not also fire.
                        holder.itemView.setOnLongClickListener {
                            onItemLongClicked?.invoke()
                            true
                        }
                        it.editLayout.visibility=if(isEditMode){View.VISIBLE}else{View.GONE}
                    }
                }
            }
       }

        override fun onBindViewHolder(holder: ListShelfAdapter.ViewHolder, position: Int) {
            // Any position that is not type_item is treated as the footer.
            if (getItemViewType(position) ==type_item){
                val book = dataSet[position]
                holder.data=book
                holder.itemView.nameText.text = book.name
                holder.itemView.coverImage.loadBookCover(book.img)
                // The label shows serialStatus itself only when it equals this literal; otherwise
                // it shows the latest chapter name.
                if("完本"==book.serialStatus){
                    holder.itemView.stateText.text = "更新进度：${book.serialStatus}"
                }else{
                    holder.itemView.stateText.text = "更新进度：${book.lastChapterName}"
                }
                // TextUtils.isEmpty covers both null and "", and either falls back to the
                // placeholder text.
                val readChapterName=if(TextUtils.isEmpty(book.userBookChapterName)){"未读"}else{book.userBookChapterName}
                holder.itemView.progressText.text = "阅读进度：$readChapterName"
                // Only the value 1 shows the update tag; any other value hides it.
                if(book.updataState==1){
                    holder.itemView.updateTag.visibility=View.VISIBLE
                }else{
                    holder.itemView.updateTag.visibility=View.GONE
                }
                val isSelected=mutableSelectBookIds.contains(book.bookId)
                holder.itemView.selectImage.setImageResource(if(isSelected)R.drawable.edmodeselected else R.drawable.edmodeunselected)
            }else{
                // INVISIBLE, unlike GONE, hides the footer but keeps its space when there are no
                // books.
                if(dataSet.isEmpty()){
                    holder.itemView.visibility=View.INVISIBLE
                }else{
                    holder.itemView.visibility=View.VISIBLE
                }
            }
        }
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Reading this before the first bind throws, and footer holders never set it.
             */
            lateinit var data: ShelfBook
        }
    }
