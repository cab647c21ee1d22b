/*
 * Stand-in for the ad SDK's logger (see JAdSDK).
 */
package com.adesk.adsdk.utils;

import android.util.Log;

public class JLog {
    public static void e(String msg) {
        Log.e("JAdSDK", msg);
    }
}
