package com.telrinor.adnovel.global

import android.app.Activity
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

/**
 * Starts an Alipay or WeChat payment for an order the server created.
 */
object PayUtil {

    /**
     * The WeChat app id, the same one WXPayEntryActivity registers.
     */
    private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

    interface PayCallback {
        /**
         * success: the order is paid. extra: the result is not final yet (Alipay "8000" or
         * "6004"), so the order state has to be asked from the server.
         */
        fun onComplete(success: Boolean, extra: Boolean)
    }

    /**
     * PayTask blocks, so it runs on its own thread; the callback runs on the main thread.
     */
    fun payByAlipay(activity: Activity, orderInfo: String, callback: PayCallback) {
        Thread {
            val result = PayTask(activity).payV2(orderInfo, true)
            val status = result["resultStatus"]
            activity.runOnUiThread {
                callback.onComplete(status == "9000", status == "8000" || status == "6004")
            }
        }.start()
    }

    /**
     * Hands the pay request to the WeChat app. Its result comes back through
     * WXPayEntryActivity to PayActivity.onNewIntent.
     */
    fun payByWechat(activity: Activity, order: JSONObject) {
        val api = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID)
        api.registerApp(WECHAT_APP_ID)
        if (!api.isWXAppInstalled) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show()
            return
        }
        val request = PayReq()
        request.appId = order.optString("appid", WECHAT_APP_ID)
        request.partnerId = order.optString("partnerid")
        request.prepayId = order.optString("prepayid")
        request.packageValue = order.optString("package", "Sign=WXPay")
        request.nonceStr = order.optString("noncestr")
        request.timeStamp = order.optString("timestamp")
        request.sign = order.optString("sign")
        if (!api.sendReq(request)) {
            Toast.makeText(activity, "微信支付启动失败", Toast.LENGTH_SHORT).show()
        }
    }
}
