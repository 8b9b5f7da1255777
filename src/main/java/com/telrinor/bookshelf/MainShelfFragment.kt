/*
 * Shows the user's book shelf in a recycler view that switches between a one-column list and a
 * three-column grid, with an optional banner header above it. onViewCreated builds the first
 * adapter, wires the top buttons and menu, then observes the view model's book list and mode flag.
 * Each book emission is cached in shelfBooks and pushed into whichever adapter is current, and a
 * mode change builds a new adapter from that cache. Books are fetched at setup only when logged
 * in, and again on each Login user action. The banner request runs last and adds its header view
 * once, when it first gets data.
 */
package com.telrinor.bookshelf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.telrinor.adnovel.MainActivity
import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookshelf.EditShelfActivity
import com.telrinor.adnovel.bookstore.SearchActivity
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.BaseFragment
import com.telrinor.adnovel.global.EventManager
import com.telrinor.adnovel.global.GlobalInfos
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.UserAction
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.usercenter.ReadHistoryActivity
import com.telrinor.adnovel.usercenter.account.LoginActivity
import com.telrinor.adnovel.view.ShelfBannerView
import com.telrinor.adnovel.view.ShelfMenuPopupWindow
import com.telrinor.adnovel.viewmodel.BookShelfViewModel
import com.telrinor.adnovel.viewmodel.UserViewModel
import com.telrinor.room.ShelfBook

import org.jetbrains.anko.startActivity

class MainShelfFragment : BaseFragment() {

    /**
     * Null until the banner request first returns data; it is created once and later only shown or
     * hidden, so repeated loads add no duplicate header.
     */
    var headerView: ShelfBannerView? = null

    /**
     * Replaced on every mode change, so any listener set on it must be set again each time, as
     * changeListMode does.
     */
    lateinit var adapter: ShelfAdapter<out RecyclerView.ViewHolder>
    lateinit var viewModel: BookShelfViewModel
    lateinit var userViewModel: UserViewModel
    var offset = 0

    var isSign: Boolean = false

    /**
     * Last list received from the view model, starting empty; editBooks checks it and
     * changeListMode copies it into each new adapter.
     */
    var shelfBooks: List<ShelfBook> = listOf()

