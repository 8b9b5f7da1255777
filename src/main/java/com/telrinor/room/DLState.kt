/*
 * Int codes for DLTask.dlState; stopAllDownloadTask moves rows from 下载中 to 暂停中.
 */
package com.telrinor.room

object DLState {
    const val 未下载 = 0
    const val 下载中 = 1
    const val 暂停中 = 2
    const val 完成 = 3
}
