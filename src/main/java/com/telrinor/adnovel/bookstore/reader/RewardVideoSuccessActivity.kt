/*
 * Shows the screen that follows a completed reward video, and leaving it by the done button or by
 * back records the reward with LocalAccountManager before closing.
 */
package com.telrinor.adnovel.bookstore.reader

import android.os.Bundle

import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.global.LocalAccountManager

import kotlinx.android.synthetic.main.activity_reward_video_success.*

class RewardVideoSuccessActivity : ActionbarActivity() {
    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_reward_video_success)
        initActionbar("立享无广告页阅读")
        doneButton.setOnClickListener {
            onBackPressed()
        }
    }


    // The done button also routes here, so rewardVideo runs on every exit from this screen.
    override fun onBackPressed() {
        LocalAccountManager.getInstance().rewardVideo()
        super.onBackPressed()
    }
}
