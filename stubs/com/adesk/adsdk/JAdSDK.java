/*
 * Stand-in for the ad SDK, which no registry serves: it serves no ads. The splash reports that every
 * ad failed, interstitials do nothing and no native stream is returned, so the app goes on without ads.
 */
package com.adesk.adsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.adesk.adsdk.ads.listener.OnSplashListener;
import com.adesk.adsdk.utils.JLog;

public class JAdSDK {
    private static final JAdSDK INSTANCE = new JAdSDK();

    public static JAdSDK get() {
        return INSTANCE;
    }

    public SplashHandler splashHandler() {
        return new SplashHandler();
    }

    public InterHandler interHandler() {
        return new InterHandler();
    }

    public NativeHandler nativeHandler() {
        return new NativeHandler();
    }

    public static class SplashHandler {
        private OnSplashListener mListener;

        public SplashHandler setOnSplashListener(OnSplashListener listener) {
            mListener = listener;
            return this;
        }

        public void loadSplash(Activity activity, ViewGroup container) {
            JLog.e("no splash ad to show");
            if (mListener != null) {
                mListener.onAllAdFailed();
            }
        }
    }

    public static class InterHandler {
        public void loadInterstitialAd(Object listener) {
        }

        public void showInterstitialAd(boolean force) {
        }
    }

    public static class NativeHandler {
        public NativeAdStream loadAdStream(Context context) {
            return null;
        }
    }

    /**
     * A native ad as the app shows it; the stand-in never hands one out.
     */
    public interface NativeAdStream {
        String getAppLogo();

        boolean isApp();

        String getAppTitle();

        String getAppDesc();

        void handleShow(View view);

        void handleClick(View view);
    }
}
