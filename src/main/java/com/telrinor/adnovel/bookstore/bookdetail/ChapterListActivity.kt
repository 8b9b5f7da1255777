/*
 * Shows a book's chapters in a list and either opens the reader on a tapped chapter or hands that
 * chapter's id back to the caller. onActivityCreate reads bookId from the intent and attaches the
 * adapter. It then observes the chapter list and the reading history, and finally asks the view
 * model to fetch chapters. Both observers share the adapter's dataSet, the reverse flag and the
 * history field. What a tap does depends on the "forResult" extra, which only startForResult sets.
 */
package com.telrinor.adnovel.bookstore.bookdetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.reader.BookReaderActivity
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.getColorRes
import com.telrinor.adnovel.viewmodel.BookReaderViewModel
import com.telrinor.room.BookChapter
import com.telrinor.room.ReadHistory
import kotlinx.android.synthetic.main.activity_chapter_list.*
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class ChapterListActivity : ActionbarActivity() {


    companion object {
        /**
         * Passed to startActivityForResult by startForResult, so the caller's onActivityResult
         * must match this value to pick up the chosen chapterId.
         */
        val requestCode = 122

        fun start(
            context: Context,
            bookId: Long,
            bookName: String,
            entrance: String
        ) {
            context.startActivity<ChapterListActivity>(
                "bookId" to bookId,
                "name" to bookName,
                BaseActivity.entrancePair(entrance)
            )
        }

        /**
         * Differs from start only by the "forResult" extra, which turns a row tap into
         * setResult(RESULT_OK) with "chapterId" followed by finish.
         */
        fun startForResult(activity: Activity, bookId: Long, bookName: String, entrance: String) {
            val intent = Intent(activity, ChapterListActivity::class.java)
            intent.putExtra("name", bookName)
            intent.putExtra("bookId", bookId)
            intent.putExtra("forResult", true)
            val pair = BaseActivity.entrancePair(entrance)
            intent.putExtra(pair.first, pair.second)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    lateinit var viewModel: BookReaderViewModel
    lateinit var adapter: Adapter
    /**
     * True while the list runs last-to-first. The sort item flips it, and it chooses between the
     * sort and sort2 menus.
     */
    var reverse = false
    var bookId = 0L
    var history: ReadHistory? = null
    /**
     * Cleared after the first non-null chapter emission, so only that load jumps to the history
     * chapter and later reloads leave the user's scroll position alone.
     */
    var scrollToCurrPosition = true

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_chapter_list)
        bookId = intent.getLongExtra("bookId", 0)
        // Both start methods put "name", which this non-null String type requires.
        val name: String = intent.getStringExtra("name")

        initActionbar(name)
        adapter = Adapter()
        recyclerView.adapter = adapter

        viewModel = ViewModelProviders.of(this).get(BookReaderViewModel::class.java)
        val chapterLiveData = viewModel.findLiveAllChapter(bookId)

        chapterLiveData.observe(this, Observer {
            if (it != null) {

                // Replacing rather than appending keeps repeated emissions from duplicating rows.
                adapter.dataSet.clear()
                adapter.dataSet.addAll(it)
                // Room reloads in its own order, and a reload comes with each chapter cached.
                if (reverse) adapter.dataSet.reverse()
                adapter.notifyDataSetChanged()
                // History can arrive before the chapters, in which case scrollToLastChapter found
                // no match. This retries once, after the chapters exist.
                if (scrollToCurrPosition){
                    scrollToCurrPosition = false
                    history?.let { readHistory -> scrollToLastChapter(readHistory.chapterId) }
                }
            }
        })

        viewModel.findLiveHistory(bookId).observe(this, Observer {
            if (it != null) {
                val chapterId = it.chapterId

                // Only acts on a new or changed chapter. Repeated history emissions for the same
                // chapter therefore neither rescroll nor redraw. The redraw moves the accent
                // colour to the new row.
                if (history == null || chapterId != history!!.chapterId) {
                    history = it
                    adapter.notifyDataSetChanged()
                    scrollToLastChapter(it.chapterId)
                }
            }
        })
        // Results come back through chapterLiveData, whose observer is already registered.
        viewModel.fetchBookChapters(bookId)
    }

    /**
     * Scans the whole list. With no match nothing scrolls; with several matches the last index is
     * used.
     */
    fun scrollToLastChapter(chapterId: Long) {
        adapter.dataSet.forEachIndexed { index, chapter ->
            if (chapter.chapterid == chapterId) {
                recyclerView.scrollToPosition(index)
            }
        }
    }

    /**
     * invalidateOptionsMenu after a sort calls this again, so the icon follows the current reverse
     * value.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.run {
            if (reverse) {
                inflate(R.menu.sort2, menu)
            } else inflate(R.menu.sort, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.sort -> {
                reverse = !reverse
                // Reverses in place instead of reloading. Scrolling to 0 then shows the new first
                // chapter.
                adapter.dataSet.reverse()
                adapter.notifyDataSetChanged()
                recyclerView.scrollToPosition(0)
                invalidateOptionsMenu()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    inner class Adapter : RecyclerView.Adapter<ChapterListActivity.ViewHolder>() {

        val dataSet = mutableListOf<BookChapter>()
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ChapterListActivity.ViewHolder {

            val holder = ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_bookchapter, parent, false
                )
            )

            // Set once per holder and reads holder.data at click time, so the chapter used is
            // whichever one was bound last.
            holder.itemView.setOnClickListener {

                UMAnalytics.postEvent(it.context, UMEvent.目录_点击章节, mapOf("chapter_name" to holder.data.name))
                // This intent is the activity's launch intent. The local on the next line shadows
                // it only inside this branch.
                if (intent.getBooleanExtra("forResult", false)) {
                    val intent = Intent()
                    intent.putExtra("chapterId", holder.data.chapterid)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    BookReaderActivity.start(
                        this@ChapterListActivity,
                        holder.data.bookid,
                        holder.data.chapterid,
                        "目录页"
                    )
                }
            }

            return holder
        }

        override fun getItemCount(): Int {
            return dataSet.size
        }


        override fun onBindViewHolder(holder: ChapterListActivity.ViewHolder, position: Int) {

            val data = dataSet[position]
            holder.data = data
            val itemView = holder.itemView
            itemView.find<TextView>(R.id.nameText).text = data.name
            // Reset on every bind because holders are reused. A row with a non-empty filePath
            // turns dark, and the history chapter's accent overrides both.
            itemView.find<TextView>(R.id.nameText).textColor = 0xFF999999.toInt()
            if (!TextUtils.isEmpty(data.filePath)) {
                itemView.find<TextView>(R.id.nameText).textColor = 0xFF333333.toInt()
            }
            history?.let {
                if (data.chapterid == it.chapterId)
                    itemView.find<TextView>(R.id.nameText).textColor = itemView.getColorRes(R.color.colorAccent)
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Assigned in onBindViewHolder, which runs before the row can be shown and clicked.
         */
        lateinit var data: BookChapter

    }
}
