package com.telrinor.adnovel.http

/**
 * 热搜词
 */
data class SearchHotWordDTO(
    val id: Int = 0,
    val is_best: Any = Any(),
    val name: String = ""
)