    lateinit var topButtons: Array<ImageView>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_shelf, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        topButtons = arrayOf(requireView().findViewById(R.id.searchButton),
                requireView().findViewById(R.id.readHistory),
                requireView().findViewById(R.id.menuButton))
        viewModel = ViewModelProviders.of(this).get(BookShelfViewModel::class.java)
        userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)

        // Runs before the observers and the banner request because they write into the lateinit
        // adapter.
        changeListMode(viewModel.isShelfListMode())


        // Pull-to-refresh and load-more are both off, so the list changes only through the view
        // model.
        requireView().findViewById<XRecyclerView>(R.id.recyclerView).setLoadingMoreEnabled(false)
        requireView().findViewById<XRecyclerView>(R.id.recyclerView).setPullRefreshEnabled(false)


        requireView().findViewById<TextView>(R.id.toStoreButton).setOnClickListener {
            MainActivity.returnToMain(activity!!, 1)
        }


        requireView().findViewById<ImageView>(R.id.readHistory).setOnClickListener {
            // Reading history needs a login; with any other host type the cast yields null and the
            // click does nothing.
            val baseActivity = activity as? BaseActivity
            baseActivity?.let {
                if (LocalAccountManager.instance.isLogin()) {
                    it.startActivity<ReadHistoryActivity>()
                } else {
                    it.startActivity<LoginActivity>()
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.searchButton)
                .setOnClickListener {
                    context?.let { it.startActivity<SearchActivity>(BaseActivity.entrancePair("书架")) }
                }
        // Only a Login action triggers a refetch; every other action is ignored.
        disposables.add(EventManager.userActionPublishSubject.subscribe { userAction ->
            when (userAction) {
                UserAction.Login -> {
                    viewModel.fetchShelfBooks()
                }
                else -> {
                }
            }
        })


        // Each non-null list replaces the cache and the adapter's whole data set, and an empty
        // list shows the empty layout instead; null emissions change nothing.
        viewModel.shelfBooks.observe(this, Observer {
            it?.let {
                shelfBooks = it
                adapter.dataSet = shelfBooks
                adapter.notifyDataSetChanged()

                val emptyLayout = requireView().findViewById<FrameLayout>(R.id.emptyLayout)
                if (shelfBooks.isEmpty()) {
                    emptyLayout.visibility = View.VISIBLE
                } else {
                    emptyLayout.visibility = View.GONE
                }
            }
        })

        viewModel.shelfModeLiveData.observe(this, Observer {
            // A null mode counts as grid mode, and each emission rebuilds the adapter.
            changeListMode(it ?: false)

        })

        observeHttpCallLiveData(viewModel.addCollectLiveData)

        // Logged-out users see the empty layout until a Login action brings a fetch.
        if (LocalAccountManager.instance.isLogin()) {
            viewModel.fetchShelfBooks()
        }



        requireView().findViewById<ImageView>(R.id.menuButton).setOnClickListener {
            // A new popup is built on each tap so its list-mode item reflects the current mode.
            val popupWindow = ShelfMenuPopupWindow(activity!!)
            popupWindow.setListMode(viewModel.isShelfListMode())

            popupWindow.setOnClickListener {
                when (it.id) {
                    R.id.edit -> {
                        editBooks()
                    }
                    R.id.listMode -> {
                        // Saves the inverse of the current mode, so each tap of this item toggles
                        // between list and grid.
                        viewModel.saveShelfListMode(!viewModel.isShelfListMode())
                    }
                }
                // The popup closes after any item click, including ids not handled above.
                popupWindow.dismiss()
            }
            popupWindow.showAsDropDown(it)

        }

        val statusBar = requireView().findViewById<View>(R.id.statusBar)
        // Sizes the spacer view to the status bar height stored in GlobalInfos.
        statusBar.layoutParams.height = GlobalInfos.statusBarHeight

        loadBannerBooks()

    }

    /**
     * 加载书架下面的小banner
     */
    fun loadBannerBooks() {
        handleHttpBackground(RetrofitClient.apiService.backShelfbooks(LocalAccountManager.instance.readLocalSex(), 2)) {
            // An empty result hides an existing header, and does nothing if none was made yet.
            if (it.data.isEmpty()) {
                headerView?.visibility = View.GONE
            } else {
                if (headerView == null) {
                    headerView = ShelfBannerView(context!!)
                    requireView().findViewById<XRecyclerView>(R.id.recyclerView).addHeaderView(headerView)
                }
                headerView?.visibility = View.VISIBLE

                headerView?.setupBooks(it.data)
            }
            // Refreshes the adapter after the header is added, shown or hidden.
            adapter.notifyDataSetChanged()

        }
    }


    /**
     * Shared by the menu's edit item and by item long clicks; an empty shelf shows a toast instead
     * of opening the editor.
     */
    fun editBooks() {
        if (shelfBooks.isEmpty()) {
            context?.let { Toast.makeText(it, "未添加书籍", Toast.LENGTH_SHORT).show() }
        } else {
            context?.let { it.startActivity<EditShelfActivity>() }
        }

    }


    fun changeListMode(isListMode: Boolean) {


        // List mode uses a linear layout, otherwise a three-column grid, each with its own adapter
        // type.
        if (isListMode) {//列表模式
            requireView().findViewById<XRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
            adapter = ListShelfAdapter()
        } else {
            requireView().findViewById<XRecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity, 3)
            adapter = GridShelfAdapter()
        }
        offset = 0
        adapter.onItemLongClicked = {
            editBooks()
        }
        requireView().findViewById<XRecyclerView>(R.id.recyclerView).adapter = adapter
        // The new adapter starts from the cached list, so switching mode keeps the books without
        // refetching.
        adapter.dataSet = shelfBooks
        adapter.notifyDataSetChanged()

    }


    override fun onDisplay() {
        super.onDisplay()
        // The analytics event is posted only while the fragment is attached to an activity.
        activity?.let {
            UMAnalytics.postEvent(it, UMEvent.显示书架页)
        }
    }

}
