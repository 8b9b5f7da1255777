/*
 * Reports analytics events to Umeng's MobclickAgent, keyed by each UMEvent's eid. postEvent is the
 * single path out: it copies the caller's parameters, adds the current user id and sends them.
 * onActivityStart sends a page-shown event for a fixed set of activity types, attaching each
 * screen's entrance where one is kept. onActivityStop and onFragmentCountTime send time-on-page
 * events in seconds, measured from each screen's start time. onActivityStop also records the
 * stopped activity's name, which onAppMoveToBackground later reports, so that value is the empty
 * string until some activity has stopped.
 */
package com.telrinor.adnovel.global

import android.content.Context

import com.telrinor.adnovel.SplashActivity
import com.telrinor.adnovel.bookstore.BookFilterActivity
import com.telrinor.adnovel.bookstore.MainStoreFragment
import com.telrinor.adnovel.bookstore.SearchActivity
import com.telrinor.adnovel.bookstore.bookdetail.BookDetailActivity
import com.telrinor.adnovel.bookstore.bookdetail.ChapterListActivity
import com.telrinor.adnovel.usercenter.MainUserCenterFragment
import com.telrinor.adnovel.usercenter.PayActivity
import com.telrinor.adnovel.usercenter.TagSelectActivity
import com.telrinor.adnovel.usercenter.account.LoginActivity
import com.telrinor.bookshelf.MainShelfFragment
import com.telrinor.bookstore.SearchBookListFragment
import com.telrinor.bookstore.SearchInfoFragment
import com.umeng.analytics.MobclickAgent

/**
 * 友盟统计事件
 */
object UMAnalytics {

    /**
     * 上报自定义统计事件
     * @param context Context 统计事件上下文
     * @param event UMEvent 统计事件
     * @param data Map<String, Any> 统计事件相关参数
     */
    fun postEvent(context: Context, event: UMEvent, data: Map<String, Any?> = mapOf("count" to "count")) {
        // The map is copied because callers pass read-only mapOf maps. Because user_id is written
        // last, it replaces any user_id key the caller supplied. With the default map, Umeng
        // receives {count=count, user_id=…}.
        data.toMutableMap().apply {
            // The value is the logged-in user's id as text, or "none" when there is no user info
            // or its id is null.
            put("user_id", LocalAccountManager.getInstance().userInfo?.id?.toString() ?: "none")
            // Inside apply, this is the mutable copy, so the user_id added just above is included
            // in what is sent.
            MobclickAgent.onEventObject(context, event.eid, this)
        }
    }

    /**
     * 应用进入后台事件
     * 切后台（Jumpout_App）
     */
    fun onAppMoveToBackground(app: App) = postEvent(app, UMEvent.跳出应用, mapOf("page" to lastActivityName))

    /**
     * 各个页面的启动事件
     */
    fun onActivityStart(activity: BaseActivity) {
        // Activity types not matched here send no event; there is no else branch.
        when (activity) {
            is SplashActivity ->                // 开屏页
                postEvent(activity, UMEvent.显示启动页)
            is TagSelectActivity ->             // 阅读偏好页
                postEvent(activity, UMEvent.显示阅读偏好页, mapOf("entrance" to activity.entrance))
            is SearchActivity ->                // 搜索页
                postEvent(activity, UMEvent.搜索_显示搜索页, mapOf("entrance" to activity.entrance))
            is BookFilterActivity ->            // 分类页
                postEvent(activity, UMEvent.显示分类页)
            is BookDetailActivity ->            // 书籍详情页
                postEvent(activity, UMEvent.进入书籍详情页, mapOf("entrance" to activity.entrance))
            is ChapterListActivity ->           // 目录（阅读器）
                postEvent(activity, UMEvent.显示目录页, mapOf("entrance" to activity.entrance))
            is PayActivity ->                   // 充值页面
                postEvent(activity, UMEvent.进入VIP充值页, mapOf("entrance" to activity.entrance))
            is LoginActivity ->                 // 登陆主页
                postEvent(activity, UMEvent.显示登录主页)
        }
    }

    /**
     * 保存上一次的 activity
     */
    private var lastActivityName = ""

    /**
     * 各个页面的停留时间
     */
    fun onActivityStop(activity: BaseActivity) {
        // The name is stored before the type check, so every stopped activity updates it, even
        // those that send no time-on-page event. onAppMoveToBackground reads it.
        lastActivityName = activity.localClassName
        // Each branch subtracts the activity's startTime from the current milliseconds and divides
        // by 1000. With whole-number values, 12,900 ms gives 12 and any stay under one second
        // gives 0. SplashActivity and SearchActivity have no branch, so stopping them only updates
        // lastActivityName.
        when (activity) {
            is TagSelectActivity ->             // 阅读偏好页停留时间
                postEvent(activity, UMEvent.停留时间_阅读偏好页, mapOf("time" to ((System.currentTimeMillis() - activity.startTime) / 1000)))
            is BookFilterActivity ->            // 分类页停留时间
                postEvent(activity, UMEvent.停留时间_分类页, mapOf("time" to ((System.currentTimeMillis() - activity.startTime) / 1000)))
            is BookDetailActivity ->            // 书籍详情页停留时间
                postEvent(activity, UMEvent.停留时间_书详页, mapOf("time" to ((System.currentTimeMillis() - activity.startTime) / 1000)))
            is ChapterListActivity ->           // 阅读器-目录
                postEvent(activity, UMEvent.停留时间_目录页, mapOf("time" to ((System.currentTimeMillis() - activity.startTime) / 1000)))
            is PayActivity ->                   // 充值页面
                postEvent(activity, UMEvent.停留时间_VIP充值页, mapOf("time" to ((System.currentTimeMillis() - activity.startTime) / 1000)))
            is LoginActivity ->                 // 登陆主页
                postEvent(activity, UMEvent.停留时间_登录主页, mapOf("time" to ((System.currentTimeMillis() - activity.startTime) / 1000)))
        }
    }

    /**
     * Sends the time-on-page event for one of five main fragments, using the same seconds
     * calculation as onActivityStop.
     */
    fun onFragmentCountTime(fragment: BaseFragment) {
        // A fragment with a null context (one not attached to an activity) sends nothing, and
        // neither does any fragment type not listed.
        when (fragment) {
            is MainStoreFragment ->             // 书城页停留时间
                fragment.context?.let {
                    postEvent(it, UMEvent.停留时间_书城页, mapOf("time" to ((System.currentTimeMillis() - fragment.getStartTime()) / 1000)))
                }
            is SearchInfoFragment ->            // 搜索页停留时间
                fragment.context?.let {
                    postEvent(it, UMEvent.停留时间_搜索页, mapOf("time" to ((System.currentTimeMillis() - fragment.getStartTime()) / 1000)))
                }
            is SearchBookListFragment ->        // 搜索结果页停留时间
                fragment.context?.let {
                    postEvent(it, UMEvent.停留时间_搜索结果页, mapOf("time" to ((System.currentTimeMillis() - fragment.getStartTime()) / 1000)))
                }
            is MainShelfFragment ->             // 书架停留时间
                fragment.context?.let {
                    postEvent(it, UMEvent.停留时间_书架页, mapOf("time" to ((System.currentTimeMillis() - fragment.getStartTime()) / 1000)))
                }
            is MainUserCenterFragment ->        // 我的页面停留时间
                fragment.context?.let {
                    postEvent(it, UMEvent.停留时间_我的页, mapOf("time" to ((System.currentTimeMillis() - fragment.getStartTime()) / 1000)))
                }
        }
    }
}
