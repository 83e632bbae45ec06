package com.zalrito.www.cropwidegt.util;

import android.content.Context;

import com.xiaomi.ad.AdSdk;

/**
 * 广告 SDK 初始化
 */
public class XiaomiAdUtil {
    private static final String APP_ID = "YOUR_XIAOMI_APP_ID";

    public static void init(Context context) {
        AdSdk.initialize(context.getApplicationContext(), APP_ID);
    }
}
