package com.telrinor.adnovel.global

/**
 * 用户动作
 */
enum class UserAction {
    /**
     * These constants carry no data with them.
     */
    Login,                 // 登陆事件
    Logout,                // 退出登录
    UserInfoChanged,    // 用户信息改变
    SexChanged,            // 性别改变了
    NewUserGiftSuccess,        // 新用户礼包领取成功
    LastVersionChanged,        // 发现最新的版本
    ReadTimeUpdate         // 阅读时间发生变化
}
