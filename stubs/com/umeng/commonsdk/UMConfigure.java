// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common). The served jar is not used: its
// bytecode has no stack map frames, so it fails verification once Robolectric instruments it.
// Analytics is a service that can't be had here; init only records the settings.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    static String appKey;
    static String channel;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
    }
}
