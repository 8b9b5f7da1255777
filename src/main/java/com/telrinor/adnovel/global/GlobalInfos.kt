/*
 * Holds a process-wide, mutable status bar height, 0 until assigned.
 */
package com.telrinor.adnovel.global

object GlobalInfos {

    var statusBarHeight = 0
}
