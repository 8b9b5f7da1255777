/*
 * Downloads a book's waiting chapters into per-book files under the app's files directory and
 * keeps their state in the Room database. One shared instance tracks a running RxJava subscription
 * per book id in taskMap. setup must run first: it stops download tasks in the database and
 * supplies the context that file paths and the completion toast need. Each start method reads the
 * waiting chapters and fetches them off the caller's thread. For each chapter it writes
 * reformatted text to a file and updates the chapter row and task counter. When the run ends or
 * fails, it sets the book's task state and drops the map entry; pause disposes the subscription.
 */
package com.telrinor.adnovel.global

import android.content.Context
import android.widget.Toast

import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.room.BookChapter
import com.telrinor.room.ChapterDLState
import com.telrinor.room.DLState
import com.telrinor.room.RoomManager

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.apache.commons.io.FileUtils

class BookDownloadManager {

    companion object {
        /**
         * The instance that setup fills with a context.
         */
        val instance = BookDownloadManager()

        fun getChapterDir(context: Context): File {
            return File(context.filesDir, "chapters")
        }

        fun getAndCreateChapterDir(context: Context, bookId: Long): File {
            // Resolves to filesDir/chapters/<bookId>; each chapter file inside is named by its
            // chapter id.
            val dir = File(getChapterDir(context), bookId.toString())
            if (!dir.exists()) {
                dir.mkdir()
            }
            return dir
        }

        fun setup(context: Context) {
            RoomManager.appDatabase!!.bookDao().stopAllDownloadTask()
            instance.context = context
        }
    }

    /**
     * Set by setup; reading it earlier throws, and both start methods read it when writing files
     * and showing the completion toast.
     */
    lateinit var context: Context

    /**
     * Each observeOn(scheduler) hop gets a fresh thread, so database updates and file writes run
     * away from the caller's thread.
     */
    private val scheduler: Scheduler = Schedulers.newThread()

    /**
     * One entry per book with a live download; the start methods use it to refuse a second start,
     * and pause or either terminal callback removes it.
     */
    val taskMap = mutableMapOf<Long, Disposable>()

    fun isDownload(bookId: Long): Boolean {
        return taskMap.containsKey(bookId)
    }

    fun pause(bookId: Long) {
        if (taskMap.containsKey(bookId)) {
            taskMap.get(bookId)?.dispose()
            taskMap.remove(bookId)
        }
        // Runs even when no task is in the map, so the stored state becomes DLState.暂停中
        // regardless.
        RoomManager.appDatabase!!.bookDao().updateTaskDLState(bookId, DLState.暂停中)
    }

    /**
     * With the defaults, every chapter from startChapterId onward is marked.
     */
    fun markDownloadChapters(bookId: Long, startChapterId: Long = 0, count: Int = Int.MAX_VALUE) {
        RoomManager.appDatabase!!.bookDao().markWaitDownloadChapter(bookId,startChapterId, count)
    }

    fun startDownload(bookId: Long) {
        // A book already downloading keeps its one subscription.
        if (taskMap.containsKey(bookId)) {
            return
        }

        RoomManager.appDatabase!!.bookDao().updateTaskDLState(bookId, DLState.下载中)

        // The list is read once here; chapters marked later are not picked up by this run.
        val chapters = RoomManager.appDatabase!!.bookDao().findWaitDownloadChapterByBookid(bookId)

        // flatMap below may run requests concurrently and emit results in any order, so each
        // response is paired with its own chapter instead of relying on position.
        val disposable = Observable.fromIterable(chapters)
            .observeOn(scheduler)
            .map { chapter ->
                chapter.dlState = ChapterDLState.Downloading.state
                // The row is stored as Downloading before its request is made.
                RoomManager.appDatabase!!.bookDao().update(chapter)
                return@map chapter
            }
            .flatMap { chapter ->
                RetrofitClient.apiService.getChapterDetail(chapter.bookid, chapter.chapterid)
                    .map { result ->
                        return@map Pair(result, chapter)
                    }
            }
            .map { (response, chapter) ->
                if (response.code == 200) {
                    // save file
                    val data = response.data

                    // Each non-blank line is trimmed and indented by eight spaces, e.g. "a\n\n  b
                    // " becomes "        a\n        b" once the final separator is cut below.
                    val lines = data.content.lines()
                    val builder = StringBuilder()

                    for (s in lines) {
                        val v = s.trim()
                        if (v.isNotEmpty()) {
                            builder.append("        ")
                            builder.append(v)
                            builder.appendln()
                        }
                    }

                    // If every line is blank the builder is empty and the file is written empty.
                    if (builder.isNotEmpty()) builder.delete(builder.length - System.lineSeparator().length, builder.length)

                    val file = File(getAndCreateChapterDir(context, chapter.bookid), chapter.chapterid.toString())

                    // Overwrites any earlier file for this chapter.
                    FileUtils.write(file, builder, "utf8")
                    chapter.dlState = ChapterDLState.Success.state
                    chapter.filePath = file.path
                    // shortContent and authorWord are cleared once the text is on disk.
                    chapter.shortContent = ""
                    chapter.authorWord = ""
                    RoomManager.appDatabase!!.bookDao().update(chapter)
                } else {
                    // A non-200 code fails only this chapter; the stream carries on with the rest.
                    chapter.dlState = ChapterDLState.Fail.state
                    RoomManager.appDatabase!!.bookDao().update(chapter)
                }

                // Counted after every chapter, whether it was saved or failed.
                RoomManager.appDatabase!!.bookDao().countTaskComplete(chapter.bookid)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
                // Any thrown exception or request error ends the whole run; chapters not yet
                // reached keep their stored state.
                it.printStackTrace()
                RoomManager.appDatabase!!.bookDao().apply {
                    updateTaskDLState(bookId, DLState.暂停中)
                }
                taskMap.remove(bookId)
            }, {
                RoomManager.appDatabase!!.bookDao().apply {
                    updateTaskDLState(bookId, DLState.完成)
                }
                taskMap.remove(bookId)
                // Runs on the main thread because of the observeOn above.
                val toast = Toast.makeText(context, "缓存完成", Toast.LENGTH_SHORT)
                toast.show()
            })

