// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here: an ad the SDK renders into a view of its own.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {

    void setSlideIntervalTime(int intervalTime);

    /**
     * Reports the rendered view to the listener's onRenderSuccess or onRenderFail.
     */
    void render();

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    interface ExpressAdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        /**
         * width and height in dp.
         */
        void onRenderSuccess(View view, float width, float height);
    }
}
