/*
 * Loads in-feed ads from the ad SDK for one fixed ad slot through a single shared loader. loadAds
 * asks for a given number of ads, publishes the list via adsLiveData and shows any error text as a
 * toast. loadOneFeedAd asks for one ad and leaves both outcomes to the caller's listener.
 */
package com.telrinor.adnovel.viewmodel

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import timber.log.Timber

/**
 * 获取广告的ViewModel
 */
class ADViewModel(val context: Application) : AndroidViewModel(context) {

    /**
     * Built once from the SDK's ad manager with the application context and reused by both load
     * methods.
     */
    private val adNative = TTAdSdk.getAdManager().createAdNative(context)

    private val _adsLiveData: MutableLiveData<List<TTFeedAd>> = MutableLiveData()
    val adsLiveData: LiveData<List<TTFeedAd>> = _adsLiveData

    /**
     * 获取指定个信息流广告
     */
    fun loadAds(count: Int) {
        val adSlot = AdSlot.Builder()
            .setCodeId("927007075") //广告位id
            .setSupportDeepLink(true)
            .setImageAcceptedSize(315, 159)
            .setAdCount(count)
            .build()

        adNative.loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
            override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
                ads?.let {
                    // postValue works whichever thread the SDK calls back on. A null list posts
                    // nothing, so observers keep the previous ads.
                    _adsLiveData.postValue(it)
                }
                Timber.e("ad count:$count  result size:${ads?.size}")
            }

            override fun onError(code: Int, msg: String?) {
                msg?.let {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                }
            }

        })
    }

    /**
     * 获取一个ad
     */
    fun loadOneFeedAd(listener: TTAdNative.FeedAdListener) {
        val adSlot = AdSlot.Builder()
            .setCodeId("927007075") //广告位id
            .setSupportDeepLink(true)
            .setImageAcceptedSize(315, 159)
            .setAdCount(1)
            .build()

        adNative.loadFeedAd(adSlot, listener)
    }
}
