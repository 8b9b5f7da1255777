/*
 * Receives the outcome of a reward video ad request. On load, it attaches an interaction listener
 * that points back here and shows the ad on the activity. On error, it shows the message in a
 * toast. Both paths dismiss the progress HUD first.
 */
package com.telrinor.adnovel.bookstore.reader

import android.widget.Toast
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.kaopiz.kprogresshud.KProgressHUD
import timber.log.Timber

/**
 * 激励视频广告加载回调
 * 加载结束后关闭等待动画
 */
class RewardVideoAdLoadListener(val activity: BookReaderActivity, private var hud: KProgressHUD?) : TTAdNative.RewardVideoAdListener {
    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
        Timber.e("kagamiadlog:onRewardVideoAdLoad")
        hud?.dismiss()
        // Cleared, so a later callback's hud?.dismiss() does nothing.
        hud = null

        ad?.setRewardAdInteractionListener(RewardVideoAdInteractionListener(this))
        ad?.showRewardVideoAd(activity)
    }

    // 视频缓存到本地的回调
    override fun onRewardVideoCached() {

    }

    override fun onError(code: Int, message: String?) {
        Timber.e("kagamiadlog:onError")
        hud?.dismiss()
        hud = null
        message?.run {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }
}
