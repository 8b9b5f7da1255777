/*
 * Shows the page at the end of a chapter: the book's author, taken from the hosting reader
 * activity's read history, and an optional author note passed in through the "content" argument.
 * Text colors follow the activity-scoped reader setting LiveData, and switch to the night theme
 * when the account's night mode flag is set. When this page is displayed inside a
 * PageChapterReadFragment that is visible to the user, it asks that parent to save reading
 * history.
 */
package com.telrinor.adnovel.bookstore.reader

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseFragment
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.viewmodel.ReaderSettingViewModel

class PageChapterReadEndFragment : BaseFragment() {

    lateinit var settingViewModel: ReaderSettingViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chapterreader_page_end, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = activity
        // The author text stays unset when the host is any other activity or when readHistory is
        // null.
        if (activity is BookReaderActivity) {
            val readHistory = (activity as BookReaderActivity?)?.readHistory
            readHistory?.let {
                requireView().findViewById<TextView>(R.id.bookAuthorText).text = it.bookAuthor
            }
        }

        // Both a null and an empty "content" take this branch. INVISIBLE hides the note row but
        // keeps its space in the layout.
        if (TextUtils.isEmpty(arguments?.getString("content"))) {
            requireView().findViewById<LinearLayout>(R.id.authorWordLayout).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.authorWordLayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.bookAuthorCommentText).text =
                this.arguments?.getString("content")
        }

        // Scoping the view model to the activity gives this page the same settings instance as the
        // activity's other fragments.
        settingViewModel = ViewModelProviders.of(requireActivity()).get(ReaderSettingViewModel::class.java)
        settingViewModel.settingLiveData.observe(viewLifecycleOwner, Observer { setting ->
            setting?.let {
                var theme = settingViewModel.getThemeDetail(setting.theme)
                // Night mode replaces the theme chosen by setting.theme.
                if (LocalAccountManager.getInstance().readNightMode()) theme = settingViewModel.getNightTheme()

                requireView().findViewById<TextView>(R.id.bookAuthorText).setTextColor(theme.titleColor)
                requireView().findViewById<TextView>(R.id.bookAuthorCommentText).setTextColor(theme.color)
            }
        })
    }

    override fun onDisplay() {
        val parentFragment = parentFragment
        if (parentFragment is PageChapterReadFragment) {
            // The save runs only when the parent's userVisibleHint is true, so a parent that is
            // not marked visible records nothing.
            if (parentFragment.userVisibleHint) parentFragment.saveHistory()
        }
    }

    companion object {
        /**
         * The note goes into the arguments Bundle, so it survives recreation of the fragment and
         * is read back in onViewCreated.
         */
        fun newInstance(content: String): PageChapterReadEndFragment {
            val fragment = PageChapterReadEndFragment()
            val bundle = Bundle()
            bundle.putString("content", content)
            fragment.arguments = bundle
            return fragment
        }
    }
}
