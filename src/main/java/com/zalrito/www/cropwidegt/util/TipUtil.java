package com.zalrito.www.cropwidegt.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class TipUtil {
    public static void show(Context context, int msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
