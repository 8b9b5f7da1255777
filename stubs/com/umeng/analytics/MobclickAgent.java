// Stand-in for Umeng's MobclickAgent (com.umeng.umsdk:common), for the reason given in
// UMConfigure: events are written to the log instead of being sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> data) {
        Log.d("MobclickAgent", eventId + " " + data);
    }
}
