package com.zalrito.www.cropwidegt.screenshot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 截图动画：截下的画面盖满屏幕，缩小并淡出后通知监听者
 */
public class GlobalScreenshot {
    private static final int SCREENSHOT_ANIMATION_DURATION = 430;
    private static final float SCREENSHOT_SCALE = 0.6f;

    private final WindowManager mWindowManager;
    private final ImageView mScreenshotView;

    public GlobalScreenshot(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScreenshotView = new ImageView(context);
    }

    /**
     * Plays the animation over the screen, then reports onFinishShot(true); a missing or recycled
     * bitmap reports onFinishShot(false) at once. The bars' visibility does not change the
     * animation here.
     */
    public void takeScreenshot(Bitmap bitmap, final onScreenShotListener listener, boolean statusBarVisible,
                               boolean navBarVisible) {
        if (bitmap == null || bitmap.isRecycled()) {
            listener.onFinishShot(false);
            return;
        }
        listener.onStartShot();
        mScreenshotView.setImageBitmap(bitmap);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                FloatWindowsService.getOverlayWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mScreenshotView, params);
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(ObjectAnimator.ofFloat(mScreenshotView, View.SCALE_X, 1f, SCREENSHOT_SCALE),
                ObjectAnimator.ofFloat(mScreenshotView, View.SCALE_Y, 1f, SCREENSHOT_SCALE),
                ObjectAnimator.ofFloat(mScreenshotView, View.ALPHA, 1f, 0f));
        animator.setDuration(SCREENSHOT_ANIMATION_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mWindowManager.removeView(mScreenshotView);
                listener.onFinishShot(true);
            }
        });
        animator.start();
    }

    public interface onScreenShotListener {
        void onStartShot();

        void onFinishShot(boolean success);
    }
}
