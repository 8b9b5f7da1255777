// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here: constants.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {

    public static final int IMAGE_MODE_LARGE_IMG = 3;

    private TTAdConstant() {
    }
}
