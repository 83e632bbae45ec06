/*
 * Counts app launches in shared preferences and, on one particular launch, shows a rating prompt
 * that sends the user to a store page. openApp reads and increments the stored count, and calls
 * openAdviseDialog only when the count read equals OPEN_APP_COUNT. Each dialog button logs its own
 * analytics event.
 */
package com.zalrito.www.cropwidegt.view.AdviseManager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.zalrito.www.cropwidegt.R;
import com.zalrito.www.cropwidegt.util.AppStatUtil;
import com.zalrito.www.cropwidegt.util.PreferenceUtil;

/**
 * 评价引导工具类
 */
public class AdviseUtil {


    /**
     * With 3, the dialog appears on the fourth call to openApp, because counting starts at 0.
     */
    public static final int OPEN_APP_COUNT = 3;

    /**
     * 打开app后调用
     * 记录打开次数，次数达到 OPEN_APP_COUNT 时弹出评价对话框
     *
     * @param context 上下文
     */
    public static void openApp(final Activity context) {
        int count = PreferenceUtil.newInstance(context).getInt("openappcount", 0);
        // Trace: the first four calls read 0, 1, 2 and 3 and store 1, 2, 3 and 4. Only the fourth
        // call shows the dialog. Every later read sees 4, so openApp stops writing and stops
        // prompting.
        if (count <= OPEN_APP_COUNT) {
            PreferenceUtil.newInstance(context).putInt("openappcount", count + 1);
            if (count == OPEN_APP_COUNT) {
                openAdviseDialog(context);
            }
        }
    }


    public static void openAdviseDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Back presses and outside taps do not dismiss the dialog, so only the two buttons close
        // it.
        builder.setCancelable(false);
        builder.setTitle(R.string.app_advise_title);
        builder.setMessage(R.string.app_advise_message);

        builder.setNegativeButton(R.string.app_advise_cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppStatUtil.onEvent(activity, "advisecancel");
            }
        });

        builder.setPositiveButton(R.string.app_advise_ok_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppStatUtil.onEvent(activity, "adviseok");
                // If no installed app handles the market: scheme, startActivity throws
                // ActivityNotFoundException. Its stack trace is printed and the dialog closes.
                try {
                    String uri = "market://details?id=" + activity.getPackageName();
                    Intent localIntent = new Intent("android.intent.action.VIEW");
                    localIntent.setData(Uri.parse(uri));
                    activity.startActivity(localIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.create().show();
    }


}
