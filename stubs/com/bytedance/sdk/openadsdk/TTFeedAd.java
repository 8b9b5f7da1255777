// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here: a native ad of an information feed.
package com.bytedance.sdk.openadsdk;

public interface TTFeedAd extends TTNativeAd {
}
