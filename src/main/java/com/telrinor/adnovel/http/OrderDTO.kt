/*
 * One order record with no defaults, so all six fields must be supplied.
 */
package com.telrinor.adnovel.http

data class OrderDTO(
    val amount: String,
    val created_at: String,
    val detail: String,
    val id: Long,
    val order_sn: String,
    val trade_type: String
)
