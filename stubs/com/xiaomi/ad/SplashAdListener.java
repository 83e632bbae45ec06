/*
 * Stand-in for the ad SDK's splash listener (the ad service can't be had here).
 */
package com.xiaomi.ad;

public interface SplashAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message);
}
