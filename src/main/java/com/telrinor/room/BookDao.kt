/*
 * Room data access for the download task, chapter, shelf and reading history tables, plus
 * transactional helpers that merge server DTOs into them. Each helper looks a row up, inserts a
 * default row when none exists, then sets fields and updates it, so the helpers insert only keys
 * not yet present. Chapter download runs in three steps: insertChapters stores the list,
 * markWaitDownloadChapter marks a range WaitForDownload and sizes the DLTask, and
 * countTaskComplete raises its completeCount.
 */
package com.telrinor.room

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.telrinor.adnovel.http.BookReadHistoryDTO
import com.telrinor.adnovel.http.ChapterItemDTO
import com.telrinor.adnovel.http.DefShelfBookDTO
import com.telrinor.adnovel.http.ShelfBookDTO
import java.util.Date

@Dao
abstract class BookDao {

    ///////////////////////////////////////////////////////////////////////////
    // 任务
    ///////////////////////////////////////////////////////////////////////////
    @Insert
    abstract fun insert(info: DLTask)

    @Update
    abstract fun update(info: DLTask)

    /**
     * bookId is DLTask's primary key, so this returns at most one row, or null when the book has
     * no task.
     */
    @Query("SELECT * FROM DLTask WHERE bookId = :bookId")
    abstract fun findTaskByBookId(bookId: Long): DLTask?

    @Query("SELECT * FROM DLTask WHERE bookId = :bookId")
    abstract fun findLiveTaskByBookId(bookId: Long): LiveData<DLTask?>

    /**
     * 暂停所有下载中的任务
     */
    @Query("UPDATE DLTask SET dlState = 2 WHERE dlState = 1")
    abstract fun stopAllDownloadTask()

    /**
     * 更新任务下载状态
     */
    @Query("UPDATE DLTask SET dlState = :state WHERE bookId = :bookId")
    abstract fun updateTaskDLState(bookId: Long, state: Int)

    /**
     * 增加完成数量
     */
    @Transaction
    open fun countTaskComplete(bookId: Long, count: Int = 1) {
        // Reads, adds and writes back in one transaction; with no task row for the book the call
        // changes nothing. Example: completeCount 4 with count 2 gives 6.
        val task = findTaskByBookId(bookId)
        if (task != null) {
            task.completeCount+=count
            update(task)
        }
    }

    /**
     * 待下载章节
     */
    fun findWaitDownloadChapterByBookid(bookId: Long): List<BookChapter> {
        // Results are ordered by chapterid, not by chapterIndex.
        return findChapterByBookidAndState(bookId, ChapterDLState.WaitForDownload.state)
    }


    ///////////////////////////////////////////////////////////////////////////
    // 章节
    ///////////////////////////////////////////////////////////////////////////
    @Insert
    abstract fun insert(info: BookChapter)

    @Update
    abstract fun update(info: BookChapter)

    @Query("SELECT * FROM BookChapter WHERE chapterid = :chapterId")
    abstract fun findLiveChapterById(chapterId: Long): LiveData<BookChapter?>

    /**
     * Matches chapterid alone; BookChapter's key pairs it with bookid, so one chapterid may sit
     * under several books and Room returns the first row found. findByBookIdAndId narrows to one
     * book.
     */
    @Query("SELECT * FROM BookChapter WHERE chapterid = :chapterId")
    abstract fun findChapterById(chapterId: Long): BookChapter?

    @Query("SELECT * FROM BookChapter WHERE chapterid = :chapterId AND bookid = :bookId")
    abstract fun findByBookIdAndId(bookId: Long, chapterId: Long): BookChapter?

    @Query("SELECT * FROM BookChapter WHERE bookid = :bookId order by chapterIndex limit 1")
    abstract fun findFirstByBookId(bookId: Long): BookChapter?

    @Query("SELECT * FROM BookChapter WHERE bookid = :bookId AND dlState = :dlState order by chapterid")
    abstract fun findChapterByBookidAndState(bookId: Long, dlState: Int): List<BookChapter>

    @Query("SELECT * FROM BookChapter WHERE bookid = :bookId")
    abstract fun findChapterByBookId(bookId: Long): List<BookChapter>

    /**
     * Strictly greater than index, so the chapter at index itself is excluded; limit goes straight
     * to SQL LIMIT.
     */
    @Query("SELECT * FROM BookChapter WHERE bookid = :bookId AND chapterIndex > :index order by chapterIndex limit :limit")
    abstract fun findChapterByBookIdAfterIndex(bookId: Long, index: Int, limit: Int): List<BookChapter>

    /**
     * Chapters stored by one insertChaptersWithTransaction call share the same lastUpdated, so
     * this query does not pick among them.
     */
    @Query("SELECT * FROM BookChapter WHERE bookid = :bookId order by lastUpdated desc limit 1")
    abstract fun findLastUpdatedChapter(bookId: Long): BookChapter?

    @Query("SELECT * FROM ShelfBook WHERE bookId = :bookId")
    abstract fun findByBookId(bookId: Long): ShelfBook?

