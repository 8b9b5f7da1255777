/*
 * Lets the user pick preferred book categories from two lists, "boy" and "girl", each loaded over
 * HTTP and shown in a three-column grid. On submit it saves the sex and the chosen tag ids,
 * fetches default shelf books and returns to the main screen. Both lists live in the activity, and
 * the adapter's dataSet points at one of them, which is how the active tab is known. Each tag's
 * selection is stored on its TagData, so each tab keeps its own picks, but only the visible tab's
 * picks are saved.
 */
package com.telrinor.adnovel.usercenter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telrinor.adnovel.MainActivity
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.global.EventManager
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.UserAction
import com.telrinor.adnovel.global.getColorRes
import com.telrinor.adnovel.http.CategoryDTO
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.viewmodel.BookShelfViewModel

import kotlinx.android.synthetic.main.activity_tag_select.*

class TagSelectActivity : ActionbarActivity() {

    lateinit var adapter: Adapter

    val maleTags = mutableListOf<TagData>()
    val femaleTags = mutableListOf<TagData>()

    // Compares by identity, not content: before loading, both lists are empty and equal, so only
    // === can tell which tab is showing.
    val isMale: Boolean
        get() = adapter.dataSet === maleTags

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_select)
        initActionbar("阅读偏好")
        // A null saved set means no preferences exist yet, so the back button is hidden;
        // onBackPressed blocks leaving in the same case.
        if (LocalAccountManager.getInstance().getLikeTags() == null)
            findViewById<View>(R.id._backButton)?.visibility = View.GONE

        recyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter = Adapter()
        recyclerView.adapter = adapter
        // Only a saved sex of 1 opens the boy tab; every other value, including 2, opens the girl
        // tab.
        showTags(LocalAccountManager.getInstance().readLocalSex() == 1)
        maleTabText.setOnClickListener { showTags(true) }
        femaleTabText.setOnClickListener { showTags(false) }
        // Submit stays disabled until onSelectChange finds at least one selected tag in the
        // visible list.
        submitButton.isEnabled = false
        // On success, items are appended to maleTags in place, so an adapter already pointing at
        // that list only needs notifyDataSetChanged. A tag is preselected when its id, as a
        // string, is in the saved set; a null set preselects nothing.
        handleHttpWithLoaddingAnime(
            RetrofitClient.apiService.allCategory("boy"),
            onSuccess = {
                var likeTags = LocalAccountManager.getInstance().getLikeTags()
                if (likeTags == null)
                    likeTags = setOf()
                maleTags.addAll(it.data.map { dto ->
                    TagData(
                        dto.cat_name,
                        likeTags.contains(dto.id.toString()),
                        dto
                    )
                })
                onSelectChange()
                adapter.notifyDataSetChanged()
            }
        )
        // Same as the boy request but fills femaleTags. The two requests may finish in either
        // order, since each touches only its own list.
        handleHttpWithLoaddingAnime(
            RetrofitClient.apiService.allCategory("girl"),
            onSuccess = {
                var likeTags = LocalAccountManager.getInstance().getLikeTags()
                if (likeTags == null)
                    likeTags = setOf()
                femaleTags.addAll(it.data.map { dto ->
                    TagData(
                        dto.cat_name,
                        likeTags.contains(dto.id.toString()),
                        dto
                    )
                })
                onSelectChange()
                adapter.notifyDataSetChanged()
            }
        )


        ActivityCompat.requestPermissions(
            this, arrayOf(
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
            ), 1
        );
    }

    // Any HTTP failure closes the screen, whether it comes from a category load or from the shelf
    // request.
    override fun onHttpFail(data: Any?, ex: Throwable?) {
        super.onHttpFail(data, ex)
        finish()
    }

    // Resets both tabs to the inactive look first, so exactly one tab ends up highlighted.
    fun showTags(isMale: Boolean) {
        maleTabText.setTextColor(0xffdbdbdb.toInt())
        femaleTabText.setTextColor(0xffdbdbdb.toInt())
        maleTabLine.visibility = View.GONE
        femaleTabLine.visibility = View.GONE
        if (isMale) {
            adapter.dataSet = maleTags
            maleTabText.setTextColor(0xff333333.toInt())
            maleTabLine.visibility = View.VISIBLE
        } else {
            adapter.dataSet = femaleTags
            femaleTabText.setTextColor(0xff333333.toInt())
            femaleTabLine.visibility = View.VISIBLE
        }
        adapter.notifyDataSetChanged()
        // The other list may have a different selection, so the submit state is checked again
        // after each switch.
        onSelectChange()
    }

    fun onSelectChange() {
        val selectTags = adapter.getSelectTags()
        submitButton.isEnabled = !selectTags.isEmpty()
    }

    // Both the sex and the tags come from the visible tab alone; picks made on the other tab are
    // dropped.
    fun onSubmit(view: View) {
        UMAnalytics.postEvent(this, UMEvent.点击开启阅读之旅, mapOf("tab" to if (isMale) "男频" else "女频"))


        LocalAccountManager.getInstance().saveLocalSex(if (isMale) 1 else 2)
        LocalAccountManager.getInstance().saveLikeTags(adapter.getSelectTags())
        EventManager.userActionPublishSubject.onNext(UserAction.SexChanged)

        addDefBooks()
    }

    // Reads the sex just written by onSubmit, so it must run after saveLocalSex. On success it
    // hands the books to BookShelfViewModel, returns to main with 1 and finishes.
    fun addDefBooks() {
        handleHttpWithDialog(
            RetrofitClient.apiService.backShelfbooks(
                LocalAccountManager.getInstance().readLocalSex(),
                1
            ),
            onSuccess = {
                ViewModelProviders.of(this).get(
                    BookShelfViewModel::class.java
                ).addDefBooks(it.data)
                MainActivity.returnToMain(this, 1)
                finish()
            }
        )
    }

    inner class Adapter : RecyclerView.Adapter<ViewHolder>() {

        lateinit var dataSet: List<TagData>

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_selecttag, parent, false)
            val holder = ViewHolder(view)
            // The listener is set once per holder, but holder.data is reassigned on every bind, so
            // a click toggles whichever tag is bound at that moment.
            holder.itemView.setOnClickListener {
                holder.data.isSelect = !holder.data.isSelect
                notifyDataSetChanged()
                this@TagSelectActivity.onSelectChange()
            }
            return holder
        }

        override fun getItemCount(): Int {
            return dataSet.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.data = dataSet[position]
            holder.itemView.findViewById<TextView>(R.id.textView).text = holder.data.name
            if (holder.data.isSelect) {
                holder.itemView.findViewById<FrameLayout>(R.id.backgroundView)
                    .setBackgroundResource(R.drawable.shape5)
                holder.itemView.findViewById<TextView>(R.id.textView)
                    .setTextColor(holder.itemView.getColorRes(R.color.colorAccent))
            } else {
                holder.itemView.findViewById<FrameLayout>(R.id.backgroundView)
                    .setBackgroundResource(R.drawable.shape4)
                holder.itemView.findViewById<TextView>(R.id.textView)
                    .setTextColor(0xff333333.toInt())
            }
        }

        /**
         * Ids are turned into strings to match the format checked against the saved set when tags
         * load.
         */
        fun getSelectTags(): List<String> {
            return dataSet.filter { it.isSelect }.map { it.dto.id.toString() }.toList()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var data: TagData
    }

    // isSelect is mutable and the same object is shared by the list and its holder, so a toggle
    // persists across tab switches.
    data class TagData(
        val name: String,
        var isSelect: Boolean = false,
        val dto: CategoryDTO
    )

    // Back is ignored while the saved set is null or empty, so a first-time user can only leave by
    // submitting.
    override fun onBackPressed() {
        if (LocalAccountManager.getInstance().getLikeTags()?.isNotEmpty() == true)
            super.onBackPressed()
    }
}