        // Added after subscribe returns; the terminal callbacks are delivered through the main
        // thread and remove this entry.
        taskMap.put(bookId, disposable)
    }


    // Fetches chapters in batches through cacheChapters
    fun startDownload50(bookId: Long) {
        if (taskMap.containsKey(bookId)) {
            return
        }
        RoomManager.appDatabase!!.bookDao().updateTaskDLState(bookId, DLState.下载中)

        // Keeps one chapter in every 50 (indices 0, 50, 100, ...) as the start of a batch, so 120
        // waiting chapters give three requests; unlike startDownload, they are not marked
        // Downloading first.
        val chapters = RoomManager.appDatabase!!.bookDao().findWaitDownloadChapterByBookid(bookId)
            .filterIndexed { index, bookChapter ->
                index % 50 == 0
            }

        val disposable = Observable.fromIterable(chapters)
            .observeOn(scheduler)
            .flatMap { chapter ->
                RetrofitClient.apiService.cacheChapters(chapter.bookid, chapter.chapterid)
                    .map { result ->
                        return@map Pair(result, chapter)
                    }
            }
            .map { (response, chapter) ->
                if (response.code == 200) {
                    // save file
                    val data = response.data
                    data.forEach replace@{

                        // Each returned chapter is looked up by id; one missing from the database
                        // is skipped and gets no file.
                        val dbChapter =  RoomManager.appDatabase?.bookDao()?.findChapterById(it.id) ?: return@replace

                        val lines = it.content.lines()
                        val builder = StringBuilder()

                        for (s in lines) {
                            val v = s.trim()
                            if (v.isNotEmpty()) {
                                builder.append("        ")
                                builder.append(v)
                                builder.appendln()
                            }
                        }

                        if (builder.isNotEmpty()) builder.delete(builder.length - System.lineSeparator().length, builder.length)

                        val file =
                            File(getAndCreateChapterDir(context, dbChapter.bookid), dbChapter.chapterid.toString())

                        FileUtils.write(file, builder, "utf8")
                        dbChapter.dlState = ChapterDLState.Success.state
                        dbChapter.filePath = file.path
                        dbChapter.shortContent = ""
                        dbChapter.authorWord = ""
                        RoomManager.appDatabase!!.bookDao().update(dbChapter)
                    }

                }

                // Adds the number of returned chapters to the task count, also on a non-200
                // response, where no chapter state changes.
                RoomManager.appDatabase!!.bookDao().countTaskComplete(chapter.bookid, response.data.size)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
            }, {
                it.printStackTrace()
                RoomManager.appDatabase!!.bookDao().apply {
                    updateTaskDLState(bookId, DLState.暂停中)
                }
                taskMap.remove(bookId)
            }, {
                RoomManager.appDatabase!!.bookDao().apply {
                    updateTaskDLState(bookId, DLState.完成)
                }
                taskMap.remove(bookId)
                val toast = Toast.makeText(context, "缓存完成", Toast.LENGTH_SHORT)
                toast.show()
            })

        taskMap.put(bookId, disposable)
    }

}
