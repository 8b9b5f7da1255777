/*
 * Runs an RxJava observable on a new thread and sends its value or error to callbacks on a chosen
 * scheduler, by default the Android main thread. getHttpFailMessage then turns such an error, or a
 * response body, into a short user-facing message.
 */
package com.telrinor.adnovel.http

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.util.concurrent.TimeoutException
import retrofit2.HttpException

/**
 * Observes on the main thread, so both callbacks can update the UI directly.
 */
fun <T> handleHttpObservable(
    observable: Observable<T>,
    onSuccess: (data: T) -> Unit,
    onFail: (e: Throwable?) -> Unit
) = handleHttpObservable(
    AndroidSchedulers.mainThread(),
    observable,
    onSuccess,
    onFail
)

/**
 * Returns the Disposable from subscribe, which a caller can dispose to stop further callbacks.
 */
fun <T> handleHttpObservable(
    observeOn: Scheduler,
    observable: Observable<T>,
    onSuccess: (data: T) -> Unit,
    onFail: (e: Throwable?) -> Unit
) =
    observable.subscribeOn(Schedulers.newThread())
        .observeOn(observeOn)
        .subscribe({
            onSuccess(it)
        }, {
            onFail(it)
        })

/**
 * A non-null exception takes precedence over the body. With no exception, the message of an
 * SYResponse body is used, and anything else gives an empty string.
 */
fun getHttpFailMessage(data: Any?, ex: Throwable?): String {
    return if (ex != null) {
        if (ex is HttpException) {
            // Only 401 and 404 get their own text. Any other HTTP code, such as 500, gets the
            // generic failure text.
            when (ex.code()) {
                401 -> "无权限"
                404 -> "未找到"
                else -> "获取失败"
            }
        } else if (ex is ConnectException) {
            "请检查网络"
        } else if (ex is TimeoutException) {
            "连接超时"
        } else {
            if (ex is KIOException) {
                "网络不给力"
            } else {
                // Unrecognised exceptions are logged and fall back to the response message, if
                // there is one.
                ex.printStackTrace()
                (data as? SYResponse<*>)?.message ?: ""
            }
        }

    } else {
        (data as? SYResponse<*>)?.message ?: ""
    }

}
