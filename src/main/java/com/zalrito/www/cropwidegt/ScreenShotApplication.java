/*
 * Application that sets up shared libraries and SDKs once at process start, and holds the latest
 * screenshot bitmap and file path as plain fields that any component can reach through the
 * application object.
 */
package com.zalrito.www.cropwidegt;

import android.app.Application;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.zalrito.www.cropwidegt.share.ShareUtil;
import com.zalrito.www.cropwidegt.util.ApiParamsUtil;
import com.zalrito.www.cropwidegt.util.XiaomiAdUtil;

public class ScreenShotApplication extends Application {

    /**
     * Held only in memory: lost when the process dies, and kept referenced until it is replaced or
     * set to null.
     */
    private Bitmap mScreenShotBitmap;
    private String mScreenShotPath;


    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init(){
        ApiParamsUtil.init(this);
        // Gives Glide a larger memory budget; onTrimMemory passes system trim levels on so Glide
        // can release it under pressure.
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);
        ShareUtil.init();
        XiaomiAdUtil.init(this);
        // Fresco has to be initialised before any SimpleDraweeView is inflated, such as the icons
        // in GameAdapter.
        Fresco.initialize(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    public Bitmap getScreenShotBitmap() {
        return mScreenShotBitmap;
    }

    public void setScreenShotBitmap(Bitmap screenShotBitmap) {
        this.mScreenShotBitmap = screenShotBitmap;
    }

    public String getScreenShotPath() {
        return mScreenShotPath;
    }

    public void setScreenShotPath(String screenShotPath) {
        this.mScreenShotPath = screenShotPath;
    }
}
