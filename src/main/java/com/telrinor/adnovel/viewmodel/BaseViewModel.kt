/*
 * Base for view models that run RxJava requests returning SYResponse, treating code 200 as success
 * and any other code as a failure. The protected handleHttp mirrors each request's progress into a
 * LiveData of SYHttpCall and by default adds the subscription to disposables, which onCleared
 * clears. The public overload only routes results to callbacks on the chosen scheduler.
 */
package com.telrinor.adnovel.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telrinor.adnovel.http.SYResponse
import com.telrinor.adnovel.http.getHttpFailMessage
import com.telrinor.adnovel.http.handleHttpObservable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel : ViewModel() {

    val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    /**
     * @param liveData 当少调用多个请求时，会以最后一个请求为准
     */
    protected fun <T> handleHttp(
        liveData: MutableLiveData<SYHttpCall<T>>,
        observable: Observable<SYResponse<T>>,
        disposable: Boolean = true,
        onFail: (String, Int) -> Unit = { _, _ -> },
        onSuccess: (SYResponse<T>) -> Unit = {}
    ) {
        // Posts a not-yet-finished state first. The second flag turns true once any outcome
        // arrives, and the first flag turns true only on a 200 response.
        liveData.postValue(SYHttpCall(false, false))

        // Network errors and exceptions arrive in onFail, take their message from
        // getHttpFailMessage, and are reported with code 0 because there is no server code.
        val disposableTemp = handleHttpObservable(
            observable = observable,
            onSuccess = {
                if (it.code == 200) {
                    liveData.postValue(SYHttpCall(true, true, "", it.data))
                    onSuccess(it)
                } else {
                    liveData.postValue(SYHttpCall(false, true, it.message))
                    onFail(it.message, it.code)
                }

            },
            onFail = {
                val message = getHttpFailMessage(null, it)
                liveData.postValue(SYHttpCall(false, true, message, null))
                onFail(message, 0)
            }
        )

        // When disposable is false, nothing disposes the request on onCleared, so its results
        // still reach the LiveData and callbacks.
        if (disposable) {
            disposables.add(
                disposableTemp
            )
        }
    }

    /**
     *  请求不会加入disposables
     */
    fun <T> handleHttp(
        observeOn: Scheduler = AndroidSchedulers.mainThread(),
        observable: Observable<SYResponse<T>>,
        onFail: (SYResponse<T>?, Throwable?) -> Unit = { _, _ -> },
        onSuccess: (SYResponse<T>) -> Unit
    ) {
        handleHttpObservable(
            observeOn = observeOn,
            observable = observable,
            onSuccess = {
                if (it.code == 200) {
                    onSuccess(it)
                } else {
                    onFail(it, null)
                }
            },
            onFail = {
                it?.printStackTrace()
                onFail(null, it)
            }
        )
    }
}
