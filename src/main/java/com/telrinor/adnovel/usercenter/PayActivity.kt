/*
 * Hosts a web payment page and lets it start membership purchases through a JavaScript bridge. The
 * page calls payVip to store the order details in the fields, and pay() turns them into a server
 * order and an Alipay or WeChat payment. If the user is not logged in, the details wait until a
 * UserInfoChanged event calls pay() again. Success arrives through the Alipay callback or through
 * onNewIntent, and both lead to onPaySuccess, which announces the purchase and opens
 * PayCompleteActivity. getUserInfoString lets the page read the current account state.
 */
package com.telrinor.adnovel.usercenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.postDelayed
import androidx.lifecycle.ViewModelProviders

import com.just.agentweb.AgentWeb
import com.kaopiz.kprogresshud.KProgressHUD
import com.telrinor.adnovel.R
import com.telrinor.adnovel.global.ActionbarActivity
import com.telrinor.adnovel.global.EventAction
import com.telrinor.adnovel.global.EventManager
import com.telrinor.adnovel.global.LocalAccountManager
import com.telrinor.adnovel.global.PayUtil
import com.telrinor.adnovel.global.UMAnalytics
import com.telrinor.adnovel.global.UMEvent
import com.telrinor.adnovel.global.UserAction
import com.telrinor.adnovel.http.RetrofitClient
import com.telrinor.adnovel.usercenter.account.LoginActivity
import com.telrinor.adnovel.viewmodel.UserViewModel

import java.text.SimpleDateFormat

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.json.JSONObject

import timber.log.Timber

class PayActivity : ActionbarActivity() {
    lateinit var webView: AgentWeb
    var amount = 0.0 //金额
    var type = "" //支付方式
    var title ="" //产品名称
    var dayCount = 0 //天数
    override fun onActivityCreate(savedInstanceState: Bundle?) {
        super.onActivityCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        initActionbar( "开通会员")


        webView = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById<FrameLayout>(R.id.web),
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator(ContextCompat.getColor(this, R.color.colorAccent))
            .createAgentWeb()
            .go("https://pay-web.example/dist/index.html")

        // Exposes this activity's @JavascriptInterface methods, payVip and getUserInfoString, to
        // the page under the name android.
        webView.jsInterfaceHolder.addJavaObject("android",this)

        // Caching is turned off so the reload after a user-info change fetches the page again
        // rather than a stored copy.
        webView.agentWebSettings.webSettings.setAppCacheEnabled(false)
        webView.agentWebSettings.webSettings.cacheMode = WebSettings.LOAD_NO_CACHE


        disposables.addAll(
            EventManager.userActionPublishSubject.subscribe{action->
                when(action){
                    // After an account change, retries any pending purchase and reloads the page
                    // so it reads fresh data from getUserInfoString.
                    UserAction.UserInfoChanged->{
                        pay()//自动发起支付
                        webView.webCreator.webView.reload()
                    }
                    else -> {}
                }
            }
        )

        findViewById<TextView>(R.id._right).text = "购买记录"
        findViewById<TextView>(R.id._right).textColor = 0xFF333333.toInt()
        findViewById<TextView>(R.id._right).setOnClickListener {
            startActivity<MyOrderListActivity>()
        }

    }



    /**
     * Visibility of the purchase-record link is rechecked on every start, so it appears after
     * returning from the login screen.
     */
    override fun onStart() {
        super.onStart()
        if(LocalAccountManager.getInstance().isLogin()){
            findViewById<TextView>(R.id._right).visibility = View.VISIBLE
        }
        else findViewById<TextView>(R.id._right).visibility = View.GONE
    }


    @JavascriptInterface
    fun payVip(title:String,type:String,amount:Double,dayCount:Int){
        UMAnalytics.postEvent(this, UMEvent.充值页_点击立即开通, mapOf("entrance" to this.entrance,"recharge_amount" to amount,"recharge_day" to dayCount))

        this.amount =amount
        this.title = title
        this.type = type
        this.dayCount = dayCount



        // Logged-out users go to LoginActivity; the stored fields let pay() continue later from
        // the UserInfoChanged handler.
        if(LocalAccountManager.getInstance().isLogin()) pay()
        else startActivity<LoginActivity>()

    }



