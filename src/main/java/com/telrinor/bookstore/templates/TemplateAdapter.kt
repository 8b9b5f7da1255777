/*
 * Adapter for a paged list of TemplateDTO items that picks a layout for each item from its type
 * and template numbers. getItemViewType packs both numbers into one int, onCreateViewHolder
 * unpacks it to inflate one of five book templates, and onBindViewHolder hands the item to the
 * holder's setupData. The click callback and the channel name are copied into each holder when it
 * is created.
 */
package com.telrinor.bookstore.templates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.PageableAdapter
import com.telrinor.adnovel.http.TemplateDTO

class TemplateAdapter : PageableAdapter<RecyclerView.ViewHolder, TemplateDTO>() {

    /**
     * 监听模版内书籍的点击事件
     */
    var onBookClicked: ((item: TemplateDTO, book: TemplateDTO.Book) -> Unit)? = null

    /**
     *  是否显示全部的按钮
     */
    var isShowAllButton = true

    var channelName = ""

    @Deprecated("这个实现里  这方法永远不会被调用", ReplaceWith("onCreateViewHolder"))
    override fun getItemLayout(): Int = 0

    @Deprecated("这个实现里  这方法永远不会被调用", ReplaceWith("onCreateViewHolder"))
    override fun onCreateViewHolder(itemView: View): RecyclerView.ViewHolder {
        return EmptyTemplateViewHolder(itemView)
    }

    /**
     * Example: type 2 and template 5 give 2 shl 12 or 5 = 8197; 8197 and 0xfff is 5, and 8197 shr
     * 12 is 2, so a Template5ViewHolder is inflated. Any other type or template gets an
     * EmptyTemplateViewHolder over a bare View.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {

        // 真正的模版id
        val templateId = viewType.and(0xfff)

        // 书籍列表模版id
        if (viewType shr 12 == 2) {
            val holder = when (templateId) {
                1 -> inflateItemView(parent, R.layout.item_template_1).let { Template1ViewHolder(it) }
                2 -> inflateItemView(parent, R.layout.item_template_2).let { Template2ViewHolder(it) }
                3 -> inflateItemView(parent, R.layout.item_template_3).let { Template3ViewHolder(it) }
                4 -> inflateItemView(parent, R.layout.item_template_4).let { Template4ViewHolder(it) }
                5 -> inflateItemView(parent, R.layout.item_template_5).let { Template5ViewHolder(it) }
                else -> null
            }

            if (holder != null) {
                // These values are copied, so setting onBookClicked or channelName on the adapter
                // later does not reach holders that already exist.
                holder.run {
                    onBookClicked = this@TemplateAdapter.onBookClicked
                    channelName = this@TemplateAdapter.channelName
                }
                return holder
            }
        }

        return EmptyTemplateViewHolder(View(parent.context))
    }

    private fun inflateItemView(parent: ViewGroup, layoutId: Int): View = LayoutInflater.from(parent.context)
        .inflate(layoutId, parent, false)


    override fun getItemCount(): Int = dataSet.size

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder above only ever returns TemplateViewHolder
        // instances.
        val holder = h as TemplateViewHolder
        if (!isShowAllButton) {
            holder.itemView.findViewById<View>(R.id.showAllButton)?.run {
                visibility = View.GONE
            }
        }

        val templateDTO = dataSet[position]
        holder.setupData(templateDTO)
    }

    override fun getItemViewType(position: Int): Int {
        val templateDTO = dataSet[position]
        return templateDTO.type shl 12 or templateDTO.template
    }
}
