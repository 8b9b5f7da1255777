/*
 * Ties HTTP requests and LiveData calls to the fragment's view, and tracks how long the fragment
 * is shown. Every subscription returned by handleHttpObservable goes into disposables, which
 * onDestroyView clears, so callbacks stop once the view is gone. handleHttpWithDialog and
 * handleHttpBackground send code 200 to onSuccess and any other code to onFail. setUserVisibleHint
 * and onStart both drive onDisplay and onHide, which share startTime.
 */
package com.telrinor.adnovel.global

import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.kaopiz.kprogresshud.KProgressHUD
import com.telrinor.adnovel.R
import com.telrinor.adnovel.http.SYResponse
import com.telrinor.adnovel.http.getHttpFailMessage
import com.telrinor.adnovel.http.handleHttpObservable
import com.telrinor.adnovel.view.LoaddingAnimeView
import com.telrinor.adnovel.viewmodel.SYHttpCall

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

open class BaseFragment : Fragment() {

    /**
     * A value of 0 marks the current display period as already reported, so onHide counts each
     * period at most once.
     */
    private var startTime: Long = System.currentTimeMillis()

    val disposables = CompositeDisposable()

    /**
     * Built on first use, so context is read at that moment; only observeHttpCallLiveData uses
     * this shared HUD.
     */
    val hud: KProgressHUD by lazy {
        KProgressHUD(context).setCancellable(false)
    }

    var onStartLoginRunable: (() -> Unit)? = null

    /**
     * Calls the open onHttpFail, so a subclass override also changes this default handler.
     */
    val defOnHttpFail: (Any?, Throwable?) -> Unit = { data, ex ->
        onHttpFail(data, ex)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * There is no code-200 check here: onSuccess is passed on unchanged, and onFail receives only
     * the Throwable.
     */
    fun <T> handleHttp(observable: Observable<SYResponse<T>>, onFail: (Throwable?) -> Unit = { defOnHttpFail(null, it) }, onSuccess: (SYResponse<T>) -> Unit) {
        handleHttpObservable(observable, onSuccess, onFail).let {
            disposables.add(it)
        }
    }

    fun <T> handleHttpWithDialog(observable: Observable<SYResponse<T>>, onFail: (SYResponse<T>?, Throwable?) -> Unit = defOnHttpFail, onSuccess: (SYResponse<T>) -> Unit) {
        // Each call creates its own HUD, so overlapping requests each dismiss their own dialog,
        // and every path dismisses it before calling back.
        KProgressHUD(context).setCancellable(false).show().let { hud ->
            handleHttpObservable(observable, onSuccess = {
                hud.dismiss()
                // Code 200 is a successful response; anything else goes to onFail
                if (it.code == 200) {
                    onSuccess(it)
                } else {
                    onFail(it, null)
                }
            }, onFail = {
                hud.dismiss()
                onFail(null, it)
            }).let {
                disposables.add(it)
            }
        }
    }

    fun <T> handleHttpBackground(observable: Observable<SYResponse<T>>, onFail: (SYResponse<T>?, Throwable?) -> Unit = defOnHttpFail, onSuccess: (SYResponse<T>) -> Unit) {
        handleHttpObservable(observable, onSuccess = {
            if (it.code == 200) {
                onSuccess(it)
            } else {
                onFail(it, null)
            }
        }, onFail = {
            onFail(null, it)
        }).let {
            disposables.add(it)
        }
    }

    fun <T> observeHttpCallLiveData(liveData: LiveData<SYHttpCall<T>>, showHUD: Boolean = true, onSuccess: (T) -> Unit = {}) {
        // An incomplete call shows the HUD and a complete one dismisses it; a failure toasts
        // call.message, and a success with null data calls nothing.
        liveData.observe(this, Observer { call ->
            if (call != null) {
                if (call.isComplete) {
                    if (showHUD) hud.dismiss()
                    if (call.isSuccess) {
                        call.data?.let {
                            onSuccess(it)
                        }
                    } else {
                        context?.let {
                            Toast.makeText(it, call.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    if (showHUD) hud.show()
                }
            }
        })
    }

    open fun onHttpFail(data: Any?, ex: Throwable?) {
        context?.let {
            Toast.makeText(it, getHttpFailMessage(data, ex), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear disposes the subscriptions but keeps the container usable when the view is created
        // again.
        disposables.clear()
    }

    fun getAnimeView(): LoaddingAnimeView? {
        return view?.findViewById(R.id._loaddingAnime)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    open fun onDisplay() {
        startTime = System.currentTimeMillis()
    }

    open fun onHide() {
        // For example, two onHide calls in a row report once, because the first sets startTime to
        // 0 and the second skips.
        if (startTime != 0L) {
            UMAnalytics.onFragmentCountTime(this)
            startTime = 0L
        }
    }

    fun getStartTime(): Long {
        return startTime
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // If the fragment becomes visible before its view exists, nothing happens here; onStart
        // later calls onDisplay because userVisibleHint is then true.
        if (isVisibleToUser && getView() != null) {
            onDisplay()
        } else if (!isVisibleToUser) {
            onHide()
        }
    }

    override fun onStart() {
        super.onStart()
        if (userVisibleHint) {
            onDisplay()
        } else {
            onHide()
        }
        // Run the pending action once, only if the user is logged in by now
        onStartLoginRunable?.let {
            if (LocalAccountManager.getInstance().isLogin) it()
            // The action is cleared whether it ran or not, so a logged-out start drops it.
            onStartLoginRunable = null
        }
    }
}
