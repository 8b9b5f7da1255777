/*
 * Plain data holder for a user's profile; every field must be given, and only vip_time may be
 * null.
 */
package com.telrinor.adnovel.http

import java.util.Date

data class UserInfoDTO(
    val id: Long,
    val username: String,
    val nickname: String,
    val mobile: String,
    val avatar: String,
    val sex: Int,
    val identity: Int,
    val vip_time: Date?,
)
