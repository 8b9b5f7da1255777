/*
 * Version-update record whose five String fields all default to empty.
 */
package com.telrinor.adnovel.http

data class NewVersionDTO(
    val dlurl: String="",
    val log: String="",
    val type: String="",
    val verCode: String="",
    val verName: String=""
)
