/*
 * Sets up the whole process once. onCreate starts the cache, analytics, push, verification and ad
 * SDKs, then the app's own managers, and copies the stored status bar height into GlobalInfos so
 * BaseActivity can size _statusBarView. The companion's app field stays null until onCreate runs.
 * Registering with ProcessLifecycleOwner makes the two annotated methods fire when the app as a
 * whole enters the foreground or background, not on each activity change.
 */
package com.telrinor.adnovel.global

import android.app.Application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jpush.android.api.JPushInterface

import com.anupcowkur.reservoir.Reservoir
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.telrinor.room.RoomManager
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

import timber.log.Timber

class App:Application(),LifecycleObserver {

    override fun onCreate() {
        super.onCreate()
        // Caps the Reservoir cache at 2 MB, since 1024 * 1024 * 2 = 2,097,152 bytes.
        Reservoir.init(this, (1024 * 1024 * 2).toLong())
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "def",
            UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        app = this
        JPushInterface.init(this)
        JVerificationInterface.init(this)
        TTAdSdk.init(this,
            TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .useTextureView(false)
                .appName("星芒免费小说")
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .build())
        RoomManager.setup(this)
        LocalAccountManager.setup(this)
        BookDownloadManager.setup(this)
        // LocalAccountManager is set up two lines above, which must happen before getInstance
        // reads the saved height here.
        val statusBarHeight = LocalAccountManager.getInstance().readStatusBarHeight()
        GlobalInfos.statusBarHeight = statusBarHeight
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        Timber.e("kagamilog   onMoveToForeground")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
        UMAnalytics.onAppMoveToBackground(this)
    }

    companion object {
        var app:App? = null
    }
}
