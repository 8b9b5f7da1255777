// Stand-in for Umeng Share (com.umeng.socialize): the share targets the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
