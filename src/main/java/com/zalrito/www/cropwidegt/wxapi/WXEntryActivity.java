/*
 * Inherits all behavior of the Umeng WXCallbackActivity without changes.
 */
package com.zalrito.www.cropwidegt.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
