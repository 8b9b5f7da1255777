/*
 * Shows an auto-playing carousel of shelf books. The host inflates the banner layout, then
 * setupBooks hands the list to the Banner, which uses the nested holder to build and fill one page
 * per book. Tapping a page posts an analytics event with the book name and category, then opens
 * that book's detail screen.
 */
package com.telrinor.adnovel.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import com.ms.banner.Banner
import com.ms.banner.holder.BannerViewHolder
import com.ms.banner.holder.HolderCreator
import com.telrinor.adnovel.R
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.loadBookCover
import com.telrinor.adnovel.http.DefShelfBookDTO

class ShelfBannerView : FrameLayout {
    /**
     * Both constructors inflate the same layout into this frame with attach set to true, so the
     * Banner with id banner becomes a child that setupBooks can find.
     */
    constructor(ctx: Context) : super(ctx) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_shelfbanner, this, true)
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_shelfbanner, this, true)
    }

    /**
     * Each call passes the whole list to the Banner again; autoplay is set and pages are given
     * before start is called.
     */
    fun setupBooks(list: List<DefShelfBookDTO>) {
        findViewById<Banner>(R.id.banner).run {
            setAutoPlay(true)
            setPages(list, HolderCreator { BookViewHolder() })
            start()
        }
    }

    /**
     * The Banner calls createView to make a page and then onBind to fill it. view is assigned only
     * in createView, so onBind run first would throw on the uninitialized lateinit field.
     */
    class BookViewHolder : BannerViewHolder<DefShelfBookDTO> {
        lateinit var view: View

        override fun createView(context: Context): View {
            view = LayoutInflater.from(context).inflate(R.layout.item_shelfbanner, null)
            return view
        }

        override fun onBind(context: Context, position: Int, data: DefShelfBookDTO) {
            view.findViewById<RoundedImageView>(R.id.coverImage).apply {
                this.loadBookCover(data.img)
            }
            view.findViewById<TextView>(R.id.nameText).apply {
                text = data.name
            }
            view.findViewById<TextView>(R.id.descText).apply {
                text = data.desc
            }
            view.findViewById<TextView>(R.id.catText).apply {
                text = data.cat_name
            }

            // The listener's view parameter hides the holder's field. The event uses the tapped
            // view's context, while the detail screen starts from the context passed to onBind.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    UMAnalytics.postEvent(view.context, UMEvent.书架页_点击banner, mapOf("bookname" to data.name, "category" to data.cat_name))
                    BookDetailActivity.startActivity(context, data.book_id, "书架页banner")
                }
            })
        }
    }
}
