/*
 * Lists the user's past feedback as a paged list on top of BaseListFragment, which gets its data
 * through the view model and adapter supplied here. Loading is moved from creation to onStart, so
 * a page is requested each time the fragment starts. Each row shows content, date and a reply
 * status, and tapping a row opens FeedbackDetailActivity with that row's id.
 */
package com.telrinor.adnovel.usercenter

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseListFragment
import com.telrinor.adnovel.global.PageableAdapter
import com.telrinor.adnovel.http.FeedbackDTO
import com.telrinor.adnovel.viewmodel.FeedbackListViewModel
import com.telrinor.adnovel.viewmodel.PageableViewModel
import org.jetbrains.anko.startActivity

class FeedbackHistoryFragment: BaseListFragment<FeedbackHistoryFragment.ViewHolder, FeedbackDTO>() {

	lateinit var viewModel: FeedbackListViewModel

	lateinit var adapter: Adapter

	override fun getPageableViewModel(): PageableViewModel<FeedbackDTO> = viewModel

	override fun getPageableAdapter(): PageableAdapter<ViewHolder, FeedbackDTO> = adapter

	override fun initViewModelAndAdapter() {
		viewModel = ViewModelProviders.of(this).get(FeedbackListViewModel::class.java)
		adapter = Adapter()

		// Turns off the base class's creation-time fetch flag; onStart does the fetching instead.
		fetchPageOnCreated = false
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		view.findViewById<TextView>(R.id.emptyText).text = "亲，您暂时还没有反馈记录哦~"
	}

	override fun onStart() {
		super.onStart()
		// onStart also runs again when the user comes back from FeedbackDetailActivity or
		// FeedbackActivity, so the request is made again then.
		viewModel.fetchNextPage(true)
	}

	class Adapter: PageableAdapter<ViewHolder, FeedbackDTO>() {

		override fun getItemLayout(): Int = R.layout.item_feedback

		override fun onCreateViewHolder(itemView: View): ViewHolder {
			val viewHolder = ViewHolder(itemView)
			itemView.setOnClickListener {
				// Reads viewHolder.data at click time, so the id belongs to whatever item the
				// recycled holder is bound to now.
				itemView.context.startActivity<FeedbackDetailActivity>("id" to viewHolder.data.id)
			}
			return viewHolder
		}

		override fun onBindViewHolder(holder: ViewHolder, position: Int) {
			val data = getDataSet()[position]

			holder.data = data

			val itemView = holder.itemView
			itemView.findViewById<TextView>(R.id.titleText).text = data.content
			itemView.findViewById<TextView>(R.id.dateText).text = data.created_at
			if (data.status == 0) {
				// The ARGB colors are written as Long literals and converted because 0xff999999
				// exceeds Int.MAX_VALUE.
				itemView.findViewById<TextView>(R.id.statusText).setTextColor(0xff999999L.toInt())
				itemView.findViewById<TextView>(R.id.statusText).text = "待回复"
			} else {
				itemView.findViewById<TextView>(R.id.statusText).setTextColor(0xff333333L.toInt())
				itemView.findViewById<TextView>(R.id.statusText).text = "已回复"
			}

			// The dot shows only for status 1 with examine_status 0; every other case greys the
			// status text, overriding the darker color set above, so status 1 with examine_status
			// 1 shows the replied label in grey.
			if (data.examine_status == 0 && data.status == 1) {
				itemView.findViewById<ImageView>(R.id.dotImage).visibility = View.VISIBLE
			} else {
				itemView.findViewById<TextView>(R.id.statusText).setTextColor(0xff999999L.toInt())
				itemView.findViewById<ImageView>(R.id.dotImage).visibility = View.GONE
			}
		}
	}

	class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		/**
		 * Set in onBindViewHolder before the row can be clicked.
		 */
		lateinit var data: FeedbackDTO
	}
}
