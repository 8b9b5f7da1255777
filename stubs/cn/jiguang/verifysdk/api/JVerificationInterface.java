// Stand-in for JVerification (cn.jiguang.verifysdk.api): one-tap sign-in through the mobile
// operator is not available here. checkVerifyEnable answers false, so the app uses its SMS login;
// loginAuth, if called anyway, reports a failure (never 6000) to its listener on the main thread.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {

    /**
     * Not 6000 (success) nor 6002 (cancelled): the sign-in failed.
     */
    private static final int CODE_UNAVAILABLE = 6001;

    private static JVerifyUIConfig uiConfig;

    private JVerificationInterface() {
    }

    public static void init(Context context) {
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    public static void loginAuth(Context context, boolean autoFinish, final VerifyListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_UNAVAILABLE, "One-tap sign-in is not available", null);
            }
        });
    }
}
