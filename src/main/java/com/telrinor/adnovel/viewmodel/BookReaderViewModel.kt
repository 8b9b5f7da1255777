/*
 * Connects the book reader to the chapter and reading-history API and to the local Room store
 * through BookDao. Network results flow through RxJava chains that write chapters and history into
 * the database, and screens read them back through plain or LiveData queries. Downloaded chapter
 * text is reformatted and written to a file per chapter under the book's directory, and the
 * chapter row's dlState moves through Downloading to Success or Fail. Most methods default to the
 * bookId field, so it should be set before they are called without an explicit id.
 */
package com.telrinor.adnovel.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.telrinor.adnovel.global.BookDownloadManager
import com.telrinor.adnovel.http.ChapterDetailDTO
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.http.SYResponse
import com.telrinor.adnovel.http.handleHttpObservable
import com.telrinor.room.BookChapter
import com.telrinor.room.BookDao
import com.telrinor.room.ChapterDLState
import com.telrinor.room.ReadHistory
import com.telrinor.room.RoomManager
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.apache.commons.io.FileUtils
import org.jetbrains.anko.doAsync
import timber.log.Timber

class BookReaderViewModel(val context: Application) : AndroidViewModel(context) {


    /**
     * fetchBookChapters adds its subscription here, and onCleared clears it when the model is
     * discarded.
     */
    val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * The !! throws at construction if RoomManager.appDatabase has not been set yet.
     */
    val dao: BookDao = RoomManager.appDatabase!!.bookDao()

