// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here: an ad image by URL.
package com.bytedance.sdk.openadsdk;

public class TTImage {

    private final int width;
    private final int height;
    private final String imageUrl;

    public TTImage(int width, int height, String url) {
        this.width = width;
        this.height = height;
        this.imageUrl = url;
    }

    /**
     * True when there is a URL and a size.
     */
    public boolean isValid() {
        return imageUrl != null && !imageUrl.isEmpty() && width > 0 && height > 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
