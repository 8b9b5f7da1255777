package com.telrinor.adnovel.http

/**
 * status and examine_status are separate codes; the inline lists give their values.
 */
data class FeedbackDTO(
    val id: Long,
    val content: String,
    val status: Int,//0未回复1已回复2已忽略
    val examine_status: Int,//1	人工审核中	你提交的反馈正在审核中，请耐心等待
//2	人工审核通过	获得了1次免费充值机会
//3	人工审核未通过	请文明、理智表达自己的态度，若多次不通过，将被关闭功能
//4	自动审核通过	获得了1次免费充值机会
//5	自动审核未通过	请文明、理智表达自己的态度，若多次不通过，将被关闭功能
//6	出现亏条	书籍无法跳出名称，亏条
    val created_at: String
)
