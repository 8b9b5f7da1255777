// Stand-in for Umeng Share (com.umeng.socialize): a share thumbnail given by URL or drawable
// resource. The share sheet sends text only, so the image itself is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
