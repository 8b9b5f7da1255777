/*
 * Holds the signed-in user state for the UI: login by SMS code or OAuth token, fetching the
 * profile, posting the push registration id, and logout. Successful calls write to
 * LocalAccountManager and then publish a UserAction on EventManager. The subscriber set up in init
 * turns those events back into LiveData, so the exposed user info is only ever read from storage.
 * Login and profile-fetch requests are also exposed as SYHttpCall wrappers so screens can follow
 * each request.
 */
package com.telrinor.adnovel.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.jpush.android.api.JPushInterface
import com.telrinor.adnovel.global.AESCrypt
import com.telrinor.adnovel.global.App
import com.telrinor.adnovel.global.EventManager
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.UserAction
import com.telrinor.adnovel.http.LoginDTO
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.http.UserInfoDTO
import java.security.GeneralSecurityException
import timber.log.Timber

class UserViewModel :BaseViewModel(){

    private val _loginLiveData = MutableLiveData<SYHttpCall<LoginDTO>>()
    private val _userInfoLiveData = MutableLiveData<UserInfoDTO>()
    private val _userInfoHttpLiveData = MutableLiveData<SYHttpCall<UserInfoDTO>>()
    /**
     * Starts true when no session is stored, and is set to true again on every Logout event.
     */
    private val _showNewUserLiveData = MutableLiveData<Boolean>()

    val loginLiveData:LiveData<SYHttpCall<LoginDTO>> = _loginLiveData
    val userInfoLiveData:LiveData<UserInfoDTO> = _userInfoLiveData
    val userInfoHttpLiveData:LiveData<SYHttpCall<UserInfoDTO>> = _userInfoHttpLiveData

    init {
        // Seeded from storage so observers get the saved profile before any network call finishes.
        _userInfoLiveData.value = LocalAccountManager.getInstance().readUserInfo()

        // The subscription is kept in disposables. Every UserInfoChanged re-reads storage, so any
        // code that saves user info must publish that event for this LiveData to change.
        disposables.add(EventManager.userActionPublishSubject.subscribe {
            it?.apply {
                when(it){
                    UserAction.UserInfoChanged->_userInfoLiveData.value = LocalAccountManager.getInstance().readUserInfo()
                    UserAction.Logout->_showNewUserLiveData.value = true
                    else -> {}
                }
            }
        })

        // Set after subscribing, from the stored login state: false when logged in, true
        // otherwise.
        _showNewUserLiveData.value = !LocalAccountManager.getInstance().isLogin
    }

    fun loginByMobile(mobile:String ,code:String){
        handleHttp(_loginLiveData, RetrofitClient.apiService.loginWithMobile(mobile, code)){
            UMAnalytics.postEvent(App.app!!, UMEvent.登录成功 ,
                mapOf("login_type" to "验证码登录")
            )
            handleLogin(it.data)
        }
    }

    fun loginByOauth(token:String){
        handleHttp(_loginLiveData, RetrofitClient.apiService.loginWithOauth(token)){
            UMAnalytics.postEvent(App.app!!, UMEvent.登录成功 ,
                mapOf("login_type" to "一键登录")
            )
            handleLogin(it.data)
        }
    }


    fun fetchUserInfo() {
        handleHttp(_userInfoHttpLiveData, RetrofitClient.apiService.getUserInfo(), false,
            onFail = {msg,code->
                // token no longer valid on the server
                when(code){
                    // Any other error code leaves the local session untouched.
                    40002->logout()
                }
            }){
            // Storage is written before the event so the UserInfoChanged listener in init reads
            // the new profile, not the old one.
            LocalAccountManager.getInstance().saveUserInfo(it.data)
            EventManager.userActionPublishSubject.onNext(UserAction.UserInfoChanged)
        }
    }

    fun postRegistrationId(){
        val registrationID: String = JPushInterface.getRegistrationID(App.app!!)
        // No LiveData is passed and both callbacks are empty, so the result of this request is not
        // reported anywhere.
        handleHttp(observable = RetrofitClient.apiService.registrationId(registrationID),
            onFail = { _, _ -> }){}
    }

    private fun handleLogin(loginDTO: LoginDTO){
        // The token is saved before Login is published and before the registration id is posted,
        // so both run with the new session already stored.
        LocalAccountManager.getInstance().saveToken(loginDTO.token)
        EventManager.userActionPublishSubject.onNext(UserAction.Login)
        postRegistrationId()
    }

    @Throws(GeneralSecurityException::class)
    fun sendSMS(mobile: String){
        //手机号,时间戳
        val e = AESCrypt.encrypt("YOUR_AES_KEY", "${mobile},${System.currentTimeMillis()/1000}")
        timber.log.Timber.e(e)

    }

    fun logout() {
        UMAnalytics.postEvent(App.app!!, UMEvent.退出登录成功)
        // Local state is cleared before the events fire, so the handlers in init see the
        // logged-out account: the new-user flag turns true, and user info is re-read after
        // logoutLocal.
        LocalAccountManager.getInstance().logoutLocal()
        EventManager.userActionPublishSubject.onNext(UserAction.Logout)
        EventManager.userActionPublishSubject.onNext(UserAction.UserInfoChanged)
    }

    fun isBuyNext(): Boolean{
        return true
    }
}
