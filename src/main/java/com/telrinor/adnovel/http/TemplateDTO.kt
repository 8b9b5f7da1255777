/*
 * Immutable data holders for a template and the books it lists; every field except templatebook
 * has a default, so only the book list is required.
 */
package com.telrinor.adnovel.http

data class TemplateDTO(
    val templatebook: List<Book>,
    val id: Long = 0,
    val name: String = "",
    val second_id: Long? = null,
    val show_num: Int = 0,
    val template: Int = 0,
    val type: Int = 0,
) {

    data class Book(
        val book_id: Long = 0,
        val cat_name: String = "",
        val desc: String = "",
        val img: String = "",
        val name: String = "",
        val pen_name: String = "",
        val real_view_count: Int = 0,
        val serial_status: String = "",
        val view_count: Int = 0
    )

    /**
     * Holds a resolution, as text and as width and height, plus to_img, to_type and to_value
     * fields.
     */
    data class Rely(
        val resolution: String = "",
        val resolution_h: Int = 0,
        val resolution_w: Int = 0,
        val to_img: String = "",
        val to_type: Int = 0,
        val to_value: String = ""
    )

}
