/*
 * Shows one ranking as a paged list of books and supplies its view model and adapter to
 * BaseListFragment through two overrides. initViewModelAndAdapter reads the sex, type and name
 * arguments set by newInstance, passes type and sex to the view model's setup, and creates the
 * adapter. The getters read lateinit fields, so calling them before that method throws. Each row
 * shows a book's fields with its 1-based rank and one of four icons, and tapping a row posts an
 * analytics event and opens the book's detail page.
 */
package com.telrinor.adnovel.bookstore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.global.BaseListFragment
import com.telrinor.adnovel.global.PageableAdapter
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.viewmodel.PageableViewModel
import com.telrinor.adnovel.viewmodel.RankBookListViewModel
import java.text.SimpleDateFormat

class RankBookListFragment : BaseListFragment<RankBookListFragment.ViewHolder, RankBookListViewModel.RankBook>() {

    lateinit var adapter :Adapter
    lateinit var viewModel :RankBookListViewModel

    override fun getPageableViewModel(): PageableViewModel<RankBookListViewModel.RankBook>
            = viewModel
    override fun getPageableAdapter(): PageableAdapter<ViewHolder, RankBookListViewModel.RankBook>
            = adapter

    /**
     * Holds the "sex" argument. A value of "1" picks one sex label for analytics, and any other
     * value, empty included, picks the other.
     */
    var rankTypeCat = ""
    var rankName = ""

    /**
     * Each of the three keys must hold a string, since !! throws on a missing one. With no
     * arguments at all, setup is skipped and both fields stay empty.
     */
    override fun initViewModelAndAdapter() {
        viewModel = ViewModelProviders.of(this).get(RankBookListViewModel::class.java)
        arguments?.let {
            rankTypeCat = it.getString("sex")!!
            rankName = it.getString("name")!!
            viewModel.setup(
                it.getString("type")!!,
                rankTypeCat
            )
        }
        adapter = Adapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_rankbooklist, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    inner class Adapter : PageableAdapter<ViewHolder, RankBookListViewModel.RankBook>(){
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        override fun onCreateViewHolder(itemView: View)
                = ViewHolder(itemView).apply {
            itemView.setOnClickListener {
                val map = mutableMapOf<String,String>()
                map["sex_type"] =  if(rankTypeCat=="1") "男" else "女" //性别
                map["bookname"] =  data.bookName //书名
                map["category"] =  data.catName //分类
                // The ranking name comes from the "name" argument and is sent only for analytics,
                // not for display.
                map["rank_type"] =  rankName //排行榜分类
                UMAnalytics.postEvent(it.context, UMEvent.书城页_点击排行榜书籍, map)
                BookDetailActivity.startActivity(activity!!,data.bookId,"排行榜页")
            }
        }
        override fun getItemLayout(): Int = R.layout.item_rankbook
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val book = dataSet[position]
            // Assigned first so that the click listener set in onCreateViewHolder sees this row's
            // book.
            holder.data = book
            holder.itemView.run {
                findViewById<TextView>(R.id.nameText).setText(book.bookName)
                findViewById<RoundedImageView>(R.id.coverImage).loadBookCover(book.bookCover)
                findViewById<TextView>(R.id.authorText).setText(book.author)
                findViewById<TextView>(R.id.descText).setText(book.desc)
                findViewById<TextView>(R.id.catText).setText(book.catName)
                findViewById<TextView>(R.id.statusText).setText(book.stateName)
                // The rank comes from the position, so position 0 shows "1" and the order of
                // dataSet defines the ranking.
                findViewById<TextView>(R.id.rankText).setText((position+1).toString())
                // Positions 0 to 2 each get their own icon, and all later positions share one. For
                // example, position 9 shows rank 10 with the shared icon.
                when(position){
                    0 -> findViewById<ImageView>(R.id.rankIcon).setImageResource(R.drawable.rewardrank_r1)
                    1 -> findViewById<ImageView>(R.id.rankIcon).setImageResource(R.drawable.rewardrank_r2)
                    2 -> findViewById<ImageView>(R.id.rankIcon).setImageResource(R.drawable.rewardrank_r3)
                    else -> findViewById<ImageView>(R.id.rankIcon).setImageResource(R.drawable.rewardrank_rn)
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set in onBindViewHolder and read by the row's click listener.
         */
        lateinit var data :RankBookListViewModel.RankBook
    }

    companion object {
        fun newInstance(sex:String,type:String,name: String): RankBookListFragment =
            RankBookListFragment().apply { arguments = Bundle().apply {
                putString("sex", sex)
                putString("type", type)
                putString("name", name)
            }}
    }
}
