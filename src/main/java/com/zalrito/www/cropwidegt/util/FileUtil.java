package com.zalrito.www.cropwidegt.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 截图文件的存放位置
 */
public class FileUtil {

    /**
     * Path of a new PNG in the app's screenshots folder, which is created when missing.
     */
    public static String getScreenShotsName(Context context) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "screenshots");
        dir.mkdirs();
        return new File(dir, "screenshot_" + System.currentTimeMillis() + ".png").getAbsolutePath();
    }
}
