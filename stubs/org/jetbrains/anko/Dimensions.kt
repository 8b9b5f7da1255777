// Stand-in for Anko Commons (org.jetbrains.anko): converts dp to pixels with the screen density.
package org.jetbrains.anko

import android.content.Context

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
