package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for the Umeng social SDK's WXCallbackActivity, the screen Weixin returns to; the
 * stand-in gets no Weixin callbacks, so it is a plain Activity.
 */
public class WXCallbackActivity extends Activity {
}
