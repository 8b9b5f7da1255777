// Stand-in for JPush (cn.jpush.android.api): there is no push service here, so nothing registers
// and the registration id is empty.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
