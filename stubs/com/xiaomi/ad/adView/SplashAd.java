/*
 * Stand-in for the ad SDK's splash ad (the ad service can't be had here): it never has an ad, so
 * every request reports onAdFailed on the main thread.
 */
package com.xiaomi.ad.adView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.SplashAdListener;

public class SplashAd {
    private final SplashAdListener mListener;

    public SplashAd(Context context, ViewGroup container, int defaultBackground, SplashAdListener listener) {
        mListener = listener;
    }

    public void requestAd(final String appId) {
        final String message = AdSdk.isInitialized() ? "no ad for " + appId : "ad sdk not initialized";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdFailed(message);
            }
        });
    }
}
