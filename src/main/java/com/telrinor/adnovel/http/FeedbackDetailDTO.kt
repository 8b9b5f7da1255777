/*
 * Feedback detail; status uses FeedbackDTO's codes: 0 unreplied, 1 replied, 2 ignored.
 */
package com.telrinor.adnovel.http

data class FeedbackDetailDTO(
    val id: Long,
    val content: String,
    val images: List<String>,
    val reply: String,
    val status: Int//参考反馈列表
)
