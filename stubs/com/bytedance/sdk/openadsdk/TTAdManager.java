// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here: makes ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    /**
     * Views of the ads this loader makes use this context.
     */
    public TTAdNative createAdNative(Context context) {
        return new PlainAdNative(context);
    }
}
