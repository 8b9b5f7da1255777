/*
 * Category record; every field except id has a default value.
 */
package com.telrinor.adnovel.http

data class CategoryDTO(
    val cat_name: String ="",
    val id: Long,
    val parent_id: Long =0,
    val remark: String ="",
    val sort: Int =0
)
