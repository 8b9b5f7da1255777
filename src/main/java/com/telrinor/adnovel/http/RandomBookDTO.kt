package com.telrinor.adnovel.http

/**
 * 看了又看-随机推荐
 */
data class RandomBookDTO(
    val id: Long = 0,
    val img: String = "",
    val name: String = ""
)
