/*
 * Int codes stored in BookChapter.dlState; the numbers, not the names, are persisted.
 */
package com.telrinor.room

enum class ChapterDLState(val state:Int) {
    Default(0),
    Downloading(1),
    Fail(2),
    Success(3),
    WaitForDownload(4),
}