    @JavascriptInterface
    fun getUserInfoString():String{
        // Always includes phone_type; nickname, is_vip and vip_time are added only when user info
        // exists, so a logged-out user gets {"phone_type":"android"}.
        var userInfo = LocalAccountManager.getInstance().getUserInfo()
        var map = JSONObject();
        map.put("phone_type","android")

        var format = SimpleDateFormat("yyyy-MM-dd")
        userInfo?.let {
            map.put("nickname", userInfo?.nickname)
            map.put("is_vip",LocalAccountManager.getInstance().isVip())
            // vip_time is formatted as yyyy-MM-dd, or sent as an empty string when absent.
            if(userInfo.vip_time!=null)
                map.put("vip_time",format.format(userInfo.vip_time))
            else
                map.put("vip_time","")
        }


        return map.toString()
    }


    fun pay() {
        // An empty type means no purchase is pending, which also stops repeated UserInfoChanged
        // events from creating duplicate orders.
        if(type.isEmpty()) return
        when (type) {
            "android_ali"->{
                handleHttpWithDialog(
                    RetrofitClient.apiService.payOrder(amount,type,title,dayCount.toString()), onSuccess = {
                        PayUtil.payByAlipay(this, it.data, object :PayUtil.PayCallback{
                            override fun onComplete(success: Boolean, extra: Boolean) {
                                if(success){
                                    dayCount = dayCount
                                    amount = amount
                                    onPaySuccess()
                                    Toast.makeText(this@PayActivity,"充值成功",Toast.LENGTH_SHORT).show()
                                }
                            }

                        })
                    })

                // Cleared right after the request is started, not when it succeeds, so a retry
                // needs a new payVip call from the page.
                type = ""
            }
            "android_wx"->{
                // The order response data is parsed as JSON for the WeChat call. No result
                // callback is passed; onNewIntent handles intents whose type extra is wechatpay.
                handleHttpWithDialog(
                    RetrofitClient.apiService.payOrder(amount,type,title,dayCount.toString()), onSuccess = {
                        dayCount = dayCount
                        amount = amount
                        PayUtil.payByWechat(this@PayActivity,
                            JSONObject(it.data))
                    })

                type = ""
            }
            else ->{}//不支持的支付方式

        }
    }


    fun onPaySuccess(){
        EventManager.eventActionPublishSubject.onNext(EventAction.PayVipComplete)
        UMAnalytics.postEvent(
            this, UMEvent.充值页_开通成功, mapOf(
                "entrance" to this.entrance,
                "recharge_amount" to amount,
                "recharge_day" to dayCount)
        )

        // The non-cancellable HUD covers the two-second wait. After it, user info is refetched,
        // this screen finishes and the completion screen opens with the paid amount and days.
        val loadingDialog = KProgressHUD(this).setCancellable(false)
        loadingDialog.show()
        val content = findViewById(android.R.id.content) as? ViewGroup
        content?.getChildAt(0)?.postDelayed(2000){
            loadingDialog.dismiss()
            ViewModelProviders.of(this@PayActivity).get(UserViewModel::class.java).fetchUserInfo()
            finish()
            PayCompleteActivity.startActivity(this,amount.toDouble(),dayCount)
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Timber.e("devlog  onNewIntent")

        if("wechatpay"==intent?.getStringExtra("type")){
            // An extra data value of 0 counts as success and -1 as failure. A missing extra
            // defaults to 2, which, like any other value, matches neither branch and does nothing.
            when(intent.getIntExtra("data",2)){
                0->{
                    Toast.makeText(this,"充值成功",Toast.LENGTH_SHORT).show()
                    onPaySuccess()
                }
                -1->{
                    Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show()
                }
            }
        }


    }

}
