/*
 * Closes the shelf prompt dialog, then finishes the reader without adding the book to the shelf.
 */
package com.telrinor.adnovel.bookstore.reader

import android.view.View
import com.telrinor.adnovel.view.SYAlertWithoutTitleDialog

class BackCheckShelfDialogListener internal constructor(
    private val dialog: SYAlertWithoutTitleDialog,
    private val activity: BookReaderActivity
) : View.OnClickListener {

    override fun onClick(v: View) {

        dialog.dismiss()
        activity.finish()
    }
}
