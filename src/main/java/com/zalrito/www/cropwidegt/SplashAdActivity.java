/*
 * Splash screen that requests a full-screen ad and then opens MainActivity. When the ad appears
 * the default picture is faded out after a short delay; a click or dismissal moves on at once, and
 * a failed request moves on after the same delay. Back key events are swallowed, so the splash
 * cannot be left with the back key.
 */
package com.zalrito.www.cropwidegt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.xiaomi.ad.SplashAdListener;
import com.xiaomi.ad.adView.SplashAd;

public class SplashAdActivity extends BaseActivity {
    private static final String TAG = "SplashAdActivity";

    /**
     * Delay in milliseconds used both before hiding the default picture and before moving on after
     * a failed request.
     */
    private final int AD_TIMEOUT = 600;

    /**
     * Bound to the main looper so the delayed runnables touch views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashad);

        ViewGroup splashAdContainer = (ViewGroup) this.findViewById(R.id.splash_ad_container);
        SplashAd splashAd = new SplashAd(this, splashAdContainer, R.color.colorPrimaryDark, new SplashAdListener() {

            @Override
            public void onAdPresent() {
                //广告展示时
                Log.d(TAG, "onAdPresent");
                mHandler.postDelayed(mRemoveDefaultPicture,AD_TIMEOUT);

            }

            @Override
            public void onAdClick() {
                //点击广告时
                Log.d(TAG, "onAdClick");
                gotoNextActivity();
            }

            @Override
            public void onAdDismissed() {
                //广告消失时
                Log.d(TAG, "onAdDismissed");
                gotoNextActivity();
            }

            @Override
            public void onAdFailed(String message) {
                //广告请求失败
                Log.d(TAG, "onAdFailed, message: " + message);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoNextActivity();
                    }
                },AD_TIMEOUT);
            }
        });

        String appId = "YOUR_XIAOMI_AD_ID";

        // The outcome arrives later through the listener above; onCreate returns without waiting.
        splashAd.requestAd(appId);


    }

    /**
     * finish() removes the splash from the back stack, so back from MainActivity does not return
     * here.
     */
    private void gotoNextActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns true for both down and up back events, consuming them before onBackPressed can
        // run.
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private Runnable mRemoveDefaultPicture =new Runnable() {
        @Override
        public void run() {
            View splashImg = findViewById(R.id.splash_default_picture);
            // Fades from fully opaque to fully transparent over 200 ms.
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setDuration(200);
            splashImg.startAnimation(alpha);
            splashImg.setVisibility(View.GONE);
        }
    };
}
