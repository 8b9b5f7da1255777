/*
 * Carries a reload or reward-change event, optionally tied to a book id.
 */
package com.telrinor.adnovel.global

class BookAction(
    val type: Type,
    val bookId: Long = 0L
) {

    enum class Type {
        Reload, RewardChanged
    }

}