    @Query("SELECT count(bookid) FROM BookChapter WHERE bookid = :bookId")
    abstract fun countChapterByBookId(bookId: Long): Int

    @Query("SELECT bookid FROM ShelfBook")
    abstract fun findAllBookId(): List<Long>

    @Query("SELECT bookid FROM ShelfBook")
    abstract fun findAllBookIdLiveData(): LiveData<List<Long>>

    @Query("SELECT * FROM ShelfBook WHERE bookId = :bookId")
    abstract fun findShelfByBookId(bookId: Long): ShelfBook?

    @Query("SELECT * FROM ShelfBook order by lastReadDate desc")
    abstract fun findShelf(): LiveData<List<ShelfBook>>

    @Transaction
    open fun updateShelfBooks(books: List<ShelfBookDTO>): Set<Long> {
        // Starts as every shelf id and loses each id the server list contains, leaving the books
        // that are only local.
        val waitRemoveIds = findAllBookId().toMutableSet()
        for (d in books) {
            var item = findShelfByBookId(d.book_id)
            if (item == null) {
                item = ShelfBook()
                item.bookId = d.book_id
                // A newly added book gets the current time as lastReadDate, which sorts it first
                // in findShelf.
                item.lastReadDate = System.currentTimeMillis()
                // Inserted with defaults first so the update below fills new and existing rows
                // through one path.
                insert(item)
            }
            item.name = d.name
            item.author = d.pen_name
            item.img = d.img
            item.updataState = d.update_state
            item.lastChapterName = d.last_chapter_name ?: ""
            // The server's read chapter name only fills an empty local value; a name set by
            // updateHistory is kept.
            if (TextUtils.isEmpty(item.userBookChapterName)) {
                item.userBookChapterName = d.read_log_chapter_name ?: ""
            }
            item.serialStatus = d.serial_status
            update(item)
            waitRemoveIds.remove(item.bookId)
        }
        // Example: local shelf {1, 2, 3} and server books 2 and 4 insert book 4, update 2 and 4,
        // and return {1, 3}. Nothing is deleted here.
        return waitRemoveIds
    }

    @Insert
    abstract fun insert(info: ShelfBook)

    @Update
    abstract fun update(info: ShelfBook)

    @Query("SELECT * FROM ShelfBook")
    abstract fun findAll(): LiveData<List<ShelfBook>>

    @Query("SELECT * FROM ShelfBook WHERE bookId = :bookId")
    abstract fun findLiveDataByBookId(bookId: Long): LiveData<ShelfBook?>

    @Insert
    abstract fun insert(info: ReadHistory)

    @Update
    abstract fun update(info: ReadHistory)

    @Query("SELECT * FROM ReadHistory WHERE bookId = :bookId")
    abstract fun findLiveDataHistoryByBookId(bookId: Long): LiveData<ReadHistory?>

    @Query("SELECT * FROM ReadHistory WHERE bookId = :bookId")
    abstract fun findHistoryByBookId(bookId: Long): ReadHistory?

    @Query("SELECT * FROM BookChapter WHERE bookid = :bookId order by chapterIndex desc")
    abstract fun findLiveChapterByBookId(bookId: Long): LiveData<List<BookChapter>>

    @Transaction
    open fun addBookToShelf(bookId: Long, bookName: String, bookCover: String, lastChapterName: String, serialStatus: String) {
        var item = findShelfByBookId(bookId)
        // A new entry keeps lastReadDate 0, so findShelf lists it below books whose lastReadDate
        // is a timestamp.
        if (item == null) {
            item = ShelfBook()
            item.bookId = bookId
            insert(item)
        }
        item.name = bookName
        item.img = bookCover
        item.lastChapterName = lastChapterName
        item.serialStatus = serialStatus
        update(item)
    }

    @Query("DELETE FROM shelfbook WHERE bookId = :bookId")
    abstract fun deleteBookByBookid(bookId: Long)

    @Transaction
    open fun deleteBooksByBookid(bookIds: List<Long>) {
        // Only ShelfBook rows are removed; the book's chapters, DLTask and ReadHistory rows stay.
        for (bookId in bookIds) {
            deleteBookByBookid(bookId)
        }
    }

    @Transaction
    open fun addDefBooks(books: List<DefShelfBookDTO>) {
        var index = 0L
        // Walking the list backwards gives the first book the largest lastReadDate. Example: A, B,
        // C get 2, 1 and 0, so findShelf places A above B above C.
        for (d in books.reversed()) {
            var item = findShelfByBookId(d.book_id)
            if (item == null) {
                item = ShelfBook()
                item.bookId = d.book_id
                insert(item)
            }
            item.name = d.name
            item.img = d.img
            item.serialStatus = d.serial_status
            // These small counters also replace the lastReadDate of books already on the shelf,
            // and sort below any current-time value written by updateHistory.
            item.lastReadDate = index
            update(item)
            index++
        }
    }

