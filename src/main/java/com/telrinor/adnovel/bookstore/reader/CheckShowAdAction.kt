/*
 * Singleton action whose invoke has no effect.
 */
package com.telrinor.adnovel.bookstore.reader

object CheckShowAdAction : () -> Unit{
    override fun invoke() {
    }
}
