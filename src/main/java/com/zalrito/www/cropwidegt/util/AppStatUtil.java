package com.zalrito.www.cropwidegt.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * 使用统计：没有统计服务，记录写到 Android 日志
 */
public class AppStatUtil {
    private static final String TAG = "AppStat";

    public static void onResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }
}