    @Transaction
    open fun insertChapters(bookId: Long, chapters: List<ChapterItemDTO>) {
        // Example: 450 chapters run as chunks of 200, 200 and 50, each through
        // insertChaptersWithTransaction.
        for (chunk in chapters.chunked(200)) {
            insertChaptersWithTransaction(bookId, chunk)
        }
    }

    @Transaction
    open fun insertChaptersWithTransaction(bookId: Long, chapters: List<ChapterItemDTO>) {
        // One timestamp, a minute before now, is shared by every chapter in the chunk.
        val lastUpdated = System.currentTimeMillis() - 60 * 1000
        chapters.forEach { chapterItem ->
            var chapter = findByBookIdAndId(bookId, chapterItem.id)
            if (chapter == null) {
                chapter = BookChapter()
                chapter.bookid = bookId
                chapter.chapterid = chapterItem.id
                insert(chapter)
            }
            // Only the two-character CR LF sequence is removed; a lone line feed or carriage
            // return stays in the name.
            chapter.name = chapterItem.name.replace("\r\n", "")
            // The server's sort becomes the index used by the ordered chapter queries and by
            // markWaitDownloadChapter's range.
            chapter.chapterIndex = chapterItem.sort
            chapter.lastUpdated = lastUpdated
            this.update(chapter)
        }
    }


    @Transaction
    open fun markWaitDownloadChapter(bookId: Long, startChapterId: Long, limit: Int = Int.MAX_VALUE) {
        // Looked up within the book. An unknown id gives index 0, which selects every chapter
        // with an index above 0.
        val chapter = findByBookIdAndId(bookId, startChapterId)
        val chapterIndex = chapter?.chapterIndex ?: 0

        // Sets every chapter of the book back to Default, including those outside the new range,
        // except cached ones, which keep Success.
        resetChapterDLState(bookId)

        var task = findTaskByBookId(bookId)
        if (task == null) {
            task = DLTask()
            task.bookId = bookId
            insert(task)
        }

        // Example: a start chapter at index 5 with limit 10 returns up to 10 chapters with index
        // above 5, lowest first.
        val chapters = findChapterByBookIdAfterIndex(bookId, chapterIndex, limit)
        val list = chapters.filter {
            // Chapters in Fail, Success or Downloading state are not marked; every other state
            // becomes WaitForDownload.
            it.dlState != ChapterDLState.Fail.state && it.dlState != ChapterDLState.Success.state && it.dlState != ChapterDLState.Downloading.state
        }
        list.forEach {
            it.dlState = ChapterDLState.WaitForDownload.state
            update(it)
        }

        // count is every chapter in range and completeCount those not marked. Example: 10 found
        // and 7 marked give count 10, completeCount 3.
        task.count = chapters.size
        task.completeCount = task.count - list.size
        update(task)
    }

    /**
     * 0 is ChapterDLState.Default; every chapter row of the book is set, whatever its state.
     */
    @Query("UPDATE BookChapter SET dlState = 0 WHERE bookid = :bookId")
    abstract fun resetChapterDLState(bookId: Long)

    @Transaction
    open fun updateHistory(bookId: Long, chapter: BookChapter, scrollY: Int? = null, page: Int? = null) {
        var item = findHistoryByBookId(bookId)
        if (item == null) {
            item = ReadHistory()
            item.bookId = bookId
            insert(item)
        }
        // With no page given, the page resets to 0 only when the chapter changes; reopening the
        // same chapter keeps the stored page.
        if (page == null) {
            if (item.chapterId != chapter.chapterid) {
                item.page = 0
            }
        } else {
            item.page = page
        }
        item.chapterId = chapter.chapterid
        // A null scrollY keeps the stored value, even when the chapter changes.
        if (scrollY != null) {
            item.scrollY = scrollY
        }
        item.lastUpdated = System.currentTimeMillis()
        update(item)

        // The shelf entry, if any, records the chapter name and the read time, which sorts the
        // book first in findShelf.
        var book = findShelfByBookId(bookId)
        if (book != null) {
            book.userBookChapterName = chapter.name
            book.lastReadDate = System.currentTimeMillis()
            update(book)
        }
    }

    @Transaction
    open fun updateHistory(bookId:Long, dto: BookReadHistoryDTO?) : ReadHistory?{
        // With a null dto the stored history, or null, is returned unchanged.
        var item = findHistoryByBookId(bookId)
        if(dto != null) {
            if (item == null) {
                item = ReadHistory()
                item.bookId = bookId
                item.chapterId = dto.chapter_id
                // lastUpdated is the local clock, not the server's updated_at, so a later sync
                // applies only if the server time is after this moment.
                item.lastUpdated = System.currentTimeMillis()
                insert(item)
                return item
            }
            val updateTime = dto.updated_at
            // The server value replaces the local one only when updated_at is later than the
            // stored lastUpdated; the reading position (page and scrollY) then resets to 0.
            if (updateTime.after(Date(item.lastUpdated))) {
                item.lastUpdated = System.currentTimeMillis()
                item.chapterId = dto.chapter_id
                item.page = 0
                item.scrollY = 0
                update(item)
            }
        }
        return item
    }
}
