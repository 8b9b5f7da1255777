/*
 * Lists every analytics event as a constant, each holding the eid string that Umeng receives. The
 * constants are grouped by screen. Most eids start with Page_ (a screen shown), Btn_ (a tap) or
 * Timeonpage_ (time spent, sent with a "time" value in seconds), and a few describe states or
 * displays. Only eid is sent; the constant's name appears only in UMAnalyticsLogView's log line.
 */
package com.telrinor.adnovel.global

/**
 * 友盟统计事件
 */
enum class UMEvent constructor(val eid: String) {
    /*********  开屏页  ***********/
    显示启动页("Page_Qidong"),
    /**
     * Changing an eid changes the event name Umeng records, so its counts no longer continue under
     * the old name. Renaming a constant only changes the log text.
     */
    显示开屏广告页("Page_Qpenad"),
    开屏广告页_点击跳过("Btn_Qpenad_Pass"),
    开屏广告页_点击广告("Btn_Qpenad_Ad"),

    /*********  阅读偏好页  ***********/
    显示阅读偏好页("Page_Readlike"),
    点击开启阅读之旅("Btn_Readlike_Startreading"),

    /*********  书城页  *********/
    书城页_显示书城页("Page_Shucheng"),
    书城页_点击搜索("Btn_Shucheng_Search"),
    书城页_点击分类("Btn_Shucheng_Category"),
    书城页_点击banner("Btn_Shucheng_Banner"),
    书城页_点击首页列表页书籍("Btn_Shucheng_Listbook"),
    书城页_点击排行榜("Btn_Shucheng_Ranklist"),
    书城页_点击排行榜书籍("Btn_Shucheng_Rankbook"),

    /*********  二级书城页  *********/
    二级页_点击书籍("Btn_Subpage_Listbook"),

    /*********  搜索 *********/
    搜索_显示搜索页("Page_Search"),
    /**
     * This eid has none of the usual prefixes, so it cannot be found by filtering on Page_ or
     * Btn_.
     */
    搜索_点击搜索("Search_Content"),
    搜索_显示搜索结果页("Page_Searchresult"),
    搜索页_点击书籍("Btn_Search_Book"),

    /*********  分类 *********/
    显示分类页("Page_Category"),
    分类页_点击书籍("Btn_Category_Book"),

    /*********  书架 *********/
    显示书架页("Page_Bookshelf"),
    书架页_点击banner("Btn_Bookshelf_Banner"),
    书架页_点击书籍("Btn_Bookshelf_Book"),

    /*********  书籍详情页 *********/
    进入书籍详情页("Page_Bookdetail"),
    书详页_点击目录("Btn_Bookdetail_Content"),
    书详页_加入书架("Btn_Bookdetail_Addtobookshelf"),
    点击免费阅读全本("Btn_Bookdetail_Startreading"),

    /*********  目录页 *********/
    显示目录页("Page_Content"),
    目录_点击章节("Btn_Content_Chapter"),

    /*********  阅读器 *********/
    显示章节阅读页("Page_Reader"),
    阅读_唤起设置栏("Open_Readerset"),
    阅读_设置栏_不想看广告("Btn_Readerset_Closead"),
    阅读_设置栏_点击听书("Btn_Readerset_Listenbook"),
    阅读_设置栏_点击缓存("Btn_Readerset_Download"),
    阅读_设置栏_点击目录("Btn_Readerset_Content"),

    /**
     * Display_ eids count ad impressions, and the Btn_ eids next to them count taps on the same
     * ad.
     */
    阅读_显示banner广告("Display_Reader_Bannerad"),
    阅读_点击banner广告("Btn_Reader_Bannerad"),
    阅读_点击banner广告_去除("Btn_Reader_Closebannerad"),

    阅读_显示信息流广告("Display_Reader_Feedad"),
    阅读_点击信息流广告("Btn_Reader_Feedad"),
    阅读_信息流广告_点击开通会员("Btn_Readerfeedad_Openvip"),

    阅读_点击看视频免15分钟广告("Btn_Reader_Video"),
    /**
     * This is a state event, sent when the ad-free period starts rather than on a tap.
     */
    阅读_15分钟免广告生效("Start_Freead"),

    /**
     * Despite its Page_ prefix, this eid counts chapters read and not a screen being shown.
     */
    阅读_阅读章节数("Page_Reader_Chapterviews"),


    /*********  我的页面*********/
    显示我的页面("Page_Mine"),
    我的_点击开通会员("Btn_Mine_Openvip"),
    我的_点击阅读偏好("Btn_Mine_Readlike"),

    /********* 充值页面 ************/
    进入VIP充值页("Page_Viprecharge"),
    充值页_点击立即开通("Btn_Viprecharge_Open"),
    /**
     * Vip_ and Login_ eids record outcomes, not the taps that lead to them.
     */
    充值页_开通成功("Vip_Opensuccess"),

    /********* 登录主页 ************/
    显示登录主页("Page_Login"),
    退出登录成功("Login_Closesuccess"),
    登录成功("Login_Success"),

    /******** 全局事件 *************/
    跳出应用("Jumpout_App"),

    /********** 各个主页面停留事件 *******/
    停留时间_阅读偏好页("Timeonpage_Readlike"),
    /**
     * onActivityStop and onFragmentCountTime send each Timeonpage_ event with a "time" entry.
     */
    停留时间_书城页("Timeonpage_Shucheng"),
    停留时间_搜索页("Timeonpage_Search"),
    停留时间_搜索结果页("Timeonpage_Searchresult"),
    停留时间_分类页("Timeonpage_Category"),
    停留时间_书架页("Timeonpage_Bookshelf"),
    停留时间_书详页("Timeonpage_Bookdetail"),
    停留时间_目录页("Timeonpage_Content"),
    停留时间_阅读页("Timeonpage_Reader"),
    停留时间_我的页("Timeonpage_Mine"),
    停留时间_VIP充值页("Timeonpage_Viprecharge"),
    /**
     * No semicolon follows, because the enum declares no members after its constants.
     */
    停留时间_登录主页("Timeonpage_Login")

}
