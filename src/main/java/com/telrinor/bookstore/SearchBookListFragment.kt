/*
 * Shows paged book search results in a list, with a header view above the rows. The fragment
 * shares SearchViewModel with its host activity and watches it. When the empty flag changes, it
 * switches the header between the empty layout and the result-count layout. When the search word
 * changes, it stores the word and rebinds the rows so that matches in names and pen names are
 * coloured. Clicking a row posts an analytics event and opens the book's detail screen.
 */
package com.telrinor.bookstore

import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProviders
import com.makeramen.roundedimageview.RoundedImageView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.SearchActivity
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.global.BaseListFragment
import com.telrinor.adnovel.global.PageableAdapter
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.getColorRes
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.BookItemDTO
import com.telrinor.adnovel.viewmodel.PageLoadState
import com.telrinor.adnovel.viewmodel.PageableViewModel
import com.telrinor.adnovel.viewmodel.SearchViewModel
import java.text.SimpleDateFormat

class SearchBookListFragment : BaseListFragment<SearchBookListFragment.ViewHolder, BookItemDTO>() {

    lateinit var headerView: View //顶部布局

    lateinit var viewModel: SearchViewModel
    lateinit var adapter: Adapter

    override fun getPageableViewModel(): PageableViewModel<BookItemDTO> {
        return viewModel
    }

    override fun getPageableAdapter(): PageableAdapter<ViewHolder, BookItemDTO> {
        return adapter
    }

    override fun initViewModelAndAdapter() {
        // Clears the base class flag fetchPageOnCreated before the view model and adapter are
        // built, so no page is requested at creation. Here the observer below calls fetchNextPage.
        fetchPageOnCreated = false
        // Scoped to the activity rather than the fragment, so the fragment reads the same search
        // state as SearchActivity. activity must already be attached or this throws.
        viewModel = ViewModelProviders.of(activity!!).get(SearchViewModel::class.java)
        adapter = Adapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passing recyclerView with attachToRoot false gives the header its layout params;
        // addHeaderView then places it.
        headerView = LayoutInflater.from(view.context).inflate(
            R.layout.header_searchlist,
            recyclerView, false
        )
        recyclerView.addHeaderView(headerView)

        // A null value is ignored. When true, the empty layout replaces the count and
        // fetchNextPage(true) is called. When false, the count layout is shown instead.
        viewModel.isEmptyLiveData.observe(this, Observer {
            if (it != null) {
                if (it) {
                    headerView.findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.VISIBLE
                    headerView.findViewById<FrameLayout>(R.id.resultCountLayout).visibility = View.GONE
                    viewModel.fetchNextPage(true)
                } else {
                    headerView.findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.GONE
                    headerView.findViewById<FrameLayout>(R.id.resultCountLayout).visibility = View.VISIBLE
                }
            }
        })

        // A null word becomes empty, which turns highlighting off. notifyDataSetChanged rebinds
        // the rows so highlightWord runs again with the new word.
        viewModel.searchWordLiveData.observe(this, Observer {
            word = it ?: ""
            adapter.notifyDataSetChanged()
        })
    }

    override fun onDisplay() {
        super.onDisplay()
        (activity as? SearchActivity)?.let {
            UMAnalytics.postEvent(
                it, UMEvent.搜索_显示搜索结果页,
                mapOf("search_type" to it.searchTypeName)
            )
        }
    }

    override fun observePageLoadState(pageLoadState: PageLoadState) {
        super.observePageLoadState(pageLoadState)
        // Runs after the base class has handled the state. It writes totalCount into the header's
        // result count.
        headerView.findViewById<TextView>(R.id.resultCountText).text = pageLoadState.totalCount.toString()

    }

    /**
     * 适配器
     */
    inner class Adapter : PageableAdapter<ViewHolder, BookItemDTO>() {

        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        override fun onCreateViewHolder(itemView: View): ViewHolder {

            // The listener is set once per holder and reads data when clicked, so a recycled
            // holder reports the book it is bound to now.
            return ViewHolder(itemView).apply {
                itemView.findViewById<View>(R.id.bookItemLayout).setOnClickListener {
                    UMAnalytics.postEvent(
                        it.context, UMEvent.搜索页_点击书籍,
                        mapOf(
                            "category" to this.data.cat_name,
                            "bookname" to this@apply.data.name
                        )
                    )
                    BookDetailActivity.startActivity(activity!!, this@apply.data.id, "搜索")
                }
            }
        }

        override fun onBindViewHolder(vh: ViewHolder, position: Int) {
            val item = dataSet[position]
            // Must be set before any click, because the listener reads the lateinit data.
            vh.data = item

            vh.itemView.let {
                it.findViewById<TextView>(R.id.nameText).text = highlightWord(item.name)
                it.findViewById<RoundedImageView>(R.id.coverImage).loadBookCover(item.img)
                it.findViewById<TextView>(R.id.authorText).text = highlightWord(item.pen_name)
                it.findViewById<TextView>(R.id.descText).text = item.desc
                it.findViewById<TextView>(R.id.catText).text = item.cat_name
                it.findViewById<TextView>(R.id.statusText).text = item.serial_status
            }
        }

        override fun getItemLayout(): Int {
            return R.layout.item_book
        }
    }

    /**
     * 扩充item_book布局的ViewHolder
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var data: BookItemDTO // 存放数据
    }

    /**
     * Current search term, set by the searchWordLiveData observer. When empty, highlighting is
     * off.
     */
    var word: String = ""
    private fun highlightWord(src: String): Spanned {
        // Masks off the alpha byte and formats six hex digits: a colour of 0xFFFF4081 gives
        // "#FF4081".
        val colorStr = "#%06X".format(
            0xFFFFFF and context!!.getColorRes(
                R.color.colorAccent
            )
        )
        if (TextUtils.isEmpty(word)) {
            return Html.fromHtml(src)
        } else {
            // Wraps every case-sensitive match in a font tag. Source "Red Sea" with word "Sea"
            // becomes "Red <font color=#FF4081>Sea</font>".
            return Html.fromHtml(src.replace(word, "<font color=$colorStr>" + word + "</font>"))
        }
    }

}
