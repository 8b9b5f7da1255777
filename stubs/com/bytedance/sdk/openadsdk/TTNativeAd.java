// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here: a native ad whose views the app lays out itself.
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd {

    int getImageMode();

    List<TTImage> getImageList();

    TTImage getIcon();

    String getTitle();

    String getDescription();

    /**
     * 2 browser, 3 landing page, 4 download, 5 phone call.
     */
    int getInteractionType();

    /**
     * Clicks on clickView are reported as ad clicks; onAdShow comes once container is on screen.
     */
    void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener);

    interface AdInteractionListener {

        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
