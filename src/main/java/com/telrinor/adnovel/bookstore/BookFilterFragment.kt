/*
 * Shows a paged list of books narrowed by a filter bar, for the sex value passed in at creation.
 * The layout holds two FilterViews: one inside the list header and a floating copy that appears
 * once the header has scrolled away. A change in either copies its selection to the other, updates
 * the summary text, and calls reloadPage, which moves the four filter values into
 * BookFilterViewModel and fetches from the start. observePageLoadState then drives the header's
 * loading animation and empty message. Tapping a book logs an analytics event with the current
 * filter names and opens BookDetailActivity.
 */
package com.telrinor.adnovel.bookstore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.global.BaseListFragment
import com.telrinor.adnovel.global.PageableAdapter
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.BookItemDTO
import com.telrinor.adnovel.view.FilterView
import com.telrinor.adnovel.viewmodel.BookFilterViewModel
import com.telrinor.adnovel.viewmodel.PageLoadState
import com.telrinor.adnovel.viewmodel.PageableViewModel
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.fragment_book_filter.view.*
import kotlinx.android.synthetic.main.header_bookfilter.view.*
import kotlinx.android.synthetic.main.item_book.view.*
import timber.log.Timber

class BookFilterFragment : BaseListFragment<BookFilterFragment.ViewHolder, BookItemDTO>() {
    override fun getPageableViewModel(): PageableViewModel<BookItemDTO> {
        return viewModel
    }

    override fun getPageableAdapter(): PageableAdapter<ViewHolder, BookItemDTO> {
        return adapter
    }

    lateinit var adapter: Adapter
    lateinit var viewModel: BookFilterViewModel
    lateinit var headerView: View
    var sex: Int = 1

    override fun initViewModelAndAdapter() {
        showEmptyLayout = false
        // Throws if the fragment was built without arguments; newInstance always supplies the
        // "sex" key read here.
        sex = arguments!!.getInt("sex")

        viewModel = ViewModelProviders.of(this).get(BookFilterViewModel::class.java)

        viewModel.sex = sex

        if (arguments != null) {
            viewModel.sex = sex
        }

        adapter = Adapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_book_filter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        headerView = LayoutInflater.from(recyclerView.context)
            .inflate(R.layout.header_bookfilter, recyclerView, false)

        recyclerView.addHeaderView(headerView)
        // Both filter views get the same category list, and the observer is registered before
        // fetchAllCategory so the result is not missed.
        viewModel.allCategoryLiveData.observe(this, Observer {
            headerView.filterView.updateCategory(it)
            view.floatFilterView.updateCategory(it)
        })
        viewModel.fetchAllCategory()

        // Each view's handler copies its selection onto the other view, so the header and floating
        // bars always show the same choice.
        headerView.filterView.onSelectChanged = {
            reloadPage(headerView.filterView)
            view.floatFilterView.setSelect(headerView.filterView)
            view.filterStrText.text = headerView.filterView.buildFilterStr()
        }
        view.floatFilterView.onSelectChanged = {
            reloadPage(view.floatFilterView)
            headerView.filterView.setSelect(view.floatFilterView)
            view.filterStrText.text = view.floatFilterView.buildFilterStr()
        }
        view.filterStrText.text = view.floatFilterView.buildFilterStr()

        // Shows the floating filter bar once the header filter has scrolled out of sight
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var offset = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                recyclerView.computeVerticalScrollOffset()
                Timber.e("debuglog:${layoutManager.findFirstCompletelyVisibleItemPosition()}")
                view.floatFilterView.visibility = View.GONE
                offset += dy
                // Visibility depends only on the first fully visible position: 3 shows the
                // floating bar, 2 or less hides it.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() > 2) {
                    view.floatLayout.visibility = View.VISIBLE
                } else {
                    view.floatLayout.visibility = View.GONE
                }
            }
        })
        headerView.emptyText.text = "未找到相关的书籍，试试其它组合吧~"

        // Tapping the collapsed bar opens the floating filter; reloadPage and the next scroll
        // close it again.
        view.floatLayout.setOnClickListener {
            view.floatFilterView.visibility = View.VISIBLE
        }
    }

    /**
     * Throws if called when the fragment has no view, since the floating filter is reached through
     * view!!.
     */
    fun reloadPage(filterView: FilterView) {
        view!!.floatFilterView.visibility = View.GONE
        viewModel.category = filterView.category
        viewModel.orderby = filterView.orderby
        viewModel.serialStatus = filterView.serialStatus
        viewModel.wordCount = filterView.wordCount

        // The list is cleared before fetching, so old results never show under new filters, and
        // observePageLoadState sees an empty data set and shows the header loading animation.
        adapter.dataSet = emptyList()
        adapter.notifyDataSetChanged()
        viewModel.fetchNextPage(true)
    }

    /**
     * The header supplies its own empty state, which is why showEmptyLayout is set to false during
     * setup.
     */
    override fun observePageLoadState(pageLoadState: PageLoadState) {
        super.observePageLoadState(pageLoadState)
        getAnimeView()?.stopAnime()
        headerView.emptyLayout.visibility = View.GONE
        // The animation runs only on a refresh with no rows yet; otherwise it stops, and a total
        // of zero shows the empty message.
        if (getPageableAdapter().dataSet.isEmpty() && pageLoadState.isInRefresh) {
            headerView.loaddingAnime.startAnime()
        } else {
            headerView.loaddingAnime.stopAnime()
            if (pageLoadState.totalCount == 0) {
                headerView.emptyLayout.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * Stores sex under the "sex" key that initViewModelAndAdapter reads back.
         */
        fun newInstance(sex: Int): BookFilterFragment {
            val fragment = BookFilterFragment()
            val arg = Bundle()
            arg.putInt("sex", sex)
            fragment.arguments = arg
            return fragment
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set in onBindViewHolder before the row is shown, so the click handler can read it.
         */
        lateinit var data: BookItemDTO
    }

    inner class Adapter : PageableAdapter<ViewHolder, BookItemDTO>() {

        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")

        override fun onCreateViewHolder(itemView: View): ViewHolder {
            val vh = ViewHolder(itemView)
            itemView.setOnClickListener {
                // Filter names come from the header view, which matches the floating view because
                // each selection change is copied across.
                val map = mutableMapOf<String, String>()
                map.put("bookname", vh.data.name)

                // A sex of 1 picks the first label; any other value picks the second.
                map.put("sex_type", if (sex == 1) "男" else "女")
                map.put("category", headerView.filterView.getCategoryName())
                map.put("Serial_state", headerView.filterView.getSerialStatusName())
                map.put("word_count", headerView.filterView.getWordCountName())
                map.put("ranking_type", headerView.filterView.getOrderbyName())
                UMAnalytics.postEvent(it.context, UMEvent.分类页_点击书籍, map)
                BookDetailActivity.startActivity(it.context, vh.data.id,"分类")
            }

            return vh
        }

        override fun onBindViewHolder(vh: ViewHolder, position: Int) {
            val dto = dataSet[position]
            vh.data = dto

            vh.itemView.apply {
                nameText.text = dto.name
                coverImage.loadBookCover(dto.img)
                authorText.text = dto.pen_name
                descText.text = dto.desc
                catText.text = dto.cat_name
                statusText.text = dto.serial_status
            }

        }

        override fun getItemLayout(): Int {
            return R.layout.item_book
        }
    }


}
