/*
 * Lets the user select shelf books and delete them. The view model's layout mode picks a list
 * adapter or a three-column grid adapter, both in edit mode. The adapter reports selection sets to
 * onSelectChanged, which updates the delete count and the select-all label. The delete button
 * confirms through a dialog, then asks the view model to delete the selected ids. The shelfBooks
 * LiveData refills the adapter after each change and closes the screen when the list is empty.
 * changeListMode must run before the selection callback is attached, because it is what creates
 * the adapter.
 */
package com.telrinor.adnovel.bookshelf

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.view.SYAlertDialog
import com.telrinor.adnovel.viewmodel.BookShelfViewModel
import com.telrinor.bookshelf.GridShelfAdapter
import com.telrinor.bookshelf.ListShelfAdapter
import com.telrinor.bookshelf.ShelfAdapter

class EditShelfActivity : ActionbarActivity() {

    lateinit var adapter: ShelfAdapter<*>
    lateinit var viewModel: BookShelfViewModel

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_shelf)
        initActionbar("书籍管理")
        findViewById<TextView>(R.id._right).text = "完成"
        findViewById<TextView>(R.id._right).setOnClickListener {
            finish()
        }
        viewModel = ViewModelProviders.of(this).get(BookShelfViewModel::class.java)
        changeListMode(viewModel.isShelfListMode())
        // Attached to the adapter just created; an adapter from a later changeListMode call has no
        // callback until this is set again.
        adapter.onSelectChanged = {
            onSelectChanged(it)
        }
        //获取收藏的书籍
        viewModel.shelfBooks.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            // New data replaces the list and clears any selection, so ids of removed books do not
            // stay selected.
            adapter.dataSet = it
            adapter.unSelectAll()
            adapter.notifyDataSetChanged()
            // Any empty list, including the one after the last books are deleted, closes the
            // screen and shows a toast.
            if (it.isEmpty()) {
                finish()
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
            }

        })
        observeHttpCallLiveData(viewModel.addCollectLiveData)
        // A successful delete also clears the selection.
        observeHttpCallLiveData(viewModel.deleteCollectLiveData, onSuccess = {
            adapter.unSelectAll()
        })


        findViewById<FrameLayout>(R.id.selectAllButton).setOnClickListener {
            // The button toggles: with everything selected it clears the selection, otherwise it
            // selects every book.
            if (adapter.isSelectAll) {
                adapter.unSelectAll()
            } else {
                adapter.selectAll()
            }
        }
        findViewById<FrameLayout>(R.id.deleteButton).setOnClickListener {
            // With nothing selected, no dialog is shown.
            if (adapter.selectBookIds.isEmpty())
                return@setOnClickListener
            SYAlertDialog.create(this, "您确定删除所选书籍吗？", "删除后将无法恢复"){
                // Runs only when the dialog is confirmed; the list is built from the selection at
                // that moment.
                viewModel.deleteCollect(adapter.selectBookIds.toList())
            }.show()

        }
    }

    fun changeListMode(isListMode: Boolean) {
        if (isListMode) {
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
            adapter = ListShelfAdapter(true)
        } else {
            // Three books per row in grid mode.
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 3)
            adapter = GridShelfAdapter(true)
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    fun onSelectChanged(set: Set<Long>) {
        if (set.isEmpty()) {
            // An empty selection turns the label opaque grey and shows a count of 0.
            findViewById<TextView>(R.id.deleteText).setTextColor(0xff999999.toInt())
            findViewById<TextView>(R.id.deleteText).text = "删除(0)"
        } else {
            findViewById<TextView>(R.id.deleteText).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            findViewById<TextView>(R.id.deleteText).text = "删除(${set.size})"
        }
        // The label follows the adapter's select-all state at the time of each change.
        if (adapter.isSelectAll) {
            findViewById<TextView>(R.id.selectAllText).text = "取消全选"
        } else {
            findViewById<TextView>(R.id.selectAllText).text = "全选"
        }
    }

}
