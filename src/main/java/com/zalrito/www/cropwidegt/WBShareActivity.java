/*
 * Empty subclass that takes all its behaviour from WBShareCallBackActivity and adds nothing.
 */
package com.zalrito.www.cropwidegt;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{
}
