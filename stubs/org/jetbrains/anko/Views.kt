// Stand-in for Anko Commons (org.jetbrains.anko): view property shortcuts and a typed findViewById.
package org.jetbrains.anko

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView

/**
 * Reading textColor or backgroundColor throws in Anko; here it gives the current colour, or
 * transparent for a background that is not a plain colour.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
    set(value) = setBackgroundColor(value)

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("The background resource of a view cannot be read")
    set(value) = setBackgroundResource(value)

inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T
