// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here: keeps the config of init; ads load only after init.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static volatile TTAdConfig config;
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    static boolean isInitialised() {
        return config != null;
    }
}
