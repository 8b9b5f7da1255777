/*
 * Carries the outcome of a call; wrap builds a completed, successful result with an empty message
 * and the given data.
 */
package com.telrinor.adnovel.viewmodel

data class SYHttpCall<T>(
    val isSuccess: Boolean = false,
    val isComplete: Boolean = false,
    val message: String = "",
    val data: T? = null
) {

    companion object {
        fun <T> wrap(data: T): SYHttpCall<T> {
            return SYHttpCall<T>(true, true, "", data)
        }
    }
}
