/*
 * Shows the search page's saved history words and a ranked hot word list, and turns a tap on
 * either into a search through the activity-scoped SearchViewModel. History is loaded from the
 * "search" preferences as a JSON array under "words", then mirrored in historyWords and in the
 * history FlowLayout in the same oldest-first order. New searches arrive through
 * searchWordLiveData and go through addSearchHistory, which updates all three together. The delete
 * button clears all three.
 */
package com.telrinor.bookstore

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.SearchActivity
import com.telrinor.adnovel.global.BaseFragment
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.http.SearchHotWordDTO
import com.telrinor.adnovel.view.SearchWordView
import com.telrinor.adnovel.viewmodel.SearchViewModel

import org.apmem.tools.layouts.FlowLayout
import org.json.JSONArray

class SearchInfoFragment:BaseFragment(){

    lateinit var viewModel:SearchViewModel
    lateinit var sharedPreferences:SharedPreferences
    lateinit var historyWords:MutableList<String>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_info,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping to the activity gives this fragment the same SearchViewModel instance as other
        // fragments of that activity, so a search started here reaches them and theirs reach this
        // observer.
        viewModel=ViewModelProviders.of(activity!!).get(SearchViewModel::class.java)

        sharedPreferences=activity!!.getSharedPreferences("search", Context.MODE_PRIVATE)

        historyWords = mutableListOf()
        // With the "[]" default, a first run parses to an empty array and shows no history.
        val words= sharedPreferences.getString("words", "[]")
        val wordArray= JSONArray(words)
        for (i in 0 until wordArray.length()){
            historyWords.add(wordArray.optString(i))
        }

        historyWords.forEach {
            val flowLayout=requireView().findViewById<FlowLayout>(R.id.historyLayout)
            addWord(it,flowLayout)
        }

        // The hot list is built from the response's data list. Its order sets the displayed rank.
        handleHttp(RetrofitClient.apiService.getSearchHotword()){
            val recycler=requireView().findViewById<RecyclerView>(R.id.hotRecyclerView)

            val adapter=Adapter()
            adapter.dataSet.addAll(it.data)
            recycler.adapter=adapter
        }

        // Null or empty words are ignored, so they are never stored or shown as chips.
        viewModel.searchWordLiveData.observe(this, Observer { word->
            if(word.isNullOrEmpty().not()) {
                addSearchHistory(word)
            }
        })

        requireView().findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Writing "[]" matches the default read above, so the next load also finds no history.
            sharedPreferences.edit().putString("words","[]").apply()
            historyWords.clear()
            requireView().findViewById<FlowLayout>(R.id.historyLayout).removeAllViews()
        }
    }

    /**
     * Appends a clickable chip at the end of the group. A tap marks the search type as history,
     * posts the analytics event and then searches for the chip's text.
     */
    fun addWord(text:String,group:FlowLayout){
        val view = SearchWordView(activity!!)
        view.setText(text)
        group.addView(view)
        view.onTextClick {
            (activity as? SearchActivity)?.searchTypeName = "历史关键词"
            UMAnalytics.postEvent(
                context!!, UMEvent.搜索_点击搜索, mapOf(
                    "search_name" to it,
                    "search_type" to "历史关键词"
                )
            )
            viewModel.search(it)
        }
    }

    /**
     * Duplicates are skipped rather than moved to the end. The list holds at most 10 words: with
     * 10 stored, adding an 11th gives size 11, so the oldest word and view 0 are dropped and 10
     * remain. The whole list is then rewritten to preferences.
     */
    fun addSearchHistory(word:String){
        if(historyWords.contains(word).not()){
            val flowLayout=requireView().findViewById<FlowLayout>(R.id.historyLayout)
            addWord(word,flowLayout)
            historyWords.add(word)
            if(historyWords.size > 10){
                // The list never holds duplicates, so removing by value removes exactly the first
                // entry, matching removeViewAt(0).
                historyWords.remove(historyWords.first())
                flowLayout.removeViewAt(0)
            }
            val jsonArray=JSONArray()
            historyWords.forEach {
                jsonArray.put(it)
            }
            sharedPreferences.edit().putString("words",jsonArray.toString()).apply()
        }
    }

    class ViewHolder(view: View):RecyclerView.ViewHolder(view){
        /**
         * Set on each bind and read by the click listener, which is created once per holder. A
         * click therefore searches for whichever item was bound last.
         */
        lateinit var data:SearchHotWordDTO
    }

    inner class Adapter:RecyclerView.Adapter<ViewHolder>(){

        val dataSet= mutableListOf<SearchHotWordDTO>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
           val view=LayoutInflater.from(parent.context).inflate(R.layout.item_hotsearch,parent,false)
            val holder=ViewHolder(view)
            // Marks the search type as hot, posts the analytics event and searches for the bound
            // item's name.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    (activity as? SearchActivity)?.searchTypeName = "热门关键词"
                    UMAnalytics.postEvent(
                        context!!, UMEvent.搜索_点击搜索, mapOf(
                            "search_name" to holder.data.name,
                            "search_type" to "热门关键词"
                        )
                    )
                    viewModel.search(holder.data.name)
                }

            })
            return holder
        }

        override fun getItemCount(): Int {
            return dataSet.size
        }

        override fun onBindViewHolder(vh: ViewHolder, position: Int) {
            val data=dataSet.get(position)
            vh.data=data
            vh.itemView.apply {
                findViewById<TextView>(R.id.textView).text=data.name
                // Rank shown is 1-based, so position 0 displays "1".
                findViewById<TextView>(R.id.sortText).text=(position+1).toString()

                //根据排名设置序号背景颜色
                when(position){
                    // Positions 0 to 2 each get their own color, and every later position shares
                    // one. Each branch sets a color, so reused views don't keep an old rank's
                    // background.
                    0 -> findViewById<TextView>(R.id.sortText).setBackgroundColor(0xfff24724.toInt())
                    1 -> findViewById<TextView>(R.id.sortText).setBackgroundColor(0xfff28724.toInt())
                    2 -> findViewById<TextView>(R.id.sortText).setBackgroundColor(0xfffbc458.toInt())
                    else ->  findViewById<TextView>(R.id.sortText).setBackgroundColor(0xffe6e6e6.toInt())
                }
            }
        }

    }

}
