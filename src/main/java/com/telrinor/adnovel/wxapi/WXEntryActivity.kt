/*
 * Hooks WeChat callbacks into the Umeng share SDK by inheriting its handler unchanged.
 */
package com.telrinor.adnovel.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity :WXCallbackActivity() {
}
