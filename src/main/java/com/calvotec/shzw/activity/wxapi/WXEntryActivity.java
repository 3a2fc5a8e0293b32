/*
 * Exposes the Umeng WeChat callback activity under this package, adding no behavior.
 */
package com.calvotec.shzw.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
