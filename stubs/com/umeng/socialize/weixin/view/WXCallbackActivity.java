/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** The screen WeChat answers to; nothing answers here, so it is a plain Activity. */
public class WXCallbackActivity extends Activity {
}
