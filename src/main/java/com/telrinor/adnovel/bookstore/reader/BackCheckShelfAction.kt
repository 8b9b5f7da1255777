/*
 * Runs when leaving the reader: a logged-in user gets the book added to the shelf and the activity
 * finishes once that add completes; otherwise login is requested and the add is stored for later.
 */
package com.telrinor.adnovel.bookstore.reader

import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.checkLogin

class BackCheckShelfAction internal constructor(private val activity: BookReaderActivity) :
    () -> Unit {
    override fun invoke() {
        if (LocalAccountManager.instance.isLogin()) {
            activity.bookShelfViewModel.addCollect(listOf(activity.bookId)) {
                activity.finish()
            }
        } else {
            activity.checkLogin {}
            // The activity stays open on this path, and the stored add has no completion callback.
            activity.onStartLoginRunable = {
                activity.bookShelfViewModel.addCollect(listOf(activity.bookId))
            }
        }
    }
}
