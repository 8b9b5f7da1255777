/*
 * Handles the read-aloud button. After an analytics event, logged-out users go to login and
 * non-VIP users get a dialog leading to the pay screen. For VIP users it refuses in scroll mode;
 * otherwise it speaks the current paged chapter. If the activity's ANSyntherizer is still null, it
 * creates one first. Creation runs behind a non-cancellable progress HUD, and its callback stores
 * the instance, attaches it to the current page fragment and then starts speaking.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import android.widget.Toast
import com.kaopiz.kprogresshud.KProgressHUD
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.tts.ANSyntherizer
import com.telrinor.adnovel.usercenter.PayActivity
import com.telrinor.adnovel.usercenter.account.LoginActivity
import com.telrinor.adnovel.view.SYAlertWithoutTitleDialog
import org.jetbrains.anko.startActivity

class SpeakClickListener(private val activity: BookReaderActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        UMAnalytics.postEvent(activity, UMEvent.阅读_设置栏_点击听书)
        if (LocalAccountManager.getInstance().isLogin()) {
            if (LocalAccountManager.getInstance().isVip()) {
                // Only paged chapters can be read aloud.
                if (activity.currChapterReadFragment is ScrollChapterReadFragment) {
                    Toast.makeText(activity, "上下翻页模式下暂不支持朗读", Toast.LENGTH_SHORT).show()
                    return
                }
                val anSyntherizer = activity.anSyntherizer
                // The synthesizer is cached on the activity, so later taps skip loading and go
                // straight to speakChapter.
                if (anSyntherizer == null) {
                    val kProgressHUD = KProgressHUD(activity).setLabel("加载语音库...").setCancellable(false)
                    kProgressHUD.show()
                    ANSyntherizer.newInstance(activity) {
                        kProgressHUD.dismiss()
                        // A null result means initialisation failed; nothing is stored, so the
                        // next tap tries to load again.
                        if (it == null) {
                            Toast.makeText(activity, "语音库初始化失败", Toast.LENGTH_SHORT).show()
                        } else {
                            activity.anSyntherizer=it
                            // The current fragment is read when the callback runs, not when the
                            // tap happened, and the as? cast gives null for any fragment that is
                            // not a PageChapterReadFragment.
                            val chapterFragment = activity.currChapterReadFragment as? PageChapterReadFragment
                            chapterFragment?.setupANSyntherizer(activity.anSyntherizer!!)
                            activity.speakChapter(false, activity.currChapterReadFragment as? PageChapterReadFragment)
                        }
                    }
                } else {
                    activity.speakChapter(false, activity.currChapterReadFragment as? PageChapterReadFragment)
                }
            } else {
                val dialog = SYAlertWithoutTitleDialog.create(activity, "听书功能需要开通VIP即可享用") {
                    activity.startActivity<PayActivity>(BaseActivity.entrancePair("章节阅读页-点击听书-是否开通弹窗-立即开通"))
                }
                dialog.cancelText.text = "暂不"
                dialog.doneText.text = "立即开通"
                dialog.show()
            }
        } else {
            activity.startActivity<LoginActivity>()
        }
    }
}
