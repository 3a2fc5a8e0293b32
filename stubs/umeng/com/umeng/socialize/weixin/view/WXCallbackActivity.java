/*
 * Stand-in for the umeng social SDK's WeChat callback activity (not served): a plain Activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Empty in this stub, unlike umeng's class, which handles WeChat callback intents.
 */
public class WXCallbackActivity extends Activity {}
