/*
 * Keeps the bookshelf's list-mode flag and keeps the local Room shelf in step with the server
 * collection. The mode LiveData is seeded in init from LocalAccountManager, and saveShelfListMode
 * updates both together. fetchShelfBooks merges the server list into the database and sends the
 * IDs that updateShelfBooks returns back to the server. deleteCollect, when logged in, drops local
 * rows only after the server call succeeds.
 */
package com.telrinor.adnovel.viewmodel

import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.telrinor.adnovel.global.App
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.http.DefShelfBookDTO
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.http.SYResponse
import com.telrinor.room.BookDao
import com.telrinor.room.RoomManager
import com.telrinor.room.ShelfBook
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class BookShelfViewModel : BaseViewModel() {

    /**
     * The !! throws if RoomManager.appDatabase is unset, so the database must exist before this
     * view model is built.
     */
    private val bookDao: BookDao = RoomManager.appDatabase!!.bookDao()
    private val _shelfModeLiveData = MutableLiveData<Boolean>()
    private val _addCollectLiveData = MutableLiveData<SYHttpCall<String>>()
    private val _deleteCollectLiveData = MutableLiveData<SYHttpCall<String>>()

    val shelfModeLiveData: LiveData<Boolean>
        get() = _shelfModeLiveData
    val addCollectLiveData: LiveData<SYHttpCall<String>>
        get() = _addCollectLiveData
    val deleteCollectLiveData: LiveData<SYHttpCall<String>>
        get() = _deleteCollectLiveData
    fun saveShelfListMode(value: Boolean) {
        Timber.e("saveShelfListMode $value")
        LocalAccountManager.getInstance().isShelfListMode = value
        _shelfModeLiveData.value = value
    }

    fun isShelfListMode(): Boolean {
        Timber.e("ShelfListMode " + (shelfModeLiveData.value ?: false))
        // Falls back to false while the LiveData holds no value.
        return shelfModeLiveData.value ?: false
    }

    val shelfBooks: LiveData<List<ShelfBook>>
        get() = bookDao.findShelf()


    fun findBook(bookId: Long): LiveData<ShelfBook?> {
        return bookDao.findLiveDataByBookId(bookId)
    }


    /**
     * Initializers run in textual order, so this must stay below the _shelfModeLiveData
     * declaration.
     */
    init {
        _shelfModeLiveData.value = LocalAccountManager.getInstance().isShelfListMode
    }

    fun fetchShelfBooks() {
        // Only this request passes Schedulers.io() as observeOn, and its block writes to the
        // database.
        handleHttp(
            observeOn = Schedulers.io(),
            observable = RetrofitClient.apiService.getMyCollect()
        ) {
            val bookIds = bookDao.updateShelfBooks(it.data)
            // Skipping an empty list avoids sending an empty ID string.
            if (bookIds.isNotEmpty()) {
                addCollectBackground(bookIds.toList())
            }
        }
    }

    fun addDefBooks(books: List<DefShelfBookDTO>) {
        bookDao.addDefBooks(books)
    }

    fun addCollect(bookIds: List<Long>, onSuccess: (SYResponse<String>) -> Unit = {}) {
        handleHttp(
            liveData = _addCollectLiveData,
            observable = RetrofitClient.apiService.addMyCollect(bookIds.joinToString(",")),
        ) {
            onSuccess.invoke(it)
            // The refetch may call addCollectBackground, whose block is empty, so the chain stops
            // there.
            fetchShelfBooks()
        }
    }

    fun addLocalCollect(bookId: Long) {

        // Only writes the book locally and makes no addMyCollect call; a failure shows a toast
        // when App.app is set.
        handleHttp(
            observable = RetrofitClient.apiService.getBookDetail(bookId),
            onFail = { resp, e ->
                App.app?.let {
                    Toast.makeText(it, "添加失败", Toast.LENGTH_SHORT).show()
                }
            }
        ) {
            // A null data gives neither a row nor a toast.
            it.data?.let { data ->
                bookDao.addBookToShelf(
                    data.id,
                    data.name,
                    data.img,
                    data.last_chapter_name,
                    data.serial_status
                )
                App.app?.let {
                    Toast.makeText(it, "加入书架成功", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun addCollectBackground(bookIds: List<Long>) {
        // Posts to the same LiveData as addCollect, so its observers also see these background
        // syncs.
        handleHttp(
            liveData = _addCollectLiveData,
            observable = RetrofitClient.apiService.addMyCollect(bookIds.joinToString(",")),
        ) {}
    }

    fun deleteCollect(bookIds: List<Long>) {

        // A failed server delete leaves local rows in place; logged-out users delete only locally.
        if (LocalAccountManager.getInstance().isLogin) {
            handleHttp(
                liveData = _deleteCollectLiveData,
                observable = RetrofitClient.apiService.deleteMyCollect(bookIds.joinToString(",")),
            ) {
                bookDao.deleteBooksByBookid(bookIds)
            }
        } else {
            bookDao.deleteBooksByBookid(bookIds)
        }
    }


    fun update(shelfBook: ShelfBook) {
        bookDao.update(shelfBook)
    }
}
