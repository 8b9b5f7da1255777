/*
 * Shows book rankings under two categories, rankTypeCat 1 or 2, which start from the stored local
 * sex value. The page has a toggle image for the category, a list of five rank types, and a
 * container with one RankBookListFragment per category and type pair. A category change from the
 * toggle or from onDisplay goes through onRankTypeCatChanged, and a type tap in the Adapter goes
 * through onTypeChange. Both end in addAndShowFragment, which reuses a child fragment found by its
 * tag or adds a new one, and hides whichever child was shown before. The Adapter owns the selected
 * type, and the fragment reads it through selectTypeId and selectTypeName.
 */
package com.telrinor.adnovel.bookstore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseFragment
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.getColorRes

class StoreRankFragment : BaseFragment() {

    /**
     * Expected to be 1 or 2. Only these two values are restyled by onRankTypeCatChanged or flipped
     * by the toggle.
     */
    var rankTypeCat: Int = 1
    /**
     * onRankTypeCatChanged reads this, so it is assigned in onViewCreated before the first call to
     * that method.
     */
    lateinit var typeAdapter: Adapter

    /**
     * The child that is currently visible. addAndShowFragment hides it before showing the next
     * one.
     */
    var showFragment: Fragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_store_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rankTypeCat = LocalAccountManager.getInstance().readLocalSex()

        typeAdapter = Adapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = typeAdapter
        }

        // Toggles between the two rank categories
        requireView().findViewById<ImageView>(R.id.rankTypeBG).setOnClickListener {
            // Any value other than 1 or 2 makes a tap do nothing.
            if (rankTypeCat == 1) {
                rankTypeCat = 2
                onRankTypeCatChanged()
            } else if (rankTypeCat == 2) {
                rankTypeCat = 1
                onRankTypeCatChanged()
            }
        }
        // Always shows category "1" with type "1" first. The onRankTypeCatChanged call below then
        // switches to the real category and hides this child if that category is 2.
        addAndShowFragment("1", "1", "人气榜")
        // The adapter updates selectedIndex before it invokes this callback, so the ID and name
        // read here belong to the new selection.
        typeAdapter.onTypeChange = {
            addAndShowFragment(
                rankTypeCat.toString(),
                typeAdapter.selectTypeId,
                typeAdapter.selectTypeName
            )
        }
        onRankTypeCatChanged()
    }

    fun addAndShowFragment(sex: String, type: String, name: String) {
        // Child fragments are tagged by "sex,type"
        val key = "$sex,$type"
        var fragment = childFragmentManager.findFragmentByTag(key)
        // Children are only ever hidden, never removed, so going back to a pair shows the same
        // fragment instance again.
        if (fragment == null) {
            fragment = RankBookListFragment.newInstance(
                sex,
                type,
                name
            )
            val ft = childFragmentManager.beginTransaction()
            ft.add(R.id.listLayout, fragment, key)
            // The old child is hidden in the same transaction as the new one is shown.
            showFragment?.also { ft.hide(it) }
            ft.show(fragment).commit()
        } else {
            childFragmentManager.beginTransaction().also { ft ->
                showFragment?.also { ft.hide(it) }
                ft.show(fragment).commit()
            }
        }
        showFragment = fragment
    }

    override fun onDisplay() {
        super.onDisplay()
        val sex = LocalAccountManager.getInstance().readLocalSex()
        // Nothing is redone unless the stored value differs from the current category.
        if (sex != rankTypeCat) {
            rankTypeCat = sex
            onRankTypeCatChanged()
        }
    }

    fun onRankTypeCatChanged() {
        // The adapter's setter calls notifyDataSetChanged.
        typeAdapter.rankTypeCat = rankTypeCat
        // For a category other than 1 or 2 nothing is restyled, but addAndShowFragment below still
        // runs.
        when {
            rankTypeCat == 1 -> {
                requireView().findViewById<ImageView>(R.id.rankTypeBG)
                    .setImageResource(R.drawable.ranktypebg1)
                requireView().findViewById<TextView>(R.id.rankTypeCatText1)
                    .setTextColor(0xff333333.toInt())
                requireView().findViewById<TextView>(R.id.rankTypeCatText2)
                    .setTextColor(0xffdedede.toInt())
            }
            rankTypeCat == 2 -> {
                requireView().findViewById<ImageView>(R.id.rankTypeBG)
                    .setImageResource(R.drawable.ranktypebg2)
                requireView().findViewById<TextView>(R.id.rankTypeCatText2)
                    .setTextColor(0xff333333.toInt())
                requireView().findViewById<TextView>(R.id.rankTypeCatText1)
                    .setTextColor(0xffdedede.toInt())
            }
        }
        // The type selection carries over between categories. For example, type "3" chosen in
        // category 1 shows "2,3" after the toggle.
        addAndShowFragment(
            rankTypeCat.toString(),
            typeAdapter.selectTypeId,
            typeAdapter.selectTypeName
        )
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set to the bound position in onBindViewHolder. The click listener is made only once per
         * holder, so it reads this field to learn which row was tapped.
         */
        var index = 0
    }

    class Adapter : RecyclerView.Adapter<ViewHolder>() {

        var onTypeChange: (() -> Unit)? = null
        /**
         * Here it only picks the analytics label, and setting it rebinds every row.
         */
        var rankTypeCat: Int = 1
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        /**
         * Index into dataSet. It starts at 0, which matches the type ID "1" that the fragment
         * shows first.
         */
        var selectedIndex = 0
        /**
         * Each pair holds a display name and a type ID. The IDs are not in list order: the second
         * entry carries "3" and the third carries "2".
         */
        val dataSet = arrayOf(
            "人气榜" to "1",
            "完本榜" to "3",
            "更新榜" to "2",
            "新书榜" to "4",
            "收藏榜" to "5"
        )

        val selectTypeId: String
            get() {
                return dataSet[selectedIndex].second
            }

        val selectTypeName: String
            get() {
                return dataSet[selectedIndex].first
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ranktype, parent, false)
            return ViewHolder(view).apply {
                itemView.setOnClickListener { v ->
                    selectedIndex = index
                    // Rebinding every row clears the highlight from the row that was selected
                    // before.
                    notifyDataSetChanged()
                    onTypeChange?.invoke()
                    UMAnalytics.postEvent(
                        v.context,
                        UMEvent.书城页_点击排行榜, mapOf(
                            "rank_type" to selectTypeName,
                            "sex_type" to if (rankTypeCat == 1) "男" else "女"
                        )
                    )
                }
            }
        }

        override fun getItemCount(): Int = dataSet.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.index = position
            holder.itemView.run {
                findViewById<TextView>(R.id.nameText).text = dataSet[position].first
                if (position == selectedIndex) {
                    setBackgroundResource(R.drawable.ranktabbg)
                    findViewById<TextView>(R.id.nameText).setTextColor(
                        getColorRes(
                            R.color.colorAccent
                        )
                    )
                } else {
                    // Holders are recycled, so an unselected row must clear any highlight
                    // background it had before.
                    background = null
                    findViewById<TextView>(R.id.nameText).setTextColor(0xff999999.toInt())
                }
            }
        }
    }
}
