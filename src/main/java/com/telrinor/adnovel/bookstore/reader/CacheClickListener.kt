/*
 * Handles the reader's cache button. After logging an analytics event, it checks three things in
 * order: whether this book is already downloading, whether the user is logged in, and whether the
 * user is a VIP. Logged-out users go to the login screen, and non-VIP users get a dialog offering
 * the pay screen. VIP users pick an option from CacheBookDialog, and that choice is passed to
 * activity.cacheBook. On a connected WiFi network this happens directly; on any other network it
 * happens only after a confirmation dialog.
 */
package com.telrinor.adnovel.bookstore.reader

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.Toast
import com.telrinor.adnovel.global.BaseActivity
import com.telrinor.adnovel.global.BookDownloadManager
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.usercenter.PayActivity
import com.telrinor.adnovel.usercenter.account.LoginActivity
import com.telrinor.adnovel.view.CacheBookDialog
import com.telrinor.adnovel.view.SYAlertWithoutTitleDialog
import org.jetbrains.anko.startActivity

class CacheClickListener(private val activity: BookReaderActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        UMAnalytics.postEvent(activity, UMEvent.阅读_设置栏_点击缓存)
        // This check runs before the login check, so tapping again while this book is downloading
        // only shows a toast and starts nothing new.
        if (BookDownloadManager.instance.isDownload(activity.bookId)) {
            Toast.makeText(activity, "正在缓存中", Toast.LENGTH_SHORT).show()
            return
        }
        if ( LocalAccountManager.getInstance().isLogin()) {
            if (LocalAccountManager.getInstance().isVip()) {
                val dialog = CacheBookDialog.create(activity)
                // The callback gets the chosen option as it and passes it unchanged to cacheBook;
                // network state is read when the user selects, not when the dialog opens.
                dialog.onSelect = {
                    val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo: NetworkInfo? = manager.activeNetworkInfo
                    // Cache directly on WiFi, otherwise ask for confirmation first
                    if ((networkInfo != null && networkInfo.isConnected) && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                        activity.cacheBook(it)
                    } else {
                        // Reached when there is no active network, it is not connected, or it is
                        // not WiFi, so being fully offline also asks for confirmation.
                        val dialog = SYAlertWithoutTitleDialog.create(activity, "检测到您目前网络不是WIFI网络，是否继续下载") {
                            activity.cacheBook(it)
                        }
                        dialog.cancelText.text = "取消"
                        dialog.doneText.text = "继续缓存"
                        dialog.show()
                    }
                }
                dialog.show()
            } else {
                val dialog = SYAlertWithoutTitleDialog.create(activity, "缓存功能需要开通VIP即可享用") {
                    activity.startActivity<PayActivity>(BaseActivity.entrancePair("章节阅读页-点击缓存-是否开通弹窗-立即开通"))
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
