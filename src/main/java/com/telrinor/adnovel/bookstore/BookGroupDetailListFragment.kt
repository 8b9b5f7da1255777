/*
 * Shows the books of one book group as a paged list topped by a header that describes the group.
 * initViewModelAndAdapter reads "groupId" from the arguments into the view model and creates the
 * adapter, which the base class reaches through the two getters. onViewCreated then sends a click
 * request for the group and adds a hidden header. A second request fills the header, sets the
 * action bar title and reveals the header. The adapter binds each book's fields, and a tap opens
 * that book's detail screen.
 */
package com.telrinor.adnovel.bookstore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.global.BaseListFragment
import com.telrinor.adnovel.global.PageableAdapter
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.BookGroupDTO
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.http.handleHttpObservable
import com.telrinor.adnovel.viewmodel.BookGroupDetailViewModel
import com.telrinor.adnovel.viewmodel.PageableViewModel
import java.text.SimpleDateFormat

class BookGroupDetailListFragment : BaseListFragment<
        BookGroupDetailListFragment.ViewHolder,
        BookGroupDetailViewModel.BookGroupItem>() {

    companion object {
        /**
         * The bundle becomes the arguments as is; it must hold a Long under "groupId", because
         * getLong yields 0 when the key is absent.
         */
        fun newInstance(bundle: Bundle) =
            BookGroupDetailListFragment().apply {
                arguments = bundle
            }
    }

    /**
     * Both getters read lateinit fields, so they throw if the base class calls them before
     * initViewModelAndAdapter has run.
     */
    override fun getPageableViewModel(): PageableViewModel<BookGroupDetailViewModel.BookGroupItem> = viewModel
    override fun getPageableAdapter(): PageableAdapter<ViewHolder, BookGroupDetailViewModel.BookGroupItem> = adapter

    lateinit var viewModel: BookGroupDetailViewModel
    lateinit var adapter: Adapter
    lateinit var headerView: View
    /**
     * Stays null until the group detail request delivers its data.
     */
    var detail: BookGroupDTO? = null

    override fun initViewModelAndAdapter() {
        viewModel = ViewModelProviders.of(this).get(BookGroupDetailViewModel::class.java)
        // With no arguments, setup is skipped and the view model's groupId is never set here.
        arguments?.let { viewModel.setup(it.getLong("groupId")) }
        adapter = Adapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // Two empty callbacks are passed, so nothing in the fragment reacts to how this request
        // ends.
        RetrofitClient.apiService.let { service ->
            handleHttpObservable(
                service.clickBooklist(viewModel.groupId),
                { }, { }
            )
        }


        //headerView
        headerView = LayoutInflater.from(recyclerView.context)
            .inflate(R.layout.header_bookgroupdetail, recyclerView, false)
            .apply {
                // The header is attached before any list data arrives. INVISIBLE keeps its layout
                // space reserved while the detail loads, unlike GONE.
                recyclerView.addHeaderView(this)
                visibility = View.INVISIBLE
            }

        RetrofitClient.apiService.let { service ->
            handleHttpBackground(service.getBookGroupDetail(viewModel.groupId)) {
                detail = it.data
                // Inside with(it.data), title, img, content, totle and look_num resolve on the
                // detail object; for example, totle 12 and look_num 340 give the labels 共12本 and
                // 340人.
                with(it.data) {
                    headerView.findViewById<TextView>(R.id.nameText).text = title
                    headerView.findViewById<RoundedImageView>(R.id.coverImage).loadBookCover(this.img, R.drawable.defgroupcover)
                    headerView.findViewById<TextView>(R.id.descText).text = this.content
                    headerView.findViewById<TextView>(R.id.bookCountText).text = "共${this.totle}本"
                    headerView.findViewById<TextView>(R.id.viewCountText).text = "${this.look_num}人"

                    // Only an ActionbarActivity host gets the group title in its action bar; any
                    // other host is left unchanged.
                    if (activity is ActionbarActivity) {
                        (activity as ActionbarActivity).initActionbar(title)
                    }
                    // The header is revealed only after every field is filled, so a failed request
                    // leaves it invisible.
                    headerView.visibility = View.VISIBLE
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Reassigned on each bind, so the click listener set once at creation always reads the
         * item currently shown.
         */
        lateinit var data: BookGroupDetailViewModel.BookGroupItem
    }

    inner class Adapter : PageableAdapter<
            ViewHolder,
            BookGroupDetailViewModel.BookGroupItem>() {

        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")

        override fun getItemLayout() = R.layout.item_bookgroupdetail

        override fun onCreateViewHolder(itemView: View): ViewHolder {
            return ViewHolder(itemView).apply {
                itemView.setOnClickListener {
                    // activity!! requires the fragment to be attached at click time; the string is
                    // passed as the source label for the detail screen.
                    BookDetailActivity.startActivity(activity!!, data.bookId, "书单")
                }
            }
        }

        override fun onBindViewHolder(vh: ViewHolder, position: Int) {
            val data = dataSet[position]

            with(vh) {
                this.data = data
                with(itemView) {
                    findViewById<TextView>(R.id.nameText).text = data.bookName
                    findViewById<RoundedImageView>(R.id.coverImage).loadBookCover(data.bookCover)
                    findViewById<TextView>(R.id.authorText).text = data.author
                    findViewById<TextView>(R.id.descText).text = data.desc
                    findViewById<TextView>(R.id.catText).text = data.catName
                    findViewById<TextView>(R.id.statusText).text = data.stateName
                }
            }
        }
    }
}
