/*
 * Filter panel with four tag groups: category, serial status, word count and sort order. Each
 * group is a list of TagViewHolder, and taps keep one tag selected per group. The constructors
 * inflate the layout and build the three fixed groups, while updateCategory builds the category
 * group later from DTOs. Each property maps between a group's selected tag and its id string, and
 * the name getters return the tag's label. buildFilterStr joins the selected labels for display,
 * and setSelect copies choices from another panel by id.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.telrinor.adnovel.R
import com.telrinor.adnovel.http.CategoryDTO
import org.apmem.tools.layouts.FlowLayout

class FilterView : FrameLayout {

    /**
     * Wraps one inflated tag view with its label and filter id. A null id marks an entry that
     * applies no filter for its group.
     */
    class TagViewHolder(val tagView:View, val name:String, val id:String?){
        init {
            tagView.findViewById<TextView>(R.id.tagText).text = name
        }

        /**
         * The setter restyles the tag: the checked drawable with white text when true, the
         * unchecked drawable with black text when false. The initial false never goes through the
         * setter, so the view keeps the layout's own style until something assigns this.
         */
        var isSelected:Boolean = false
            set(value) {
                field = value
                if(value){
                    tagView.findViewById<TextView>(R.id.tagText).setBackgroundResource(R.drawable.filtertag_check)
                    tagView.findViewById<TextView>(R.id.tagText).setTextColor(0xFFFFFFFF.toInt())
                }else{
                    tagView.findViewById<TextView>(R.id.tagText).setBackgroundResource(R.drawable.filtertag_uncheck)
                    tagView.findViewById<TextView>(R.id.tagText).setTextColor(0xFF000000.toInt())
                }
            }
    }
    /**
     * Holds each group's tags in display order. findSelected returns the first selected tag, so
     * each group is expected to have exactly one selected.
     */
    val categoryHolders

            = mutableListOf<TagViewHolder>()
    val serialStatusHolders = mutableListOf<TagViewHolder>()
    val wordCountHolders = mutableListOf<TagViewHolder>()
    val orderByHolders = mutableListOf<TagViewHolder>()

    /**
     * Runs after a tap changes a group's selection. The property setters, setSelect and
     * updateCategory never call it.
     */
    var onSelectChanged:(()->Unit)? = null

    /**
     * The getter returns the selected tag's id, or null for the null-id entry or when nothing is
     * selected. The setter selects every tag whose id equals the argument, so null picks the
     * null-id entry. An id not in the list leaves the group with no selection.
     */
    var category:String?
        get() {
            val find = findSelected(categoryHolders)
            return find?.id
        }
        set(id){
            select(categoryHolders, id)
        }

    /**
     * Returns the selected label, or an empty string when nothing is selected.
     */
    fun getCategoryName():String{
        val find = findSelected(categoryHolders)
        return find?.name ?: ""
    }

    var serialStatus:String?
        get() {
            val find = findSelected(serialStatusHolders)
            return find?.id
        }
        set(id){
            select(serialStatusHolders, id)
        }

    fun getSerialStatusName():String{
        val find = findSelected(serialStatusHolders)
        return find?.name ?: ""
    }

    /**
     * The sort group has no null-id entry. Assigning null here deselects every sort tag, and the
     * getter then returns null.
     */
    var orderby:String?
        get() {
            val find = findSelected(orderByHolders)
            return find?.id
        }
        set(id){
            select(orderByHolders, id)
        }

    fun getOrderbyName():String{
        val find = findSelected(orderByHolders)
        return find?.name ?: ""
    }

    var wordCount:String?
        get() {
            val find = findSelected(wordCountHolders)
            return find?.id
        }
        set(id){
            select(wordCountHolders, id)
        }

    fun getWordCountName():String{
        val find = findSelected(wordCountHolders)
        return find?.name ?: ""
    }

    /**
     * Rebuilds the category group from scratch. A null-id tag comes first and is selected, then
     * one tag per DTO with its id converted to a string. Any earlier category choice is lost, and
     * click listeners are attached again. With an empty list, only the null-id tag remains.
     */
    fun updateCategory(categorys:List<CategoryDTO>){
        findViewById<LinearLayout>(R.id.catFlowLayout).removeAllViews()
        categoryHolders.clear()
        var holder = createHolder("全部",null)
        holder.isSelected = true
        findViewById<LinearLayout>(R.id.catFlowLayout).addView(holder.tagView)
        categoryHolders.add(holder)

        categorys.forEach {
            val categoryHolder = createHolder(it.cat_name, it.id.toString())
            findViewById<LinearLayout>(R.id.catFlowLayout).addView(categoryHolder.tagView)
            categoryHolders.add(categoryHolder)
        }

        setupOnClick(categoryHolders)
    }

    /**
     * Inflates against catFlowLayout without attaching, so the view gets that container's layout
     * params. The caller then adds it to whichever group it belongs to.
     */
    private fun createHolder(name: String, id: String?):TagViewHolder{
        val tagview = LayoutInflater.from(context)
            .inflate(R.layout.item_filtertag, findViewById<LinearLayout>(R.id.catFlowLayout), false)

        return TagViewHolder(tagview, name, id)
    }

    /**
     * The layout must be inflated first, because createHolder looks up catFlowLayout. Each fixed
     * group is then built with its first tag selected.
     */
    constructor(ctx:Context):super(ctx){
        LayoutInflater.from(context).inflate(R.layout.view_filterview, this, true)

        // swallow clicks so they don't reach views underneath
        setOnClickListener {

        }

        val serial1 = createHolder("全部",null)
        serial1.isSelected = true
        findViewById<FlowLayout>(R.id.stateFlowLayout).addView(serial1.tagView)
        serialStatusHolders.add(serial1)
        val serial2 = createHolder("连载","1")
        findViewById<FlowLayout>(R.id.stateFlowLayout).addView(serial2.tagView)
        serialStatusHolders.add(serial2)
        val serial3 = createHolder("完本","3")
        findViewById<FlowLayout>(R.id.stateFlowLayout).addView(serial3.tagView)
        serialStatusHolders.add(serial3)

        val word1 = createHolder("全部",null)
        word1.isSelected = true
        findViewById<LinearLayout>(R.id.wordCountFlowLayout).addView(word1.tagView)
        wordCountHolders.add(word1)
        val word2 = createHolder("30万以下","1")
        findViewById<LinearLayout>(R.id.wordCountFlowLayout).addView(word2.tagView)
        wordCountHolders.add(word2)
        val word3 = createHolder("30万-80万","2")
        findViewById<LinearLayout>(R.id.wordCountFlowLayout).addView(word3.tagView)
        wordCountHolders.add(word3)
        val word4 = createHolder("80万以上","3")
        findViewById<LinearLayout>(R.id.wordCountFlowLayout).addView(word4.tagView)
        wordCountHolders.add(word4)

        val ord1 = createHolder("人气","1")
        ord1.isSelected = true
        findViewById<FlowLayout>(R.id.sortFlowLayout).addView(ord1.tagView)
        orderByHolders.add(ord1)
        val ord4 = createHolder("新书","4")
        findViewById<FlowLayout>(R.id.sortFlowLayout).addView(ord4.tagView)
        orderByHolders.add(ord4)

        setupOnClick(serialStatusHolders)
        setupOnClick(wordCountHolders)
        setupOnClick(orderByHolders)

    }

    /**
     * Performs the same setup as the one-argument constructor, for when the view is inflated from
     * XML.
     */
    constructor(ctx: Context, attrs: AttributeSet):super(ctx, attrs){
        LayoutInflater.from(context).inflate(R.layout.view_filterview, this, true)

        // swallow clicks so they don't reach views underneath
        setOnClickListener {

        }

        val serial1 = createHolder("全部",null)
        serial1.isSelected = true
        findViewById<FlowLayout>(R.id.stateFlowLayout).addView(serial1.tagView)
        serialStatusHolders.add(serial1)
        val serial2 = createHolder("连载","1")
        findViewById<FlowLayout>(R.id.stateFlowLayout).addView(serial2.tagView)
        serialStatusHolders.add(serial2)
        val serial3 = createHolder("完本","3")
        findViewById<FlowLayout>(R.id.stateFlowLayout).addView(serial3.tagView)
        serialStatusHolders.add(serial3)

        val word1 = createHolder("全部",null)
        word1.isSelected = true
        findViewById<LinearLayout>(R.id.wordCountFlowLayout).addView(word1.tagView)
        wordCountHolders.add(word1)
        val word2 = createHolder("30万以下","1")
        findViewById<LinearLayout>(R.id.wordCountFlowLayout).addView(word2.tagView)
        wordCountHolders.add(word2)
        val word3 = createHolder("30万-80万","2")
        findViewById<LinearLayout>(R.id.wordCountFlowLayout).addView(word3.tagView)
        wordCountHolders.add(word3)
        val word4 = createHolder("80万以上","3")
        findViewById<LinearLayout>(R.id.wordCountFlowLayout).addView(word4.tagView)
        wordCountHolders.add(word4)

        val ord1 = createHolder("人气","1")
        ord1.isSelected = true
        findViewById<FlowLayout>(R.id.sortFlowLayout).addView(ord1.tagView)
        orderByHolders.add(ord1)
        val ord4 = createHolder("新书","4")
        findViewById<FlowLayout>(R.id.sortFlowLayout).addView(ord4.tagView)
        orderByHolders.add(ord4)

        setupOnClick(serialStatusHolders)
        setupOnClick(wordCountHolders)
        setupOnClick(orderByHolders)
    }

    /**
     * Each listener clears every tag in its own list and then selects the tapped one, so a group
     * never ends up with two selected. For categories the lambda captures categoryHolders itself,
     * which updateCategory clears and refills.
     */
    private fun setupOnClick(viewHolders: List<TagViewHolder>){

        for(holder in viewHolders) {
            holder.tagView.setOnClickListener {
                viewHolders.forEach { it.isSelected = false }
                holder.isSelected = true
                onSelectChanged?.invoke()
            }
        }
    }

    /**
     * Changes only the styling and selection state and does not fire onSelectChanged.
     */
    private fun select(tagHolders:List<TagViewHolder>, id:String?){
        tagHolders.forEach {
            it.isSelected = it.id == id
        }
    }

    private fun findSelected(tagHolders: List<TagViewHolder>):TagViewHolder?{
        tagHolders.forEach{
            if(it.isSelected){
                return it
            }
        }
        return null
    }

    /**
     * Copies by id. A category choice carries over only if this panel's category list holds the
     * same id; otherwise no category tag is selected here. Does not fire onSelectChanged.
     */
    fun setSelect(other:FilterView){
        this.category = other.category
        this.wordCount = other.wordCount
        this.serialStatus = other.serialStatus
        this.orderby = other.orderby
    }

    /**
     * Collects, in the order category, status, word count, sort, the labels of selected tags whose
     * id is non-null, then joins them with "•". With the defaults only the sort tag has an id, so
     * the result is its label alone. Choosing category "X" and word-count id "1" gives
     * "X•30万以下•人气".
     */
    fun buildFilterStr():String{
        val names = ArrayList<String>()

        findSelected(categoryHolders).let {
            if(it != null && it.id != null){
                names.add(it.name)
            }
        }

        findSelected(serialStatusHolders).let {
            if(it != null && it.id != null){
                names.add(it.name)
            }
        }

        findSelected(wordCountHolders).let {
            if(it != null && it.id != null){
                names.add(it.name)
            }
        }

        findSelected(orderByHolders).let {
            if(it != null && it.id != null){
                names.add(it.name)
            }
        }

        return names.joinToString("•")
    }
}
