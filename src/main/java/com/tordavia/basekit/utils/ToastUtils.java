/*
 * Shows short toasts from anywhere through a stored application context, so no activity is held by
 * it.
 */
package com.tordavia.basekit.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 需在Application中先调用init
 */
public class ToastUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void showShort(CharSequence text) {
        Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
    }
}
