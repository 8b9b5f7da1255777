/*
 * Shows a paged list of book groups for the int type given to newInstance. initViewModelAndAdapter
 * passes that type to the view model and creates the adapter, which the base class reaches through
 * the two getters. The adapter binds each group's name, cover, description and counts through
 * synthetic view accessors. Tapping a group opens its detail list by groupId.
 */
package com.telrinor.adnovel.bookstore

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseListFragment
import com.telrinor.adnovel.global.ListFragmentActivity
import com.telrinor.adnovel.global.PageableAdapter
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.viewmodel.BookGroupListViewModel
import com.telrinor.adnovel.viewmodel.PageableViewModel
import kotlinx.android.synthetic.main.item_bookgroup.view.*
import java.text.SimpleDateFormat

class BookGroupListFragment : BaseListFragment<
        BookGroupListFragment.ViewHolder,
        BookGroupListViewModel.BookGroup>() {

    companion object {
        /**
         * The type is stored under "type" and read back in initViewModelAndAdapter with getInt,
         * which yields 0 if the key is missing.
         */
        fun newInstance(type: Int) =
            BookGroupListFragment().apply {
                arguments = Bundle().apply { putInt("type", type) }
            }
    }

    override fun getPageableViewModel(): PageableViewModel<BookGroupListViewModel.BookGroup> = viewModel
    override fun getPageableAdapter(): PageableAdapter<ViewHolder, BookGroupListViewModel.BookGroup> = adapter

    lateinit var viewModel: BookGroupListViewModel
    lateinit var adapter: Adapter

    override fun initViewModelAndAdapter() {
        viewModel = ViewModelProviders.of(this).get(BookGroupListViewModel::class.java)
        // setup runs only when arguments exist.
        arguments?.let { viewModel.setup(it.getInt("type")) }
        adapter = Adapter()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Reassigned on each bind, so a recycled holder's click uses the group it currently shows.
         */
        lateinit var data: BookGroupListViewModel.BookGroup
    }

    inner class Adapter : PageableAdapter<ViewHolder, BookGroupListViewModel.BookGroup>() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        override fun getItemLayout() = R.layout.item_bookgroup

        override fun onCreateViewHolder(itemView: View): ViewHolder {
            return ViewHolder(itemView).apply {
                itemView.setOnClickListener {
                    // The item view's own context is used, so no attached activity is needed here.
                    ListFragmentActivity.startBookGroupDetailList(itemView.context, data.groupId)
                }
            }
        }

        override fun onBindViewHolder(vh: ViewHolder, position: Int) {
            val data = dataSet[position]

            with(vh) {
                this.data = data
                with(itemView) {
                    // The accessors look up item_bookgroup's views on itemView. The cover falls
                    // back to defgroupcover, and bookCount 8 with viewCount 120 gives 共8本 and
                    // 120人.
                    nameText.text = data.name
                    coverImage.loadBookCover(data.cover, R.drawable.defgroupcover)
                    descText.text = data.desc
                    bookCountText.text = "共${data.bookCount}本"
                    viewCountText.text = "${data.viewCount}人"
                }
            }
        }
    }
}
