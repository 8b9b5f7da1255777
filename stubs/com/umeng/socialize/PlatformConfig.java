// Stand-in for Umeng Share (com.umeng.socialize): keeps the WeChat app id and secret it is given;
// the share-sheet stand-in does not need them.
package com.umeng.socialize;

public class PlatformConfig {

    private static String weixinAppId;
    private static String weixinAppSecret;

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }
}
