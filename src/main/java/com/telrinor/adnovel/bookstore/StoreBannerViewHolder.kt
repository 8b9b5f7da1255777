/*
 * Builds and binds one banner page for the store header. createView inflates the layout, keeps its
 * image view and attaches the click listener. onBind loads the banner image and stores the
 * HeaderBanner as a tag under R.id.data, which the listener reads back on click. A click opens the
 * banner's target and posts an analytics event tagged with channelName when hosted in a
 * BaseActivity, then reports the click to the server.
 */
package com.telrinor.adnovel.bookstore

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.makeramen.roundedimageview.RoundedImageView
import com.ms.banner.holder.BannerViewHolder
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.jump
import com.telrinor.adnovel.global.loadImage
import com.telrinor.adnovel.http.JumpType
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.http.handleHttpObservable
import com.telrinor.adnovel.viewmodel.StoreChannelViewModel.HeaderBanner

class StoreBannerViewHolder : BannerViewHolder<HeaderBanner> {


    /**
     * Null until createView runs; while it is null, onBind does nothing.
     */
    var imageView: ImageView? = null

    /**
     * Sent as the "tab" value of the click event; it stays "" unless a caller assigns it.
     */
    var channelName: String = ""

    override fun onBind(context: Context?, position: Int, data: HeaderBanner?) {
        if (imageView != null) {
            // data!! throws when a null banner is bound to a created view.
            imageView!!.loadImage(data!!.image, R.drawable.defgroupcover)
        }

        if (imageView != null) {
            // Because the listener is attached once, this tag decides which banner a click refers
            // to: always the one bound last.
            imageView!!.setTag(R.id.data, data)
        }
    }

    override fun createView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_banner, null)
        imageView = view.findViewById<RoundedImageView>(R.id.imageView)
        if (imageView != null) {
            imageView!!.setOnClickListener {
                val data = it.getTag(R.id.data)
                if (data != null && data is HeaderBanner) {
                    // Navigation and the analytics event need a BaseActivity context; the server
                    // click report below runs whenever the tag holds a HeaderBanner, whatever the
                    // context.
                    if (view.context is BaseActivity) {
                        val context = view.context as BaseActivity

                        context.jump(data.jumpType, data.jumpValue, "首页banner")

                        postBannerClickEvent(context, data)
                    }
                    // Both callbacks are empty, so neither the server's reply nor a failure
                    // changes anything here.
                    handleHttpObservable(RetrofitClient.apiService.clickBanner(data.id), {

                    }, {

                    })
                }
            }
        }
        return view
    }

    fun postBannerClickEvent(context: Context, data: HeaderBanner) {
        // All six keys start out empty, so each event carries the same key set; a matching jump
        // type sets "type" and at most one specific field.
        val map = mutableMapOf<String, String>()
        map["tab"] = this.channelName
        map["type"] = ""
        map["url"] = ""
        map["subpage_id"] = ""
        map["readlist_id"] = ""
        map["bookname"] = ""
        // Example: a banner whose jumpType equals the link type posts its jumpValue as "url", or
        // "" when jumpValue is null. A type that matches no branch leaves every field except "tab"
        // empty.
        if (data.jumpType == JumpType.书籍详情.type) {
            map["type"] = "书籍"
            map["bookname"] = data.name
        } else if (data.jumpType == JumpType.二级页.type) {
            map["type"] = "二级页"
            map["subpage_id"] = data.jumpValue ?: ""
        } else if (data.jumpType == JumpType.女频书单.type) {
            map["type"] = "女频书单"
            map["readlist_id"] = data.jumpValue ?: ""
        } else if (data.jumpType == JumpType.男频书单.type) {
            map["type"] = "男频书单"
            map["readlist_id"] = data.jumpValue ?: ""
        } else if (data.jumpType == JumpType.VIP购买.type) {
            map["type"] = "VIP购买"
        } else if (data.jumpType == JumpType.链接.type) {
            map["type"] = "链接"
            map["url"] = data.jumpValue ?: ""
        } else if (data.jumpType == JumpType.单个书单.type) {
            map["type"] = "单个书单"
            map["readlist_id"] = data.jumpValue ?: ""
        }
        UMAnalytics.postEvent(context, UMEvent.书城页_点击banner, map)
    }
}
