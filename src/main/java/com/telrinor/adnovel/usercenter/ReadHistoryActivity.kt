/*
 * Shows the user's paged reading history in a list with pull-to-refresh and load-more; each row
 * can open the reader, add its book to the shelf, or be deleted. ReadHistoryViewModel publishes
 * rows and paging state through LiveData, which drive the list, the empty view, the footer and the
 * header button. Refresh calls fetchNextPage(true), while load-more calls it with no arguments. A
 * Room LiveData of shelf book ids fills shelfBookIds, which the adapter checks on every bind to
 * choose between the add-to-shelf and open buttons. The header button switches the adapter into
 * edit mode, where rows show only a delete button.
 */
package com.telrinor.adnovel.usercenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.dinuscxj.refresh.RecyclerRefreshLayout
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.bookstore.reader.BookReaderActivity
import com.telrinor.adnovel.view.LoadmoreAnimeView
import com.telrinor.adnovel.view.RefreshView
import com.telrinor.adnovel.view.SYAlertDialog
import com.telrinor.adnovel.viewmodel.BookShelfViewModel
import com.telrinor.adnovel.viewmodel.ReadHistoryViewModel
import com.telrinor.room.RoomManager

import kotlinx.android.synthetic.main.activity_read_history.*
import kotlinx.android.synthetic.main.item_readhistory.view.*

