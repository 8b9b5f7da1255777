/*
 * Holds one banner entry; every field except the nullable to_value has a default.
 */
package com.telrinor.adnovel.http

data class BannerDTO(val id: Long = 0,
                     val title: String = "",
                     val to_img: String = "",
                     val to_type: Int = 0,
                     val to_value: String?)
