/*
 * Pairs a chapter id with a non-null update time; neither field has a default.
 */
package com.telrinor.adnovel.http

import java.util.Date

data class BookReadHistoryDTO(
    val chapter_id: Long,
    val updated_at:  Date,
)