class ReadHistoryActivity : ActionbarActivity(),
  XRecyclerView.LoadingListener, RecyclerRefreshLayout.OnRefreshListener {
  
  lateinit var viewModel: ReadHistoryViewModel
  lateinit var shelfViewModel: BookShelfViewModel
  // Ids of books already on the shelf. It starts empty, so until Room emits (or if the database is
  // null), every row shows the add-to-shelf button.
  var shelfBookIds = setOf<Long>()
  
  override fun onActivityCreate(savedInstanceState: Bundle?) {
    super.onActivityCreate(savedInstanceState)
    setContentView(R.layout.activity_read_history)
    initActionbar("阅读记录")
    adapter = Adapter()
    // Must run after the adapter is assigned, because setEditMode writes to the lateinit adapter
    // and would throw if called earlier.
    setEditMode(false)
  
    // First tap enters edit mode; in edit mode the button clears all history
    _right.setOnClickListener {
      if (adapter.isEditMode) {
        var dialog = SYAlertDialog.create(this, "您确定清空所有阅读记录吗？", "阅读记录清空后将无法恢复") {
          viewModel.deleteHistory(emptyList(), true)
        }
        dialog.show()
      } else {
        setEditMode(true)
      }
    }
    
    recyclerView.adapter = adapter
  
    recyclerView.setLoadingListener(this)
    // Pull-to-refresh is handled by refreshLayout, so XRecyclerView's own pull header is turned
    // off and only its load-more footer is used.
    recyclerView.setPullRefreshEnabled(false)
    var anime = LoadmoreAnimeView(this)
    anime.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    recyclerView.setFootView(anime, object : CustomFooterViewCallBack {
      override fun onLoadingMore(yourFooterView: View?) {
        (yourFooterView as? LoadmoreAnimeView)?.startAnime()
      }
    
      override fun onLoadMoreComplete(yourFooterView: View?) {
        (yourFooterView as? LoadmoreAnimeView)?.stopAnime()
      }
    
      // The footer animation is started and stopped only through the two loading callbacks above,
      // so nothing is done here.
      override fun onSetNoMore(yourFooterView: View?, noMore: Boolean) {
      
      }
    
    })
    
    refreshLayout.setOnRefreshListener(this)
    refreshLayout.setRefreshView(RefreshView(this), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
  
    viewModel = ViewModelProviders.of(this).get(ReadHistoryViewModel::class.java)
    shelfViewModel = ViewModelProviders.of(this).get(BookShelfViewModel::class.java)
    
    observeHttpCallLiveData(shelfViewModel.addCollectLiveData)
    observeHttpCallLiveData(viewModel.deleteHistoryLiveData)
    
    // The first page is requested with true, the same call used by onRefresh.
    viewModel.fetchNextPage(true)
    viewModel.pageStateLiveData.observe(this) {
      it?.let {
        if (!it.isInRefresh) {
          refreshLayout.setRefreshing(false)
        }
        if (!it.isInLoadMore) {
          recyclerView.loadMoreComplete()
        }
        // For example, with currPage 3 and totalPage 3 the footer reports no more pages and
        // load-more stops.
        if (it.currPage >= it.totalPage) {
          recyclerView.setNoMore(true)
        } else {
          recyclerView.setNoMore(false)
        }
       
        // The loading animation shows only while a refresh runs and there are no rows yet. Once
        // rows exist, a refresh is shown by refreshLayout alone.
        if (adapter.dataSet.isEmpty() && it.isInRefresh) {
          animeView?.startAnime()
        } else {
          animeView?.stopAnime()
        }
      }
    }
    viewModel.dataSetLiveData.observe(this) {
      it?.let {
        if (it.size == 0) {
          emptyLayout.visibility = View.VISIBLE
        } else {
          emptyLayout.visibility = View.GONE
        }
        // The whole list is replaced and redrawn on each emission; there is no per-item diffing.
        adapter.dataSet = it
        adapter.notifyDataSetChanged()
        // With no rows, the manage/clear button is hidden, so edit mode cannot be entered on an
        // empty list.
        if (adapter.dataSet.isEmpty()) {
          _right.visibility = View.GONE
        } else {
          _right.visibility = View.VISIBLE
        }
      }
    }
    // Each emission replaces shelfBookIds and rebinds every row, so shelf buttons follow shelf
    // changes made anywhere in the database.
    RoomManager.appDatabase?.bookDao()?.findAllBookIdLiveData()?.observe(this) {
      it?.let {
        shelfBookIds = it.toSet()
      }
      adapter.notifyDataSetChanged()
    }
  }
  
  fun setEditMode(edit: Boolean) {
    adapter.isEditMode = edit
    if (edit) {
      _right.setText("清空")
    } else {
      _right.setText("管理")
    }
    // Rebinds all rows so each one switches between its delete button and its shelf buttons.
    adapter.notifyDataSetChanged()
  }

  override fun onRefresh() {
    viewModel.fetchNextPage(true)
  }

  override fun onLoadMore() {
    viewModel.fetchNextPage()
  }


  lateinit var adapter: Adapter
  inner class Adapter: RecyclerView.Adapter<Adapter.ViewHolder>() {
    var isEditMode = false
    var dataSet = listOf<ReadHistoryViewModel.ReadHistory>()
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      var viewHolder = ViewHolder(LayoutInflater
        .from(parent.context)
        .inflate(R.layout.item_readhistory, parent, false))
      // Registered once per holder. The listener reads viewHolder.data when tapped, so it opens
      // the row the holder is currently bound to.
      viewHolder.itemView.setOnClickListener {
        BookReaderActivity.startWithAnime(this@ReadHistoryActivity, viewHolder.data.bookId, viewHolder.itemView.findViewById(R.id.coverImage), "阅读记录页")
      }
      return viewHolder
    }

    override fun getItemCount(): Int = dataSet.size

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
      var data = dataSet[position]
      viewHolder.data = data
      viewHolder.itemView.apply {
        nameText.text = data.title
        authorText.text = data.author
        statusText.text = data.status
        progressText.text = "阅读进度：${data.progressChapter}"
        coverImage.loadBookCover(data.image)
        // For example, if bookId 7 is in shelfBookIds, the row shows open instead of add-to-shelf.
        if (shelfBookIds.contains(data.bookId)) {
          addShelfButton.visibility = View.GONE
          openButton.visibility = View.VISIBLE
        } else {
          addShelfButton.visibility = View.VISIBLE
          openButton.visibility = View.GONE
        }
        // Edit mode takes precedence over the shelf check above and hides both shelf buttons.
        if (isEditMode) {
          deleteButton.visibility = View.VISIBLE
          addShelfButton.visibility = View.GONE
          openButton.visibility = View.GONE
        } else {
          deleteButton.visibility = View.GONE
        }
      }
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
      /**
       * Set in onBindViewHolder before any of this holder's click listeners can fire.
       */
      lateinit var data: ReadHistoryViewModel.ReadHistory
      init {
        view.findViewById<TextView>(R.id.addShelfButton)
            .setOnClickListener {
              shelfViewModel.addCollect(listOf(data.bookId)) {
                // Updates the local set as soon as the add succeeds, so the row switches to the
                // open button without waiting for Room to emit. The set is copied first because
                // shelfBookIds is read-only.
                shelfBookIds = shelfBookIds.toMutableSet().apply { add(data.bookId) }
                notifyDataSetChanged()
              }
            }
        view.findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
          var dialog = SYAlertDialog.create(this@ReadHistoryActivity, "您确定删除此条阅读记录吗？", "阅读记录删除后将无法恢复") {
            // Deletes only this row's history id, with no second argument; clearing everything
            // passes an empty list and true.
            viewModel.deleteHistory(listOf(data.id))
          }
          dialog.show()
        }
      }
    }
  }
}
