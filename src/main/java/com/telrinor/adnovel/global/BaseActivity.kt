package com.telrinor.adnovel.global

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.http.JumpType
import com.telrinor.adnovel.usercenter.PayActivity

import org.jetbrains.anko.startActivity

fun Activity.jump(type:Int,value:String?,entrance:String?=null) {
    when(type) {
        JumpType.书籍详情.type -> {
            value?.toLongOrNull()?.let {
                if (entrance == null)
                    BookDetailActivity.startActivity(this, it)
                else BookDetailActivity.startActivity(this, it,entrance)
            }
        }
        JumpType.二级页.type -> {
            value?.toLongOrNull()?.let {
                ListFragmentActivity.startSecondTemplateList(this,it,"详情")
            }
        }
        JumpType.单个书单.type -> {
            value?.toLongOrNull()?.let {
                ListFragmentActivity.startBookGroupDetailList(this,it)
            }
        }
        JumpType.女频书单.type -> {
            ListFragmentActivity.startBookGroupList(this,2)
        }
        JumpType.男频书单.type -> {
            ListFragmentActivity.startBookGroupList(this,1)
        }
        JumpType.VIP购买.type -> {
            if (entrance == null)
                startActivity<PayActivity>()
            else startActivity<PayActivity>(BaseActivity.entrancePair(entrance))
        }
        JumpType.链接.type -> {
            value?.let {
                WebActivity.start(this,it)
            }
        }
    }
}

fun Activity.isConnectedWifi(): Boolean {
    val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val info = cm.activeNetworkInfo
    return info != null && info.isConnected && info.type== ConnectivityManager.TYPE_WIFI
}
