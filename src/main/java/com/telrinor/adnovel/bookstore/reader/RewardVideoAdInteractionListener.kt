/*
 * Handles the playback events of a reward video ad for the reader activity, which it reaches
 * through the load listener passed in. A verified reward logs an analytics event and grants the
 * reward through the account manager. On close, if ads are no longer to be shown, the reader
 * restarts for the same book and a success screen opens. The other events only log or do nothing.
 */
package com.telrinor.adnovel.bookstore.reader

import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import org.jetbrains.anko.startActivity
import timber.log.Timber

/**
 * 激励视频广告交互回调
 */
class RewardVideoAdInteractionListener(
    private val parent: RewardVideoAdLoadListener
 ) : TTRewardVideoAd.RewardAdInteractionListener {

    override fun onAdShow() {
        Timber.e("kagamiadlog:onAdShow")
    }

    override fun onAdVideoBarClick() {

    }

    override fun onAdClose() {
        // If isShowAd() is still true on close, nothing happens and the current reader stays open.
        if (!LocalAccountManager.getInstance().isShowAd()) {
            parent.activity.finish()
            BookReaderActivity.start(parent.activity, parent.activity.bookId)
            parent.activity.startActivity<RewardVideoSuccessActivity>()
        }
    }

    override fun onVideoComplete() {

    }

    override fun onVideoError() {

    }

    /**
     * 奖励验证回调，验证有效时记录事件并发放奖励
     */
    override fun onRewardVerify(
        rewardVerify: Boolean,
        rewardAmount: Int,
        rewardName: String?,
        errorCode: Int,
        error: String?
    ) {
        if (rewardVerify) {
            UMAnalytics.postEvent(parent.activity, UMEvent.阅读_15分钟免广告生效)
            LocalAccountManager.getInstance().rewardVideo()
        }
    }

    override fun onSkippedVideo() {

    }
}
