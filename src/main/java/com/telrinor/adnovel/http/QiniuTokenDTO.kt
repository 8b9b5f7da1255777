/*
 * Pairs a Qiniu token string with a host string, and both are required.
 */
package com.telrinor.adnovel.http

data class QiniuTokenDTO(
    val token: String,
    val host: String
)
