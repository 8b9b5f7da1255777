/*
 * One reading-history record: the chapter read and its update time.
 */
package com.telrinor.adnovel.http

import java.util.Date

data class ReadHistoryDTO(
    val chapter_id: Long,
    val updated_at: Date
)
