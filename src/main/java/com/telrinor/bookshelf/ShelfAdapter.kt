/*
 * Abstract base adapter for shelf lists. It holds the list of books, a set of selected book ids
 * and callbacks for long clicks and selection changes. Outside edit mode it adds one footer row
 * after the books; subclasses create and bind the rows.
 */
package com.telrinor.bookshelf

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telrinor.room.ShelfBook

/**
 * 书架 适配器基类
 */
abstract class ShelfAdapter<VH : RecyclerView.ViewHolder>(val isEditMode: Boolean = false) :
    RecyclerView.Adapter<VH>() {
    companion object {
        val type_item = 0
        var type_foot = 1
            private set
    }

    var onItemLongClicked: (() -> Unit)? = null
    var onSelectChanged: ((selectedBookIds:Set<Long>) -> Unit)? = null
    var dataSet: List<ShelfBook> = emptyList()

    protected val mutableSelectBookIds = mutableSetOf<Long>()
    /**
     * Read-only view of the same set as mutableSelectBookIds, so it always shows the current
     * selection and is what onSelectChanged receives.
     */
    val selectBookIds: Set<Long> = mutableSelectBookIds

    /**
     * Compares only sizes: with 3 books and 3 selected ids this is true. An empty list never
     * counts as all selected.
     */
    val isSelectAll: Boolean
        get() = dataSet.size == selectBookIds.size && dataSet.isNotEmpty()

    override fun getItemCount(): Int {
        return if (isEditMode) {
            dataSet.size
        } else {
            // The extra row is the footer: 5 books give 6 rows, and getItemViewType returns
            // type_foot for position 5.
            dataSet.size + 1
        }
    }

    fun selectAll() {
        for (item in dataSet) {
            mutableSelectBookIds.add(item.bookId)
        }
        notifyDataSetChanged()
        onSelectChanged?.invoke(selectBookIds)
    }

    fun unSelectAll() {
        mutableSelectBookIds.clear()
        notifyDataSetChanged()
        onSelectChanged?.invoke(selectBookIds)
    }

    override fun getItemViewType(position: Int): Int {
        return if (isEditMode) {
            type_item
        } else {
            if (position == itemCount - 1) {
                type_foot
            } else {
                type_item
            }
        }
    }

    class FootViewHolder(view:View) : RecyclerView.ViewHolder(view)
}
