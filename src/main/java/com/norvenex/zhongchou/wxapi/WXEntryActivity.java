/*
 * Activity that takes all its behaviour from WXCallbackActivity and adds none of its own.
 */
package com.norvenex.zhongchou.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

}
