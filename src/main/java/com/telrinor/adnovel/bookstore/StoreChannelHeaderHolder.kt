/*
 * Binds a store channel header made of a row of up to four icon buttons with captions and an
 * auto-playing banner. The four image views and four text views are looked up once at
 * construction, and index i of each array forms one slot. The init block gives every icon a click
 * listener that reads the HeaderButton that bindButton stored as the icon's tag and passes its
 * jump type and value to the hosting Activity. bindBanner creates each banner page holder with the
 * current channelName, so set channelName before calling it.
 */
package com.telrinor.adnovel.bookstore

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.ms.banner.Banner
import com.ms.banner.Transformer
import com.ms.banner.holder.BannerViewHolder
import com.ms.banner.holder.HolderCreator
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.jump
import com.telrinor.adnovel.global.loadImage
import com.telrinor.adnovel.viewmodel.StoreChannelViewModel

class StoreChannelHeaderHolder(
    val itemView: View
) {
    /**
     * Read only when a banner page holder is created, so a later change does not reach holders
     * that already exist.
     */
    var channelName: String = ""
    /**
     * Slot i pairs this icon with headerButtonText[i] and with data[i] in bindButton.
     */
    val headerButtons = arrayOf(
        itemView.findViewById<RoundedImageView>(R.id.topIcon1),
        itemView.findViewById<RoundedImageView>(R.id.topIcon2),
        itemView.findViewById<RoundedImageView>(R.id.topIcon3),
        itemView.findViewById<RoundedImageView>(R.id.topIcon4)
    )
    val headerButtonText = arrayOf(
        itemView.findViewById<TextView>(R.id.topText1),
        itemView.findViewById<TextView>(R.id.topText2),
        itemView.findViewById<TextView>(R.id.topText3),
        itemView.findViewById<TextView>(R.id.topText4)
    )

    init {
        headerButtons.forEach {
            it.setOnClickListener {
                // Only bindButton sets this tag, so an icon that was never bound gives null here
                // and the click does nothing.
                val button = it.getTag(R.id.data) as? StoreChannelViewModel.HeaderButton
                if (button != null) {
                    // If the view's context is not an Activity, the cast yields null and the click
                    // is ignored.
                    val activity = itemView.context as? Activity
                    if (activity != null) {
                        activity.jump(button.jumpType, button.jumpValue)
                    }
                }
            }
        }
    }

    fun bindButton(data: List<StoreChannelViewModel.HeaderButton>) {
        // An empty list hides the whole row with GONE, so it takes no space.
        if (data.isEmpty()) {
            itemView.findViewById<LinearLayout>(R.id.topButtonLayout).visibility = View.GONE
            return
        } else {
            itemView.findViewById<LinearLayout>(R.id.topButtonLayout).visibility = View.VISIBLE
        }
        headerButtons.forEachIndexed { index, it ->
            val sub = data.getOrNull(index)
            // With fewer than four entries, the extra slots become INVISIBLE and keep their space,
            // so the shown buttons keep their places. For example, two entries hide slots 3 and 4.
            // Entries past the fourth are ignored.
            if (sub == null) {
                it.visibility = View.INVISIBLE
                headerButtonText[index].visibility = View.INVISIBLE
            } else {
                it.visibility = View.VISIBLE
                headerButtonText[index].visibility = View.VISIBLE
                it.loadImage(sub.image)
                headerButtonText[index].text = sub.name
                // The click listener set up in init reads this tag. A slot hidden later keeps its
                // old tag but cannot be tapped while invisible.
                it.setTag(R.id.data, sub)
            }
        }
    }

    fun bindBanner(data: List<StoreChannelViewModel.HeaderBanner>) {
        // An empty list collapses the banner in the same way as the button row.
        if (data.isEmpty()) {
            itemView.findViewById<Banner>(R.id.banner).visibility = View.GONE
            return
        } else {
            itemView.findViewById<Banner>(R.id.banner).visibility = View.VISIBLE
        }
        itemView.findViewById<Banner>(R.id.banner).apply {
            setAutoPlay(true)
            setBannerAnimation(Transformer.Scale)
            setPages(
                data,
                object : HolderCreator<BannerViewHolder<Any>> {
                    override fun createViewHolder(): StoreBannerViewHolder {
                        val holder = StoreBannerViewHolder()
                        holder.channelName = channelName
                        return holder
                    }
                })
            // start() comes after setPages so that auto play runs over the new pages.
            start()
        }
    }
}
