/*
 * Single host activity that picks one list fragment from the intent's "type" extra and places it
 * in R.id.container. The companion start methods write the extras that onActivityCreate reads
 * back, so keys and type codes must match on both sides. A missing or unknown type closes the
 * activity.
 */
package com.telrinor.adnovel.global

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.BookGroupDetailListFragment
import com.telrinor.adnovel.bookstore.BookGroupListFragment
import com.telrinor.bookstore.templates.TemplateListFragment

import org.jetbrains.anko.internals.AnkoInternals

class ListFragmentActivity : ActionbarActivity() {

    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_list_fragment)
        // Starts with a blank title; the branches below replace it where they have one.
        initActionbar("")

        val type = intent.getIntExtra("type", 0)
        when (type) {
            TYPE_BOOKGROUP -> {
                // The key "frgmentargs" must match the start methods; a mismatch leaves args null,
                // and getInt then throws.
                val args = intent.getBundleExtra("frgmentargs")
                val tempType = args.getInt("type")
                // The bundle "type" is the group type, separate from the intent "type";
                // startBookGroupList(ctx, 1) sets both to 1 and gets the first title, while any
                // other group type gets the second.
                when (tempType) {
                    1 -> {
                        initActionbar("男频书单")
                    }
                    else -> {
                        initActionbar("女频书单")
                    }
                }

                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, BookGroupListFragment.newInstance(tempType))
                        .commit()
            }
            TYPE_BOOKGROUPDETAIL -> {
                val args = intent.getBundleExtra("frgmentargs")

                // The bundle holding "groupId" goes to the fragment unchanged.
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, BookGroupDetailListFragment.newInstance(args))
                        .commit()
            }
            TYPE_SECOND_TEMPLATE -> {
                val name = intent.getStringExtra("name")
                initActionbar(name)
                // A missing "tid" falls back to 0.
                val secondTemplateId = intent.getLongExtra("tid", 0)

                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, TemplateListFragment.newInstance(secondTemplateId))
                        .commit()
            }
            else -> {
                // Reached for type 0, the default when the extra is absent, and for any value
                // without a branch.
                finish()
            }
        }
    }

    companion object {

        /** 书单列表 **/
        private const val TYPE_BOOKGROUP = 1

        /** 书单详情 **/
        private const val TYPE_BOOKGROUPDETAIL = 2

        /** 书评列表 **/
        private const val TYPE_BOOKCOMMENT = 3

        /** 书评详情 **/
        private const val TYPE_BOOKCOMMENT_DETAIL = 4

        /** 二级标签列表 **/
        private const val TYPE_SECOND_TEMPLATE = 5

        fun startBookGroupList(context: Context, type: Int) {
            var bundle = Bundle()
            bundle.putInt("type", type)

            AnkoInternals.internalStartActivity(context, ListFragmentActivity::class.java,
                    arrayOf("type" to TYPE_BOOKGROUP, "frgmentargs" to bundle))
        }

        fun startBookGroupDetailList(context: Context, groupId: Long) {
            var bundle = Bundle()
            bundle.putLong("groupId",groupId)
            AnkoInternals.internalStartActivity(context, ListFragmentActivity::class.java,
                    arrayOf("type" to TYPE_BOOKGROUPDETAIL, "frgmentargs" to bundle))
        }

        /**
         * name becomes the action bar title; tId is passed on to TemplateListFragment.
         */
        fun startSecondTemplateList(context: Context, tId: Long, name: String) {
            AnkoInternals.internalStartActivity(context, ListFragmentActivity::class.java,
                    arrayOf("type" to TYPE_SECOND_TEMPLATE, "tid" to tId, "name" to name))
        }
    }
}
