/*
 * Stand-in for the ad SDK's set-up (the ad service can't be had here): it only records the app id.
 */
package com.xiaomi.ad;

import android.content.Context;

public class AdSdk {
    private static String sAppId;

    public static void initialize(Context context, String appId) {
        sAppId = appId;
    }

    public static boolean isInitialized() {
        return sAppId != null;
    }
}