    var bookId: Long = 0

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }


 private fun getChapterDir(): File = BookDownloadManager.getChapterDir(context)

  private fun getAndCreateChapterDir(bookId: Long): File = BookDownloadManager.getAndCreateChapterDir(context, bookId)


    fun fetchBookChapters(bookId: Long = this.bookId, onFail: () -> Unit = {}, onSuccess: () -> Unit = {}) {
        val disposable = RetrofitClient.apiService.getBookChapters(bookId)
            .subscribeOn(Schedulers.newThread())
            .map {
                if (it.code == 200) {
                    val startMs = System.currentTimeMillis()
                    // The insert runs on the new thread before observeOn switches to the main
                    // thread, so onSuccess sees the chapters already stored.
                    dao.insertChapters(bookId, it.data)
                    Timber.e("insertChapters ${it.data.size}  cose:${System.currentTimeMillis() - startMs}")
                }
                it
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A non-200 code and a thrown error both end in onFail, and the data is stored
                // only for 200.
                when (it.code) {
                    200 -> onSuccess()
                    else -> onFail()
                }

            }, { onFail() })
        disposables.add(disposable)

    }

    /**
     * Requests only the chapters changed since the newest stored one. The result is not reported
     * to the caller, and errors are swallowed.
     */
    fun updateBookChapters(bookId: Long = this.bookId) {
        Observable.just(bookId)
            .observeOn(Schedulers.io())
            .map { id ->   dao.findLastUpdatedChapter(id) ?:throw Exception("empty chapter") }
            .map { it.lastUpdated }
            .flatMap { RetrofitClient.apiService.getBookChapters(bookId, it / 1000) }
            .map {
                if (it.code == 200) {
                    dao.insertChapters(bookId, it.data)
                }
                Unit
            }.subscribe({}, {})

    }


    fun fetchChapter(chapter: BookChapter, onSuccess: ((chapter: ChapterDetailDTO) -> Unit)? = null) {
        Observable.just(chapter)
            .observeOn(Schedulers.io())
            .map {
                // The row is marked Downloading and saved before the request, so LiveData
                // observers see the state change first.
                it.dlState = ChapterDLState.Downloading.state
                dao.update(it)
                it
            }.flatMap { RetrofitClient.apiService.getChapterDetail(it.bookid, it.chapterid) }
            .map {
                if (it.code == 200) {
                    val detail = it.data
                    val input = detail.content.lines()
                    val output = StringBuilder()

                    // Each line is trimmed, blank lines are dropped, and the rest get an
                    // eight-space indent. For example "a", "", " b " becomes "        a\n
                    // b" once the final separator is removed.
                    input.forEach { line: String ->
                        val adjustedLine = line.trim()
                        if (adjustedLine.isNotEmpty()) {
                            output.append("        ")
                            output.append(adjustedLine)
                            output.appendln()
                        }
                    }

                    // drop the trailing line break; a chapter of blank lines has none
                    if (output.isNotEmpty()) output.delete(output.length - System.lineSeparator().length, output.length)

                    // The file is named after the chapter id inside the book's chapter directory,
                    // which is created when it is missing.
                    val file = File(getAndCreateChapterDir(chapter.bookid), "${chapter.chapterid}")
                    FileUtils.write(file, output, "utf8")

                    chapter.dlState = ChapterDLState.Success.state
                    chapter.filePath = file.path
                    chapter.shortContent = ""
                    chapter.authorWord = detail.author_word

                    dao.update(chapter)
                    // No observeOn to the main thread comes before this call, so onSuccess runs on
                    // the background chain.
                    onSuccess?.invoke(detail)
                } else {
                    chapter.dlState = ChapterDLState.Fail.state
                    dao.update(chapter)
                }
                Unit
            }
            .subscribe({}, {
                it.printStackTrace()

                chapter.dlState = ChapterDLState.Fail.state
                dao.update(chapter)
            })
    }


    /**
     * The server history is merged into the database by dao.updateHistory, and the merged row is
     * passed to onSuccess.
     */
    fun fetchHistory(bookId: Long = this.bookId, onSuccess: ((history: ReadHistory?) -> Unit)? = null) {

        handleHttp(observable = RetrofitClient.apiService
            .getReadHistory(bookId), onSuccess = { res ->
            val history = dao.updateHistory(bookId, res.data)
            onSuccess?.invoke(history)
        })
    }


    fun findLiveHistory(bookId: Long = this.bookId): LiveData<ReadHistory?> = dao.findLiveDataHistoryByBookId(bookId)
    fun findHistory(bookId: Long = this.bookId): ReadHistory? = dao.findHistoryByBookId(bookId)

    /**
     * Inserts synchronously on the caller's thread and returns the same object it inserted.
     */
    fun initHistory(bookId: Long, name: String, cover: String, author: String, desc: String, adInterval: Int): ReadHistory {
        val history: ReadHistory = ReadHistory().apply {
            this.bookId = bookId
            this.bookName = name
            this.bookCover = cover
            this.bookAuthor = author
            this.bookDesc = desc
            this.adInterval = adInterval
        }
        dao.insert(history)
        return history
    }

    fun findAllChapter(bookId: Long = this.bookId): List<BookChapter> {
        return dao.findChapterByBookId(bookId)
    }


    fun findLiveAllChapter(bookId: Long = this.bookId): LiveData<List<BookChapter>> {
        return dao.findLiveChapterByBookId(bookId)
    }


    /**
     * A 200 response goes to onSuccess. Any other code calls onFail with the response and a null
     * error, and a thrown error is printed and calls onFail with a null response.
     */
    fun <T> handleHttp(
        observeOn: Scheduler = AndroidSchedulers.mainThread(),
        observable: Observable<SYResponse<T>>,
        onFail: (res: SYResponse<T>?, e: Throwable?) -> Unit = { _, _ -> },
        onSuccess: (res: SYResponse<T>) -> Unit
    ) {

        handleHttpObservable(observeOn = observeOn,
            observable = observable,
            onSuccess = { res: SYResponse<T> ->
                when (res.code) {
                    200 -> onSuccess(res)
                    else -> onFail(res, null)
                }

            },
            onFail = {
                it?.printStackTrace()
                onFail(null, it)
            })
    }

    /**
     * Only reports the reading position to the server. Results and errors are ignored.
     */
    fun postHistory(bookId: Long = this.bookId, chapterId: Long) {
        handleHttp(observable = RetrofitClient.apiService
            .addReadHistory(bookId, chapterId), onSuccess = {

        })
    }

    /**
     * Runs the database update on an anko background thread, so the caller does not wait for it.
     */
    fun saveHistoryAsync(bookId: Long = this.bookId, chapter: BookChapter, scrollY: Int? = null, page: Int? = null) {
        doAsync { dao.updateHistory(bookId, chapter, scrollY, page) }
    }

    fun countChapter(bookId: Long = this.bookId): Int {
        return dao.countChapterByBookId(bookId)
    }

    fun findLiveChapter(chapterId: Long): LiveData<BookChapter?> = dao.findLiveChapterById(chapterId)
    fun findChapter(chapterId: Long): BookChapter? = dao.findChapterById(chapterId)
}
