/*
 * Stand-in for the ad SDK's splash callbacks (see JAdSDK).
 */
package com.adesk.adsdk.ads.listener;

public interface OnSplashListener {
    void onAdWillLoad(String platform);

    void onAdDisplay(String platform);

    void onAdClicked(String platform);

    void onAdClosed(String platform);

    void onAdFailed(String platform, int errorCode, String errorMsg);

    void onAllAdFailed();

    void onAdTick(String platform, long millisUntilFinished);
}
