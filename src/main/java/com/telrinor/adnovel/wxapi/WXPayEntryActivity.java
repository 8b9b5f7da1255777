/*
 * Receives the outcome of a WeChat Pay request through the WeChat open SDK and passes it back to
 * PayActivity. onCreate builds the API handle and, half a second later, hands it the launching
 * intent. onNewIntent hands over later intents at once. In both cases the SDK calls back onResp,
 * which forwards pay results as intent extras.
 */
package com.telrinor.adnovel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.telrinor.adnovel.usercenter.PayActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import timber.log.Timber;

public class WXPayEntryActivity extends Activity implements
        IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Timber.e("kagamilog  WXPayEntryActivity onCreate");

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // The hand-off waits 500 ms; api is assigned just above, so it is set before the runnable
        // runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                api.handleIntent(getIntent(), WXPayEntryActivity.this);
            }
        }, 500);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current, so a still-pending delayed hand-off from onCreate
        // reads this newer intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Timber.e("kagamilog  WXPayEntryActivity onResp " + resp.errStr + "  " + resp.errCode);

        // Only pay responses are forwarded; any other response type is ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(this, PayActivity.class);
            // With CLEAR_TOP plus SINGLE_TOP, an existing PayActivity on the back stack is reused
            // and receives this intent instead of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The SDK's int errCode travels under "data", and "type" is set to "wechatpay" to name
            // the channel.
            intent.putExtra("data", resp.errCode);
            intent.putExtra("type", "wechatpay");
            startActivity(intent);
        }


    }


}
