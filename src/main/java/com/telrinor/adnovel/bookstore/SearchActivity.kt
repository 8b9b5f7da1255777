/*
 * Runs a search screen: a keyword field on top of a two-page pager, where page 0 holds
 * SearchInfoFragment and page 1 holds SearchBookListFragment. Typed searches from the keyboard
 * action or the search icon both go through search(), which logs an analytics event, records
 * searchTypeName and passes the word to SearchViewModel. The view model's searchWordLiveData then
 * drives the screen: each non-null word switches the pager to page 1 and copies the word into the
 * field.
 */
package com.telrinor.adnovel.bookstore

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.view.CustomViewPager
import com.telrinor.adnovel.viewmodel.SearchViewModel
import com.telrinor.bookstore.SearchBookListFragment
import com.telrinor.bookstore.SearchInfoFragment

class SearchActivity : BaseActivity() {

    lateinit var viewModel: SearchViewModel

    var searchTypeName: String = ""

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_search)


        // ViewModelProviders.of(this) scopes the view model to this activity, so it outlives
        // configuration changes; it must be set before the observer below is registered.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        findViewById<CustomViewPager>(R.id.viewPager).adapter = FragmentPagerAdapter(supportFragmentManager)
        // Returning true consumes the IME action and false lets default handling run. A non-empty
        // trimmed keyword searches and returns false. Empty or whitespace-only input such as "  "
        // trims to "" and returns true, so the action is swallowed without a search.
        findViewById<EditText>(R.id.keywordEdit).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = v.text.toString().trim()
                if (!TextUtils.isEmpty(keyword)) {
                    search(keyword)
                    return@setOnEditorActionListener false
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        findViewById<EditText>(R.id.keywordEdit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Visibility follows the untrimmed text, so a field holding only spaces still shows
            // the clear button.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s)) {
                    findViewById<ImageView>(R.id.clearText).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.clearText).visibility = View.GONE
                }
            }

        })
        findViewById<ImageView>(R.id.clearText).setOnClickListener {
            findViewById<EditText>(R.id.keywordEdit).setText("")
        }

        findViewById<TextView>(R.id.cancelButton).setOnClickListener {
            onBackPressed()
        }

        // A null word is ignored and leaves the pager and field unchanged.
        viewModel.searchWordLiveData.observe(this, Observer {
            if (it != null) {
                findViewById<CustomViewPager>(R.id.viewPager).currentItem = 1
                // The equality check skips setText when the field already shows the word, so the
                // TextWatcher above is not fired for the same text.
                if (findViewById<EditText>(R.id.keywordEdit).text.toString() != it) {
                    findViewById<EditText>(R.id.keywordEdit).setText(it)
                }

                // Puts the cursor after the last character; for "abc" the selection becomes 3.
                findViewById<EditText>(R.id.keywordEdit).setSelection(it.length)
            }
        })

        // Has the same trim and empty check as the keyboard path, but no return value is involved.
        findViewById<ImageView>(R.id.searchIcon).setOnClickListener {
            val keyword = findViewById<EditText>(R.id.keywordEdit).text.toString().trim()
            if (!TextUtils.isEmpty(keyword)) {
                search(keyword)
            }
        }

    }

    fun search(word: String) {
        UMAnalytics.postEvent(this, UMEvent.搜索_点击搜索, mapOf("search_name" to word, "search_type" to "自然搜索"))
        // Set on every call, so after any search through here searchTypeName holds this fixed
        // value.
        searchTypeName = "自然搜索"
        viewModel.search(word)
    }

    class FragmentPagerAdapter(fm: FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Only positions 0 and 1 occur because getCount returns 2; any position other than 0
            // yields the book-list page.
            when (position) {
                0 -> return SearchInfoFragment()
                else -> return SearchBookListFragment()
            }
        }

        /**
         * Every position gets an empty title, so the pager shows no tab text.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return ""
                1 -> return ""
            }
            return ""
        }

        override fun getCount(): Int {
            return 2
        }

    }
}
