/*
 * Screen that lists templates for one id: newInstance stores the id in the arguments, and
 * initViewModelAndAdapter passes it to a TemplateViewModel and builds a TemplateAdapter whose book
 * clicks post an analytics event. The base list fragment reaches both objects only through the two
 * getters, which need initViewModelAndAdapter to have run first.
 */
package com.telrinor.bookstore.templates

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.telrinor.adnovel.global.BaseListFragment
import com.telrinor.adnovel.global.PageableAdapter
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.http.TemplateDTO
import com.telrinor.adnovel.viewmodel.PageableViewModel
import com.telrinor.adnovel.viewmodel.TemplateViewModel

class TemplateListFragment : BaseListFragment<RecyclerView.ViewHolder, TemplateDTO>() {

    lateinit var viewModel: TemplateViewModel
    lateinit var adapter: TemplateAdapter

    companion object {
        fun newInstance(id: Long): TemplateListFragment {
            val fragment = TemplateListFragment()
            val bundle = Bundle()
            bundle.putLong("id", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getPageableViewModel(): PageableViewModel<TemplateDTO> = viewModel
    override fun getPageableAdapter(): PageableAdapter<RecyclerView.ViewHolder, TemplateDTO> = adapter

    override fun initViewModelAndAdapter() {
        // Scoped to this fragment, so the same instance survives recreation and gets the id again
        // from the arguments.
        viewModel = ViewModelProviders.of(this).get(TemplateViewModel::class.java)
        if (arguments != null) {
            viewModel.id = arguments!!.getLong("id")
        }
        adapter =
                TemplateAdapter().apply {
                    isShowAllButton = false
                    // Set inside apply, before any holder exists, because the adapter copies this
                    // callback into holders only when it creates them. The event carries the id
                    // from the arguments, the clicked template's id, and the book's name and
                    // category.
                    onBookClicked = { template, book ->
                        val map = mutableMapOf<String, String?>()
                        map["shucheng_moban_id"] = arguments!!.getLong("id").toString()
                        map["Shucheng_moban_id"] = template.id.toString()
                        map["bookname"] = book.name
                        map["category"] = book.cat_name
                        UMAnalytics.postEvent(context!!, UMEvent.二级页_点击书籍, map)
                    }
                }

    }

}
